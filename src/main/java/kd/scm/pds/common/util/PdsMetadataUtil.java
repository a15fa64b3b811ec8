/*
 * Reads a form's runtime metadata by entity number and walks its controls to build maps, sets and
 * combo lists of field keys, captions, control types, buttons, operations, entries and attachment
 * fields. getFormMetaData resolves the entity id, loads the form and entity metadata and binds
 * them, and most public methods start there and then iterate formmeta.getItems(). The private
 * getPro, getProType and getProSet descend into entry controls, and getPro prefixes child keys
 * with the entry key. When given an entity object, getPro and getProSet also expand basedata
 * fields into "field.property" keys. getPro then has updateBdRefName replace those captions, using
 * PdsMetaDataTask jobs on a shared, lazily created thread pool joined by a CountDownLatch.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.AddressEdit;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.AssistantEdit;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.BillStatusEdit;
import kd.bos.form.field.CityEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.EmailEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.GroupEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.form.field.LargeTextEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.MaterielEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.field.TelephoneEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.logging.BizLog;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.scm.common.util.LowTimer;
import kd.scm.pds.common.concurrent.PdsMetaDataTask;
import kd.scm.pds.common.entity.PdsObjectPools;

public class PdsMetadataUtil {

	/**
	 * Returns field key to caption for the form's controls in control order, with hidden controls
	 * left out; an unknown entity number gives an empty map.
	 */
	public static Map<String, String> getProMap(String entityKey) {
		Map<String, String> columnMap = new LinkedHashMap<String, String>();
		FormMetadata formmeta = getFormMetaData(entityKey);
		if (null != formmeta) {
			columnMap = getPro(formmeta.getItems(), null);
		}
		return columnMap;
	}

	/**
	 * With isHidden true, controls that are hidden or have visible value 0 are kept; with false
	 * they are dropped.
	 */
	public static Map<String, String> getProMap(String entityKey, boolean isHidden) {
		Map<String, String> columnMap = new LinkedHashMap<String, String>();
		FormMetadata formmeta = getFormMetaData(entityKey);
		if (null != formmeta) {
			columnMap = getPro(formmeta.getItems(), null, isHidden);
		}
		return columnMap;
	}

	/**
	 * Maps each field key to the simple class name of its runtime control, for example "TextEdit",
	 * and stores the result in PdsObjectPools under "protypemap_" plus the entity number.
	 */
	public static Map<String, String> getProTypeMap(String entityKey, boolean isHidden) {
		Map<String, String> columnMap;
		String key = "protypemap_" + entityKey;
		columnMap = (Map<String, String>) PdsObjectPools.getInstance(key);
		columnMap = new LinkedHashMap<String, String>();
		FormMetadata formmeta = getFormMetaData(entityKey);
		if (null != formmeta) {
			columnMap = getProType(formmeta.getItems(), null, isHidden);
			// The pool is written only when metadata was found; an unknown entity returns an empty
			// map and leaves the pool untouched.
			PdsObjectPools.putInstance(key, columnMap);
		}
		return columnMap;
	}

	/**
	 * Public entry point that always excludes hidden controls and passes no entity object, so
	 * basedata fields are not expanded.
	 */
	public static Map<String, String> getPro(List<ControlAp<?>> items, ControlAp<?> parent) {
		return getPro(items, parent, false);
	}

	/**
	 * Public entry point that always excludes hidden controls.
	 */
	public static Map<String, String> getProType(List<ControlAp<?>> items, ControlAp<?> parent) {
		return getProType(items, parent, false);
	}

	/**
	 * Returns null when no entity has this number; otherwise form and entity metadata are both
	 * read by the same id and bound together before the form is returned.
	 */
	public static FormMetadata getFormMetaData(String entityKey) {
		String entityId = MetadataDao.getIdByNumber(entityKey, MetaCategory.Entity);
		if (null == entityId) {
			return null;
		}
		FormMetadata formmeta = (FormMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
		EntityMetadata entitymeta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		formmeta.bindEntityMetadata(entitymeta);
		return formmeta;
	}

	/**
	 * Returns two maps: "businessop" holds key to caption for every qualifying button, plus
	 * dropdown items when isDropdownItem is true, and "businessquery" holds only dropdown items
	 * whose subtitle is "businessquery". Only top-level ButtonAp controls are read, and dropdown
	 * items come only from those that are also BarItemAp.
	 */
	public static Map<String, Map<String, String>> getButtonPro(String entityKey, boolean isHidden,
			boolean isDropdownItem) {
		Map<String, Map<String, String>> resultMap = new HashMap<>(2);
		Map<String, String> buttonMap = new LinkedHashMap<>(16);
		Map<String, String> queryMap = new LinkedHashMap<>(16);
		FormMetadata formmeta = getFormMetaData(entityKey);
		// A missing form iterates an empty list, so the caller still gets both maps, each empty,
		// rather than null.
		for (ControlAp<?> ap : null == formmeta ? new ArrayList<ControlAp<?>>() : formmeta.getItems()) {
			if (!(ap instanceof ButtonAp)) {
				continue;
			}
			if (!isHidden) {
				int visVal = ap.getVisibleValue();
				// A visible value of 0 is treated the same as hidden.
				if (ap.isHidden() || visVal == 0) {
					continue;
				}
			}
			Object displayName = ap.getName();
			if (null == displayName) {
				continue;
			}
			String btnKey = ap.getKey();
			String btnName = displayName.toString();
			buttonMap.put(btnKey, btnName);
			if (!isDropdownItem) {
				continue;
			}
			if (!(ap instanceof BarItemAp)) {
				continue;
			}
			List<DropdownItem> itemAps = ((BarItemAp) ap).getDropdownItems();
			if (null == itemAps || itemAps.size() == 0) {
				continue;
			}
			for (DropdownItem itemAp : itemAps) {
				// Dropdown items share buttonMap with buttons, so an item key equal to an earlier
				// key replaces its caption.
				btnKey = itemAp.getKey();
				btnName = itemAp.getTitle().toString();
				String subTitle = itemAp.getSubTitle().toString();
				// The subtitle match ignores case, and a matching item is put in both queryMap and
				// buttonMap.
				if ("businessquery".equalsIgnoreCase(subTitle)) {
					queryMap.put(btnKey, btnName);
				}
				buttonMap.put(btnKey, btnName);
			}

		}
		resultMap.put("businessop", buttonMap);
		resultMap.put("businessquery", queryMap);

		return resultMap;
	}

	/**
	 * Result comes from getButtonPro with hidden buttons excluded and dropdown items included.
	 */
	public static Map<String, Map<String, String>> getButtonMap(String entityName) {
		String buttonMapKey = "buttonmap_" + entityName;
		Map<String, Map<String, String>> resultMap = (Map<String, Map<String, String>>) PdsObjectPools
				.getInstance(buttonMapKey);
		resultMap = getButtonPro(entityName, false, true);
		return resultMap;
	}

	private static Map<String, String> getPro(List<ControlAp<?>> items, ControlAp<?> parent, boolean isHidden) {
		// A null entity object means no basedata expansion and no call to updateBdRefName.
		return getPro(null, items, parent, isHidden);
	}

	/**
	 * 
	 * 获取分录控件key集合
	 * 
	 * @param entityKey
	 * @return
	 */
	public static List<String> getEntryKey(String entityKey) {
		// Only top-level entry controls are returned. Entries whose name contains "(MOV)" are
		// skipped, as are the keys entrysubflow, entrymainflow and tplentry. An unknown entity
		// gives an empty list.
		List<String> entryList = new ArrayList<String>(8);
		FormMetadata formmeta = getFormMetaData(entityKey);
		if (Objects.isNull(formmeta)) {
			return entryList;
		}
		for (ControlAp<?> ap : formmeta.getItems()) {
			if (ap instanceof EntryAp) {
				int result = ap.getName().toString().indexOf("(MOV)");
				if (result != -1) {
					continue;
				}
				if (Objects.equals(ap.getKey(), "entrysubflow") || Objects.equals(ap.getKey(), "entrymainflow")
						|| Objects.equals(ap.getKey(), "tplentry")) {
					continue;
				}
				entryList.add(ap.getKey());
			}
		}
		return entryList;
	}

	/**
	 * Uses the same skip rules as getPro, but child fields of an entry keep their plain key with
	 * no entry prefix, so a child key equal to a header key overwrites it. A DateRangeEdit field
	 * also adds two DateEdit keys. For example, "period" adds "periodfrom" and "periodto".
	 */
	private static Map<String, String> getProType(List<ControlAp<?>> items, ControlAp<?> parent, boolean isHidden) {
		Map<String, String> columnMap = new LinkedHashMap<String, String>();
		EntryAp entryAp = null;
		for (ControlAp<?> ap : items) {
			if (ap instanceof EntryAp) {
				int result = ap.getName().toString().indexOf("(MOV)");
				if (result != -1) {
					continue;
				}
				entryAp = (EntryAp) ap;
				// The nested call goes through the two-argument overload, so hidden entry columns
				// are always dropped whatever isHidden is.
				columnMap.putAll(getProType(entryAp.getItems(), entryAp));
				continue;
			}
			if (ap instanceof BillFormAp || ap instanceof ContainerAp || ap instanceof ButtonAp
					|| ap instanceof BarItemAp || ap instanceof FlexPanelAp || ap instanceof VectorAp
					|| (null == parent && ap instanceof EntryFieldAp)) {
				continue;
			}
			if (!isHidden) {
				int visVal = ap.getVisibleValue();
				if (ap.isHidden() || visVal == 0) {
					continue;
				}
			}
			Object displayName = ap.getName();
			if (null == displayName) {
				continue;
			}

			String proKey = ap.getKey();
			// A runtime control is built for each remaining control only to read its class name.
			String text = ap.buildRuntimeControl().getClass().getSimpleName();

			columnMap.put(proKey, text);
			if ("DateRangeEdit".equals(text)) {
				columnMap.put(proKey + "from", "DateEdit");
				columnMap.put(proKey + "to", "DateEdit");
			}
		}

		return columnMap;
	}

	/***
	 * 获取主数据实体属性
	 * 
	 * @param obj
	 * @param entryName
	 * @return
	 */
	public static Map<String, String> getDynamicBDProperties(DynamicObject obj, String entryName) {
		// Maps property name to base entity id for every BasedataProp that is not an
		// AssistantProp. The header properties are read first, then those of the named entry's row
		// type. An entry property with the same name as a header one overwrites it. A null object
		// gives an empty map, and an empty entry name gives header properties only.
		Map<String, String> bdMap = new HashMap<>();
		if (Objects.isNull(obj)) {
			return bdMap;
		}
		obj.getDataEntityType().getProperties().forEach(iDataEntityProperty -> {
			if (!(iDataEntityProperty instanceof AssistantProp)) {
				if (iDataEntityProperty instanceof BasedataProp) {
					bdMap.put(iDataEntityProperty.getName(), ((BasedataProp) iDataEntityProperty).getBaseEntityId());
				}
			}
		});
		if (StringUtils.isEmpty(entryName)) {
			return bdMap;
		}
		obj.getDynamicObjectCollection(entryName).getDynamicObjectType().getProperties()
				.forEach(iDataEntityProperty -> {
					if (!(iDataEntityProperty instanceof AssistantProp)) {
						if (iDataEntityProperty instanceof BasedataProp) {
							bdMap.put(iDataEntityProperty.getName(),
									((BasedataProp) iDataEntityProperty).getBaseEntityId());
						}
					}
				});
		return bdMap;
	}

	/***
	 * 构造combolist
	 * 
	 * @param propertiesMap
	 * @return
	 */
	public static List<ComboItem> buildPropComboItems(Map<String, String> propertiesMap) {
		// Each map key becomes an item value and each map value its caption. The sort puts empty
		// values first, then keys without a dot, then dotted keys, each group in string order. For
		// example, "supplier.name", "billno", "" and "amount" sort to "", "amount", "billno",
		// "supplier.name".
		List<ComboItem> items = new ArrayList<ComboItem>(16);
		for (Map.Entry<String, String> propertyEntry : propertiesMap.entrySet()) {
			ComboItem item = new ComboItem();
			item.setCaption(new LocaleString(propertyEntry.getValue()));
			item.setValue(propertyEntry.getKey());
			items.add(item);
		}
		items.sort(new Comparator<ComboItem>() {
			@Override
			public int compare(ComboItem comb1, ComboItem comb2) {
				String comb1Str = comb1.getValue();
				String comb2Str = comb2.getValue();
				if ("".equals(comb1Str)) {
					return -1;
				}
				if ("".equals(comb2Str)) {
					return 1;
				}
				if (comb1Str.indexOf('.') >= 0 && comb2Str.indexOf('.') < 0) {
					return 1;
				}
				if (comb1Str.indexOf('.') < 0 && comb2Str.indexOf('.') >= 0) {
					return -1;
				}
				return comb1.getValue().compareTo(comb2.getValue());
			}
		});
		return items;
	}

	/**
	 * Reads the localized display name of the control's property by testing edit types in order,
	 * so the first matching instanceof wins. FieldEdit is checked last and catches any other
	 * FieldEdit instance; anything else gives an empty string.
	 */
	public static String getFieldDisplayName(Control control) {
		if (control instanceof AmountEdit) {
			return ((AmountEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof AttachmentEdit) {
			return ((AttachmentEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof BasedataEdit) {
			return ((BasedataEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof BasedataPropEdit) {
			return ((BasedataPropEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof BillStatusEdit) {
			return ((BillStatusEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof CityEdit) {
			return ((CityEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof ComboEdit) {
			return ((ComboEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof DateEdit) {
			return ((DateEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof DateRangeEdit) {
			return ((DateRangeEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof DateTimeEdit) {
			return ((DateTimeEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof DecimalEdit) {
			return ((DecimalEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof ItemClassEdit) {
			return ((ItemClassEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof ItemClassTypeEdit) {
			return ((ItemClassTypeEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof LargeTextEdit) {
			return ((LargeTextEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof MainOrgEdit) {
			return ((MainOrgEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof MulBasedataEdit) {
			return ((MulBasedataEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof MulComboEdit) {
			return ((MulComboEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof OrgEdit) {
			return ((OrgEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof QtyEdit) {
			return ((QtyEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof TextEdit) {
			return ((TextEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof UnitEdit) {
			return ((UnitEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof UserEdit) {
			return ((UserEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof GroupEdit) {
			return ((GroupEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof MaterielEdit) {
			return ((MaterielEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof AddressEdit) {
			return ((AddressEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof AssistantEdit) {
			return ((AssistantEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof EmailEdit) {
			return ((EmailEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof TelephoneEdit) {
			return ((TelephoneEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof IntegerEdit) {
			return ((IntegerEdit) control).getProperty().getDisplayName().getLocaleValue();
		} else if (control instanceof FieldEdit) {
			return ((FieldEdit) control).getProperty().getDisplayName().getLocaleValue();
		}
		return "";
	}

	/**
	 * 获取容器下可见字段的标识
	 * 
	 * @param metadataName
	 * @param containerName
	 * @return
	 */
	public static List<String> getContainerProperties(String metadataName, String containerName) {
		// Returns null, not an empty list, when the entity number or the container key is not
		// found. The container is the first control whose key equals containerName, so
		// containerName must be non-null. The result holds only its direct children, skipping
		// names containing "(MOV)", hidden controls and those with visible value 0.
		String entityId = MetadataDao.getIdByNumber(metadataName, MetaCategory.Entity);
		if (null == entityId) {
			return null;
		}
		FormMetadata formmeta = (FormMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
		EntityMetadata entitymeta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		formmeta.bindEntityMetadata(entitymeta);
		String containerId = null;
		for (ControlAp<?> ap : formmeta.getItems()) {
			if (containerName.equals(ap.getKey())) {
				containerId = ap.getId();
				break;
			}
		}
		if (null == containerId) {
			return null;
		}
		List<String> properties = new ArrayList<>();
		for (ControlAp<?> ap : formmeta.getItems()) {
			int result = ap.getName().toString().indexOf("(MOV)");
			if (result != -1) {
				continue;
			}
			if (!containerId.equals(ap.getParentId())) {
				continue;
			}
			int visVal = ap.getVisibleValue();
			if (ap.isHidden() || visVal == 0) {
				continue;
			}
			properties.add(ap.getKey());
		}
		return properties;
	}

	/**
	 * 获取操作
	 * 
	 * @param entityNumber
	 * @return
	 */
	public static List<ComboItem> getOpreateComboItemList(String entityNumber) {
		// Builds one combo item per entity operation, with the operation's "key" as value;
		// operations with no "name" are skipped.
		List<ComboItem> comboList = new ArrayList<ComboItem>(16);
		List<Map<String, Object>> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityNumber);
		if (dataEntityOperate.size() == 0) {
			return comboList;
		}
		LocaleString localeString = null;
		Object name;
		for (Map<String, Object> operate : dataEntityOperate) {
			String key = (String) operate.get("key");
			name = operate.get("name");
			if (name == null) {
				continue;
			}
			localeString = new LocaleString(ResManager.loadKDString("未命名操作", "PdsMetadataUtil_0",
					"scm-pds-common", new Object[0]));
			// A map-typed name is read as a language-to-text map through LocaleString.fromMap; any
			// other value is used through toString.
			if (name instanceof Map<?, ?>) {
				localeString = LocaleString.fromMap((Map<String, String>) name);
			} else {
				localeString = new LocaleString(name.toString());
			}
			comboList.add(new ComboItem(localeString, key));
		}
		return comboList;
	}

	/**
	 * 获取表单所有附件控件
	 * 
	 * @param entityKey
	 * @return
	 */
	public static List<ComboItem> getComboItemFiled(String entityKey, String controlType) {
		// With controlType "attachmentpanelap", lists attachment panels by name and key. With
		// "entryap", lists attachment fields inside entries as "entry.field" items, then adds
		// top-level attachment FieldAp controls not already taken. Any other type, or a blank
		// entity number, gives an empty list.
		List<ComboItem> entries = new ArrayList<>(16);
		if (StringUtils.isBlank(entityKey)) {
			return entries;
		}
		FormMetadata formMetadata = getFormMetaData(entityKey);
		if (null == formMetadata) {
			return entries;
		}
		List<ControlAp<?>> items = formMetadata.getItems();
		Set<String> keySet = new HashSet<>(8);
		Field<?> fieldAp;
		for (ControlAp<?> item : items) {
			switch (controlType) {
			case "attachmentpanelap":
				if (item instanceof AttachmentPanelAp) {
					entries.add(new ComboItem(item.getName(), item.getKey()));
					keySet.add(item.getKey());
				}
				break;
			case "entryap": {
				// In entryap mode this "(MOV)" check runs on every top-level control before the
				// EntryAp test, so any control with such a name is skipped here.
				int result = item.getName().toString().indexOf("(MOV)");
				if (result != -1) {
					continue;
				}
				if (!(item instanceof EntryAp)) {
					break;
				}
				List<ControlAp<?>> entryItems = ((EntryAp) item).getItems();
				for (ControlAp<?> entryItem : entryItems) {
					try {
						// A child that is not an EntryFieldAp fails the cast; the exception is
						// logged and the loop moves to the next child.
						fieldAp = ((EntryFieldAp) entryItem).getField();
						if (fieldAp instanceof AttachmentField) {
							// For an entry named "Items" with attachment field "Files", the
							// caption is "Items.Files" and the value is the entry key, a dot and
							// the field key.
							entries.add(new ComboItem(new LocaleString(item.getName() + "." + fieldAp.getName()),
									item.getKey() + "." + fieldAp.getKey()));
							// Only the bare field key is recorded, so in the second pass a
							// top-level control with that same key is not added again.
							keySet.add(fieldAp.getKey());
						}
					} catch (Exception e) {
						BizLog.log("tranferexception error:" + e.getMessage());
					}

				}
			}
				break;
			default:
				break;
			}
		}
		// The second pass adds top-level attachment fields, skipping collected keys and
		// "bidattach_biddoc".
		if ("entryap".equals(controlType)) {
			Set<String> excludedFields = new HashSet<>(8);
			excludedFields.add("bidattach_biddoc");
			for (ControlAp<?> item : items) {
				if (keySet.contains(item.getKey()) || excludedFields.contains(item.getKey())) {
					continue;
				}
				getSpecialAttachFields(item, entries);
			}
		}
		return entries;

	}

	/**
	 * 获取特殊字段信息
	 * 
	 * @param item
	 * @param entries
	 * @Note 仅处理FieldAp类型且对应字段为附件字段的控件
	 */
	private static void getSpecialAttachFields(ControlAp<?> item, List<ComboItem> entries) {
		// Appends caption and key only for a FieldAp whose field is an AttachmentField; any other
		// control adds nothing.
		if (item instanceof FieldAp) {
			Field<?> fieldAp = ((FieldAp) item).getField();
			if (fieldAp instanceof AttachmentField) {
				entries.add(new ComboItem(item.getName(), item.getKey()));
			}
		}

	}

	/**
	 * 获得实体操作的本地化名称
	 * 
	 * @param entityNumber
	 * @return
	 */
	public static Map<String, String> getOpreateMap(String entityNumber) {
		// Builds operation key to caption in the current language, using the same name handling as
		// getOpreateComboItemList. A repeated key keeps the last caption.
		Map<String, String> opreateMap = new HashMap<String, String>(8);
		List<Map<String, Object>> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityNumber);
		if (dataEntityOperate.size() == 0) {
			return opreateMap;
		}
		LocaleString localeString = null;
		Object name;
		for (Map<String, Object> operate : dataEntityOperate) {
			String key = (String) operate.get("key");
			name = operate.get("name");
			if (name == null) {
				continue;
			}
			localeString = new LocaleString(ResManager.loadKDString("未命名操作", "PdsMetadataUtil_0",
					"scm-pds-common", new Object[0]));
			if (name instanceof Map<?, ?>) {
				localeString = LocaleString.fromMap((Map<String, String>) name);
			} else {
				localeString = new LocaleString(name.toString());
			}
			opreateMap.put(key, localeString.getLocaleValue());
		}
		return opreateMap;
	}

	public static List<ComboItem> getComboProp(String entityName, String fieldName) {
		// The field must be a ComboProp or the cast throws ClassCastException. The value, caption,
		// visibility and image key of each item are copied in the property's own order.
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
		ComboProp comboProp = (ComboProp) type.findProperty(fieldName);
		List<ComboItem> comboItemList = new ArrayList<>(16);
		for (ValueMapItem valueMapItem : comboProp.getComboItems()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setValue(valueMapItem.getValue());
			comboItem.setCaption(valueMapItem.getName());
			comboItem.setItemVisible(valueMapItem.isItemVisible());
			comboItem.setImageKey(valueMapItem.getImageKey());
			comboItemList.add(comboItem);
		}
		return comboItemList;
	}

	/**
	 * 通过继承路径获取继承实体编码集合
	 * 
	 * @param inheritpath
	 * @return
	 */
	public static Set<String> getInheritMetaNumber(String inheritpath) {
		// Loads bos_formmeta rows from cache whose inheritpath matches the given path, with
		// enabled "1" and masterid a single space, and returns their numbers; duplicate numbers
		// collapse in the set.
		Set<String> metaNumberSet = new HashSet<>(256);
		QFilter inheriPathFilter = new QFilter("inheritpath", "match", inheritpath);
		inheriPathFilter.and("enabled", "=", "1");
		inheriPathFilter.and("masterid", "=", " ");
		Map<Object, DynamicObject> formmetaMap = BusinessDataServiceHelper.loadFromCache("bos_formmeta", "id,number",
				inheriPathFilter.toArray());
		for (Map.Entry<Object, DynamicObject> formmetaMapEntry : formmetaMap.entrySet()) {
			metaNumberSet.add(formmetaMapEntry.getValue().getString("number"));
		}
		return metaNumberSet;
	}

	/**
	 * 获取表单所有字段
	 * 
	 * @param entityKey
	 * @return
	 */
	public static Map<String, String> getAllProMap(String entityKey, boolean isHidden, boolean includeRef) {
		// With includeRef true, an empty data object of the entity is created only so that getPro
		// can look up each field's property type and expand basedata references; a blank entity
		// number gives an empty map.
		Map<String, String> columnMap = new LinkedHashMap<>();
		if (StringUtils.isBlank(entityKey)) {
			return columnMap;
		}
		FormMetadata formmeta = getFormMetaData(entityKey);
		if (null != formmeta) {
			DynamicObject entityObj = null;
			if (includeRef) {
				entityObj = BusinessDataServiceHelper.newDynamicObject(entityKey);
			}
			columnMap = getPro(entityObj, formmeta.getItems(), null, isHidden);
		}
		return columnMap;
	}

	/**
	 * Shared by every updateBdRefName call; it is created on first use by getThreadPool.
	 */
	private static ThreadPool pdsMetaDataThreadPool = null;

	private static ThreadPool getThreadPool() {
		if (null == pdsMetaDataThreadPool) {
			pdsMetaDataThreadPool = ThreadPools.newCachedThreadPool("Scm-Pds-PdsMetaDataGetProTask", 0, 100);
		}
		return pdsMetaDataThreadPool;
	}

	/**
	 * For each control, entries recurse, and containers, buttons, bar items, panels, vectors and
	 * top-level entry fields are skipped. The visibility filter applies unless isHidden. When
	 * entityObj is given, each basedata field is expanded and the maps needed by updateBdRefName
	 * are filled. In the LinkedHashMap, a field's reference keys come before the field's own key.
	 */
	private static Map<String, String> getPro(DynamicObject entityObj, List<ControlAp<?>> items, ControlAp<?> parent,
			boolean isHidden) {
		Map<String, String> columnMap = new LinkedHashMap<>();
		EntryAp entryAp = null;
		Map<String, String> baseDataEntityMap = new HashMap<>();
		Map<String, String> baseDataNameMap = new HashMap<>();
		Map<String, Map<String, String>> baseDataProMap = new HashMap<>();
		StringBuilder val = null;
		for (ControlAp<?> ap : items) {
			if (ap instanceof EntryAp) {
				int result = ap.getName().toString().indexOf("(MOV)");
				if (result != -1) {
					continue;
				}
				entryAp = (EntryAp) ap;
				// The nested call passes no entity object and excludes hidden columns, so basedata
				// fields inside entries are not expanded.
				columnMap.putAll(getPro(entryAp.getItems(), entryAp));
				continue;
			}
			if (ap instanceof BillFormAp || ap instanceof ContainerAp || ap instanceof ButtonAp
					|| ap instanceof BarItemAp || ap instanceof FlexPanelAp || ap instanceof VectorAp
					|| (null == parent && ap instanceof EntryFieldAp)) {
				continue;
			}
			if (!isHidden) {
				int visVal = ap.getVisibleValue();
				if (ap.isHidden() || visVal == 0) {
					continue;
				}
			}
			Object displayName = ap.getName();
			if (null == displayName) {
				continue;
			}

			String proKey = ap.getKey();
			String text = displayName.toString();
			if (null != entityObj) {
				DynamicProperty pro = entityObj.getDynamicObjectType().getProperty(ap.getKey());
				if (pro instanceof BasedataProp) {
					BasedataProp bdPro = (BasedataProp) pro;
					if (null == bdPro.getBaseEntityId()) {
						// A basedata field with no base entity id is dropped entirely, including
						// its own key.
						continue;
					}
					DataEntityPropertyCollection proCols = bdPro.getComplexType().getProperties();
					Map<String, String> refProMap = new HashMap<>();
					for (IDataEntityProperty dtPro : proCols) {
						// Property names ending in "_id", and the names "multilanguagetext",
						// "masterid" and "id", are not offered as references.
						if (dtPro.getName().endsWith("_id") || "multilanguagetext".equals(dtPro.getName())
								|| "masterid".equals(dtPro.getName()) || "id".equals(dtPro.getName())) {
							continue;
						}
						// For field "supplier" captioned "Supplier" and property "number", this
						// puts "supplier.number" with caption "Supplier.number". updateBdRefName
						// may later replace the part after the dot with the property's caption.
						columnMap.put(ap.getKey() + "." + dtPro.getName(), text + "." + dtPro.getName());
						refProMap.put(dtPro.getName(), text + "." + dtPro.getName());
					}
					// These three maps, keyed by field key, give updateBdRefName the field
					// caption, the base entity to query and the properties to rename.
					baseDataNameMap.put(ap.getKey(), text);
					baseDataEntityMap.put(ap.getKey(), bdPro.getBaseEntityId());
					baseDataProMap.put(ap.getKey(), refProMap);
				}
			}
			// Parent is set only inside an entry. For entry "entryentity" named "Detail" and field
			// "qty" named "Quantity", the key becomes "entryentity.qty" and the caption
			// "Detail.Quantity".
			if (null != parent) {
				val = new StringBuilder();
				val.append(parent.getKey());
				val.append('.');
				val.append(proKey);
				proKey = val.toString();
				val = new StringBuilder();
				val.append(parent.getName());
				val.append('.');
				val.append(ap.getName());
				text = val.toString();
			}

			columnMap.put(proKey, text);

		}

		if (null != entityObj) {
			// Reference captions are rewritten only when an entity object was given, and the time
			// taken is logged in milliseconds.
			LowTimer timer = new LowTimer();
			updateBdRefName(columnMap, baseDataEntityMap, baseDataNameMap, baseDataProMap);
			BizLog.log("updateBdRefName cost:" + timer.msValue());
		}

		return columnMap;
	}

	private static void updateBdRefName(Map<String, String> columnMap, Map<String, String> baseDataEntityMap,
			Map<String, String> baseDataNameMap, Map<String, Map<String, String>> baseDataProMap) {
		// Collects the distinct base entity ids, so two fields pointing to the same basedata cause
		// one task. The latch count equals that number.
		Set<String> entityKeySet = new HashSet<String>(baseDataEntityMap.size());
		for (Map.Entry<String, String> baseDataEntity : baseDataEntityMap.entrySet()) {
			if (null == baseDataEntity.getValue()) {
				continue;
			}
			entityKeySet.add(baseDataEntity.getValue());
		}
		Set<String> handledEntitySet = new HashSet<>(entityKeySet.size());
		CountDownLatch countDownLatch = new CountDownLatch(entityKeySet.size());
		ConcurrentHashMap<String, Map<String, String>> entityProMap = new ConcurrentHashMap<>(baseDataEntityMap.size());
		ThreadPool pool = getThreadPool();
		for (Map.Entry<String, String> baseDataEntity : baseDataEntityMap.entrySet()) {
			// Submits one PdsMetaDataTask per distinct entity. All tasks share entityProMap for
			// results and the latch for completion. await returns only once the latch reaches
			// zero, so each task has to count down.
			if (handledEntitySet.add(baseDataEntity.getValue())) {
				PdsMetaDataTask metaDataTask = new PdsMetaDataTask(baseDataEntity.getValue(), entityProMap,
						countDownLatch);
				pool.execute(metaDataTask);
			}
		}
		try {
			countDownLatch.await();
		} catch (InterruptedException e) {
			// On interruption the error is logged and the method goes on with whatever results are
			// already in entityProMap.
			BizLog.log("contDaowLatch exception :" + e.getMessage());
		}
		for (Map.Entry<String, Map<String, String>> baseDataPro : baseDataProMap.entrySet()) {
			String entityKey = baseDataEntityMap.get(baseDataPro.getKey());
			// Results are keyed by entity id. A field whose entity has no result keeps its
			// placeholder captions.
			Map<String, String> proMap = entityProMap.get(entityKey);
			if (null == proMap) {
				continue;
			}
			for (Map.Entry<String, String> proEntry : baseDataPro.getValue().entrySet()) {
				// Only properties with a returned text are rewritten. For example,
				// "supplier.number" becomes "Supplier.Code" if the task returned "Code" for
				// "number".
				String proText = proMap.get(proEntry.getKey());
				if (null == proText) {
					continue;
				}
				columnMap.put(baseDataPro.getKey() + "." + proEntry.getKey(),
						baseDataNameMap.get(baseDataPro.getKey()) + "." + proText);
			}
		}
	}

	/**
	 * 获取表单所有字段keySet集合
	 * 
	 * @param entityKey
	 * @return
	 */
	public static Set<String> getAllProSet(String entityKey, boolean isHidden, boolean includeRef) {
		// Same walk as getAllProMap but returns keys only, in no particular order; an unknown
		// entity gives an empty set.
		Set<String> proSet = new HashSet<>();
		FormMetadata formmeta = getFormMetaData(entityKey);
		if (null != formmeta) {
			DynamicObject entityObj = null;
			if (includeRef) {
				entityObj = BusinessDataServiceHelper.newDynamicObject(entityKey);
			}
			proSet = getProSet(entityObj, formmeta.getItems(), null, isHidden, includeRef);
		}
		return proSet;
	}

	/**
	 * Mirrors getPro's skip rules, but also leaves out FieldAp controls whose field is a
	 * BasedataPropField. Basedata expansion adds "field.property" keys without any caption lookup.
	 * Entry children are keyed "entry.field".
	 */
	public static Set<String> getProSet(DynamicObject entityObj, List<ControlAp<?>> items, ControlAp<?> parent,
			boolean isHidden, boolean isRef) {
		Set<String> proSet = new HashSet<>();
		EntryAp entryAp = null;
		StringBuilder val = null;
		for (ControlAp<?> ap : items) {
			if (ap instanceof EntryAp) {
				int result = ap.getName().toString().indexOf("(MOV)");
				if (result != -1) {
					continue;
				}
				entryAp = (EntryAp) ap;
				// The nested call passes true for isHidden, so hidden entry columns are included,
				// unlike in getPro.
				proSet.addAll(getProSet(null, entryAp.getItems(), entryAp, true, true));
				continue;
			}
			if (ap instanceof BillFormAp || ap instanceof ContainerAp || ap instanceof ButtonAp
					|| ap instanceof BarItemAp || ap instanceof FlexPanelAp || ap instanceof VectorAp
					|| (null == parent && ap instanceof EntryFieldAp)) {
				continue;
			}
			if (!isHidden) {
				int visVal = ap.getVisibleValue();
				if (ap.isHidden() || visVal == 0) {
					continue;
				}
			}
			Object displayName = ap.getName();
			if (null == displayName) {
				continue;
			}
			String proKey = ap.getKey();
			if (ap instanceof FieldAp) {
				FieldAp fieldAp = (FieldAp) ap;
				Field<?> field = fieldAp.getField();
				if (field instanceof BasedataPropField) {
					continue;
				}
			}
			if (null != entityObj) {
				DynamicProperty pro = entityObj.getDynamicObjectType().getProperty(ap.getKey());
				if (pro instanceof BasedataProp) {
					BasedataProp bdPro = (BasedataProp) pro;
					if (null == bdPro.getBaseEntityId()) {
						continue;
					}
					DataEntityPropertyCollection proCols = bdPro.getComplexType().getProperties();
					for (IDataEntityProperty dtPro : proCols) {
						if (dtPro.getName().endsWith("_id") || "multilanguagetext".equals(dtPro.getName())
								|| "masterid".equals(dtPro.getName()) || "id".equals(dtPro.getName())) {
							continue;
						}
						proSet.add(ap.getKey() + "." + dtPro.getName());
					}
				}
			}
			if (null != parent) {
				val = new StringBuilder();
				val.append(parent.getKey());
				val.append('.');
				val.append(proKey);
				proKey = val.toString();
			}

			proSet.add(proKey);
		}
		return proSet;
	}

	/**
	 * 根据控件类型获取控件key，name集合
	 * 
	 * @param entityKey
	 * @param controlType
	 * @return
	 */
	public static List<String> getEntityKey_namesByControlType(String entityKey, String controlType) {
		// Returns entries of the form key, "|", name, built by PdsCommonUtils.buildString, for
		// top-level controls of the requested kind. Entries whose name contains "(MOV)" are left
		// out. A null argument or an unknown entity gives an empty list.
		List<String> entityKeyList = new ArrayList<>(8);
		if (Objects.isNull(entityKey) || Objects.isNull(controlType)) {
			return entityKeyList;
		}
		FormMetadata formMetadata = getFormMetaData(entityKey);
		if (null == formMetadata) {
			return entityKeyList;
		}
		List<ControlAp<?>> items = formMetadata.getItems();
		for (ControlAp<?> item : items) {
			switch (controlType) {
			case "attachmentpanelap":
				if (item instanceof AttachmentPanelAp) {
					entityKeyList.add(PdsCommonUtils.buildString(item.getKey(), "|", item.getName()));
				}
				break;
			case "entryap":
				if (item instanceof EntryAp) {
					int result = item.getName().toString().indexOf("(MOV)");
					if (result == -1) {
						entityKeyList.add(PdsCommonUtils.buildString(item.getKey(), "|", item.getName()));
					}
				}
				break;
			default:
				break;
			}
		}
		return entityKeyList;

	}

}

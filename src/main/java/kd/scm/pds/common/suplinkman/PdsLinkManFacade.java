/*
 * Looks up a supplier's default contact (name, phone, duty, email, address) for either the
 * `bd_supplier` or the `srm_supplier` entity, singly or in batches. Every public lookup wraps its
 * ids or objects in a `PdsLinkManContext`, tags it with the entity code, and passes it to
 * `getSupplierLinkMans(PdsLinkManContext)`. That method runs extension handlers in order on the
 * shared context and returns the context's contact map, keyed by supplier id. `getSupplierObjs`
 * and `getLinkManBySupplierUser` are helpers that work on the same context or on supplier user
 * rows.
 */
package kd.scm.pds.common.suplinkman;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 供应商联系人
 *
 */
public class  PdsLinkManFacade {

	/**
	 * 获取供应商默认联系人
	 * 
	 * @param supplierId 供应商Id
	 * @return 联系人信息
	 */
	public static HashMap<String, String> getSupplierLinkMan(Object supplierId) {
		return (HashMap<String, String>) getLinkManBySupplier(PdsCommonUtils.object2Long(supplierId), null, "bd_supplier");
	}
	
	/**
	 * 获取供应商默认联系人
	 * 
	 * @param supplierObj 供应商动态对象
	 * @return 联系人信息
	 */
	public static HashMap<String, String> getSupplierLinkMan(DynamicObject supplierObj) {
		// Passing 0 as the id makes createContextBySupplier take the id from the object's primary
		// key instead.
		return (HashMap<String, String>) getLinkManBySupplier(0,  supplierObj, "bd_supplier");
	}

	/**
	 * 批量获取供应商默认联系人
	 * 
	 * @param supplierIds 供应商Id
	 * @return 联系人信息
	 */
	public static Map<Long, Map<String, String>> getSupplierLinkMans(Set<Long> supplierIds) {
		return getLinkManBySuppliers(supplierIds, null, "bd_supplier");
	}
	
	/**
	 * 批量获取供应商默认联系人
	 * 
	 * @param supplierObjs 供应商动态对象
	 * @return 联系人信息
	 */
	public static Map<Long, Map<String, String>> getSupplierLinkMans(DynamicObject[] supplierObjs) {
		return getLinkManBySuppliers(null, supplierObjs, "bd_supplier");
	}
	
	/**
	 * 获取注册库供应商默认联系人
	 * 
	 * @param supplierId 注册库供应商Id
	 * @return 联系人信息
	 */
	public static HashMap<String, String> getRegSupplierLinkMan(Object supplierId) {
		return (HashMap<String, String>) getLinkManBySupplier(PdsCommonUtils.object2Long(supplierId), null, "srm_supplier");
	}
	
	/**
	 * 获取注册库供应商默认联系人
	 * 
	 * @param supplierObj 注册库供应商动态对象
	 * @return 联系人信息
	 */
	public static HashMap<String, String> getRegSupplierLinkMan(DynamicObject supplierObj) {
		return (HashMap<String, String>) getLinkManBySupplier(0,  supplierObj, "srm_supplier");
	}

	/**
	 * 批量获取注册库供应商默认联系人
	 * 
	 * @param supplierIds 注册库供应商Id
	 * @return 联系人信息
	 */
	public static Map<Long, Map<String, String>> getRegSupplierLinkMans(Set<Long> supplierIds) {
		return getLinkManBySuppliers(supplierIds, null, "srm_supplier");
	}
	
	/**
	 * 批量获取注册库供应商默认联系人
	 * 
	 * @param supplierObjs 注册库供应商动态对象
	 * @return 联系人信息
	 */
	public static Map<Long, Map<String, String>> getRegSupplierLinkMans(DynamicObject[] supplierObjs) {
		return getLinkManBySuppliers(null, supplierObjs, "srm_supplier");
	}
	
	/**
	 * 根据供应商Id或供应商对象获取联系人信息
	 * 
	 * @param supplierId 供应商Id
	 * @param supplierObj 供应商对象
	 * @param supplierEntityId 供应商实体编码
	 * @return 联系人信息
	 */
	private static Map<String, String> getLinkManBySupplier(long supplierId, DynamicObject supplierObj, String supplierEntityId) {
		PdsLinkManContext context = createContextBySupplier(supplierId, supplierObj);
		context.setSupplierEntityId(supplierEntityId);
		Map<Long, Map<String, String>> linkMansMap = new HashMap<>();
		linkMansMap = getSupplierLinkMans(context);
		// The handlers' result is keyed by supplier id, so when the id argument is 0 the key must
		// come from the object's primary key, which is the same value createContextBySupplier
		// placed in the context.
		Map<String, String> linkManMap = linkMansMap.get(supplierId > 0 ? supplierId :
			SrmCommonUtil.getPkValue(supplierObj));
		// When no handler produced an entry for this supplier, the caller gets the five standard
		// keys with empty-string values rather than null.
		if (null == linkManMap){
			linkManMap = createLinkManMap();
		}
		return linkManMap;
	}
	
	/**
	 * 根据供应商Id或供应商对象创建上下文对象
	 * 
	 * @param supplierId 供应商Id
	 * @param supplierObj 供应商对象
	 * @return 上下文对象
	 */
	private static PdsLinkManContext createContextBySupplier(long supplierId, DynamicObject supplierObj) {
		PdsLinkManContext context = new PdsLinkManContext();
		// An explicit non-zero id wins over the object's key; if both id and object are missing,
		// the id set holds the single value 0.
		if (supplierId == 0 && null != supplierObj) {
			supplierId = SrmCommonUtil.getPkValue(supplierObj);
		}
		Set<Long> supplierIds = new HashSet<>(1);
		supplierIds.add(supplierId);
		context.setSupplierIds(supplierIds);
		if (null != supplierObj) {
			DynamicObject[] supplierObjs = new DynamicObject[1];
			supplierObjs[0] = supplierObj;
			context.setSupplierObjs(supplierObjs);
		}
		return context;
	}
	
	/**
	 * 根据供应商Id或供应商对象获取联系人信息
	 * 
	 * @param supplierIds 供应商Id
	 * @param supplierObjs 供应商对象
	 * @param supplierEntityId 供应商实体编码
	 * @return 联系人信息
	 */
	private static Map<Long, Map<String, String>> getLinkManBySuppliers(Set<Long> supplierIds, DynamicObject[] supplierObjs, String supplierEntityId) {
		PdsLinkManContext context = createContextBySuppliers(supplierIds, supplierObjs);
		context.setSupplierEntityId(supplierEntityId);
		return getSupplierLinkMans(context);
	}
	
	/**
	 * 根据供应商Id或供应商对象创建上下文对象
	 * 
	 * @param supplierIds 供应商Id
	 * @param supplierObjs 供应商对象
	 * @return 上下文对象
	 */
	private static PdsLinkManContext createContextBySuppliers(Set<Long> supplierIds, DynamicObject[] supplierObjs) {
		PdsLinkManContext context = new PdsLinkManContext();
		// Ids are derived from the objects' "id" field only when no ids were given; when both are
		// given, the id set is used as is, even if it disagrees with the objects.
		if ((null == supplierIds || supplierIds.size() == 0) && null != supplierObjs && supplierObjs.length > 0) {
			supplierIds = Arrays.asList(supplierObjs).stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		}
		context.setSupplierIds(supplierIds);
		// An empty array is not stored, so getSupplierObjs will later load the suppliers from the
		// id set.
		if (null != supplierObjs && supplierObjs.length > 0) {
			context.setSupplierObjs(supplierObjs);
		}
		return context;
	}
	
	/**
	 * 根据上下文获取联系人信息
	 * 
	 * @param context 上下文
	 * @return 联系人信息
	 */
	public static Map<Long, Map<String, String>> getSupplierLinkMans(PdsLinkManContext context) {
		List<IPdsLinkManHandler> handlers = null;
		// The context's supplier entity id must already be set, because `equals` is called on it.
		// It selects which extension point supplies the handler list.
		if (context.getSupplierEntityId().equals("bd_supplier")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
					IPdsLinkManHandler.class.getSimpleName(), null);
		} else if (context.getSupplierEntityId().equals("srm_supplier")) {
			handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
					IPdsRegLinkManHandler.class.getSimpleName(), null);
		} else {
			// Any other entity code yields an immutable empty map, and no handler runs.
			return Collections.emptyMap();
		}
			
		// All handlers share one context. The first handler that leaves a non-empty contact map
		// ends the loop and later handlers are skipped. If none fills it, the map is returned
		// empty.
		for (IPdsLinkManHandler handler : handlers) {
			handler.process(context);
			if (context.getLinkmanMap().size() > 0) {
				return context.getLinkmanMap();
			}
		}
		return context.getLinkmanMap();
	}
	
	/**
	 * 创建联系人信息Map
	 * 
	 * @return 联系人信息Map
	 */
	public static HashMap<String, String> createLinkManMap() {
		// The five keys match the contact fields read elsewhere in this class; callers can read
		// any of them without a null check.
		HashMap<String, String> linkManMap = new HashMap<>(8);
		linkManMap.put("linkman", "");
		linkManMap.put("phone", "");
		linkManMap.put("duty", "");
		linkManMap.put("email", "");
		linkManMap.put("address", "");
		return linkManMap;
	}
	
	/**
	 * 根据上下文信息获取供应商对象
	 * 
	 * @param context 上下文
	 */
	public static void getSupplierObjs(PdsLinkManContext context) {
		// Supplier objects already in the context, for example those passed in by a caller, are
		// kept and not reloaded.
		if (null != context.getSupplierObjs() && context.getSupplierObjs().length > 0) {
			return;
		}
		// Loads full objects of the context's entity type for every id in the set. The context
		// keeps its previous value when the load returns nothing.
		QFilter qfilter = new QFilter("id", "in", context.getSupplierIds());
		DynamicObject[] supplierObjs = PdsCommonUtils.loadBillObjsByQFilter(context.getSupplierEntityId(), qfilter);
		if (null != supplierObjs && supplierObjs.length > 0) {
			context.setSupplierObjs(supplierObjs);
		}
	}

	/**
	 * 根据供应商用户集合获取联系人信息
	 */
	public static Map<String, String> getLinkManBySupplierUser(DynamicObjectCollection rows) {
		Map<String, String> linkManMap = new HashMap<>(2);
		// Null or empty rows give a map with no keys at all, unlike createLinkManMap.
		if (null == rows || rows.size() == 0) {
			return linkManMap;
		}
		List<DynamicObject> userList = MultiBasedataUtils.getMultiBasedataObjs(rows);
		// SupplierUtil picks one user from the multi-basedata rows. Only that user's name and
		// phone are read from `bos_user`, so the map holds at most the "linkman" and "phone" keys.
		DynamicObject userObj = SupplierUtil.getQualifiedSupplierUser(userList);
		if (Objects.nonNull(userObj)) {
			long userId = userObj.getLong("user.id");
			DynamicObject obj = QueryServiceHelper.queryOne("bos_user", "id,name,phone",
					new QFilter[]{new QFilter("id", "=", userId)});

			linkManMap.put("linkman", obj.getString("name"));
			linkManMap.put("phone", obj.getString("phone"));
		}
		return linkManMap;
	}
	
}

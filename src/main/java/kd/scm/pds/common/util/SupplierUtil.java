/*
 * Resolves suppliers for the current user and for sourcing projects, and fills supplier rows on
 * bills and form models. Lookups start from a user, a business partner, a project or a package,
 * and usually end in a query on an invite, enroll, bid-open or purchase-list entity. The result is
 * a set of supplier IDs or a QFilter. Values are written back either onto DynamicObjects (invite,
 * enroll and bid-open rows) or onto an IDataModel entry row during property-change events. The
 * supplier type ("bd_supplier" or "src_supplier") chooses which property path holds the base-data
 * supplier, and several methods branch on it. No state is kept between calls; each method reads
 * the request context or the database directly.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;

public class SupplierUtil {

	/**
	 * Follows the current user to a bos_bizpartneruser row, then to its business partner, then to
	 * the bd_supplier bound to that partner, loading only the name field. It returns null when the
	 * user has no business-partner link, and it can also return null when no supplier references
	 * the partner.
	 */
	public static DynamicObject getSupplier() {
		QFilter bizPartnerFilter = new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId());
		DynamicObject part = BusinessDataServiceHelper.loadSingle("bos_bizpartneruser",
				"bizpartner,org", new QFilter[] { bizPartnerFilter });
		if (part == null) {
			return null;
		}
		DynamicObject bizpartner = (DynamicObject) part.get("bizpartner");
		// Every bizpartneruser row is assumed to carry a bizpartner here; a row without one would
		// fail on getPkValue.
		QFilter supFilter = new QFilter("bizpartner", QCP.equals, bizpartner.getPkValue());
		DynamicObject supplier = BusinessDataServiceHelper.loadSingle("bd_supplier",
				"name", new QFilter[] { supFilter });
		return supplier;
	}

	/**
	 * Returns the business partner behind a supplier of either type. A bd_supplier links to it
	 * directly, and an src_supplier links to it through its bound base-data supplier. A zero or
	 * unconvertible ID, a missing record, or any other supType gives null.
	 */
	public static DynamicObject getBizPartner(Object supplierId, String supType) {
		DynamicObject bizPartner = null;
		long supId = PdsCommonUtils.object2Long(supplierId);
		if (supId != 0) {
			DynamicObject supplier = null;
			QFilter exitFilter = new QFilter("id", "=", supId);
			// The existence check runs before loadSingle so that an ID with no record yields null
			// instead of a load attempt.
			if (QueryServiceHelper.exists(supType, exitFilter.toArray())) {

				supplier = BusinessDataServiceHelper
						.loadSingle(Long.parseLong(supplierId.toString()), supType);
				if (null != supplier) {
					if ("bd_supplier".equals(supType)) {
						bizPartner = (DynamicObject) supplier.get("bizpartner");
					} else if ("src_supplier".equals(supType)) {
						DynamicObject bdSup = (DynamicObject) supplier.get("supplier");
						if (null != bdSup) {
							bizPartner = (DynamicObject) bdSup.get("bizpartner");
						}
					}
				}
			}

		}
		return bizPartner;
	}

	/**
	 * 取得绑定的基础资料供应商
	 *
	 * @param supplier
	 * @return
	 */
	public static DynamicObject getBdSuplierBySrcSupplier(DynamicObject supplier) {
		// Returns a freshly loaded bd_supplier bound to the given registered supplier, or null
		// when there is no input or no binding.
		DynamicObject bdSup = null;
		if (null == supplier) {
			return null;
		}
		if (null != supplier) {
			bdSup = (DynamicObject) supplier.get("supplier");
			if (null != bdSup) {
				bdSup = BusinessDataServiceHelper.loadSingle(bdSup.getPkValue(), "bd_supplier");
			}
		}
		return bdSup;
	}

	/**
	 * 根据基础资料供应商取得注册供应商
	 */
	public static DynamicObject getSrcSupplierByBdSupplier() {
		// Builds on getSupplier: the current user's base-data supplier ID selects the registered
		// supplier bound to it, and only its id field is loaded.
		long bdSupplier = SrmCommonUtil.getPkValue(getSupplier());
		QFilter filters = new QFilter("supplier.id", QCP.equals, bdSupplier);
		DynamicObject supplier = BusinessDataServiceHelper.loadSingle("src_supplier", "id",
				filters.toArray());
		return supplier;
	}

	/**
	 * 依据供应商商务伙伴取得供应商用户
	 *
	 * @param bizpartnerId
	 *            供应商商务伙伴主键
	 * @return List<Long> 全部供应商用户主键
	 */
	public static List<Long> getUserIdsByBizPartner(long bizpartnerId) {
		// Sorting by isadmin descending puts admin users first, so getUserIdByBizPartner returns
		// the admin when one exists.
		DynamicObjectCollection userObjs = QueryServiceHelper.query("pur_supuser", "user.id",
				new QFilter[] { new QFilter("bizpartner", QCP.equals, bizpartnerId) },
				"isadmin desc");
		// Returns null, not an empty list, when the partner has no supplier users; callers must
		// check for null.
		if (userObjs == null || userObjs.size() == 0) {
			return null;
		}
		// distinct() keeps the first occurrence, so the admin-first order survives duplicates of
		// the same user.
		List<Long> userIds = userObjs.stream()
				.map(e -> Long.valueOf(e.getLong("user.id"))).distinct()
				.collect(Collectors.toList());
		return userIds;
	}

	/**
	 * Returns 0 when the partner has no supplier users, otherwise the first user in admin-first
	 * order.
	 */
	public static long getUserIdByBizPartner(long bizpartnerId) {
		List<Long> userIds = SupplierUtil.getUserIdsByBizPartner(bizpartnerId);
		if (userIds == null || userIds.size() == 0) {
			return 0;
		}

		return userIds.get(0).longValue();
	}

	/**
	 * 取得注册供应商
	 *
	 * @return
	 */
	public static QFilter getRegistSupFilterByCurrUserId() {
		// Formal suppliers of the current user's business partner are mapped to the registered
		// suppliers bound to them. The result filters on those registered IDs, so it is meant for
		// entities whose supplier field points at src_supplier.
		List<Long> formalSupList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		DynamicObjectCollection registSupRows = QueryServiceHelper.query("src_supplier", "id",
				new QFilter[] { new QFilter("supplier.id", QCP.in, formalSupList) });
		List<Long> registSupList = registSupRows.stream().map(row -> row.getLong("id"))
				.collect(Collectors.toList());
		QFilter qFilter = new QFilter("supplier.id", QCP.in, registSupList);
		return qFilter;
	}

	/**
	 * Gives the property path from a bill row to its base-data supplier. For src_supplier it is
	 * one level deeper through the registered supplier; any other type falls back to "supplier".
	 */
	public static String getSupProBySupType(String supType) {
		String filterPro = "supplier";
		if ("bd_supplier".equals(supType)) {
			filterPro = "supplier";
		} else if ("src_supplier".equals(supType)) {
			filterPro = "supplier.supplier";
		}
		return filterPro;
	}

	/**
	 * 取得供应商类型
	 *
	 * @return String 供应商类型
	 */
	public static String getSupType(DynamicObject obj) {
		// 供应商商务伙伴供应商类型:bd_supplier,src_supplier
		Object supTypeObj = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
		// Defaults to bd_supplier when the parameter is absent or blank; otherwise it returns the
		// configured value as is.
		String supType = "bd_supplier";
		if (null != supTypeObj && String.valueOf(supTypeObj).trim().length() > 0) {
			supType = String.valueOf(supTypeObj);
		}
		return supType;
	}

	/**
	 * For bd_supplier the object itself is the base-data supplier, and for src_supplier it is the
	 * bound "supplier" property. Any other type yields null.
	 */
	public static DynamicObject getBdSupplier(DynamicObject obj, String supType) {
		DynamicObject bdSup = null;
		if ("bd_supplier".equals(supType)) {
			bdSup = obj;
		} else if ("src_supplier".equals(supType)) {
			bdSup = (DynamicObject) obj.get("supplier");

		}
		return bdSup;
	}

	/**
	 * Starts from the base-data supplier IDs of the current user's business partner. When the
	 * configured type is src_supplier, those IDs are swapped for the registered suppliers bound to
	 * them, so the returned IDs always match the configured type.
	 */
	public static List<Long> getAllSupIdByBizPartnerAndSupType() {
		List<Long> supIdList = PdsCommonUtils.getSupplierByUserOfBizPartner();
		String supType = getSupType(null);
		// 供应商类型为注册供应商时,提取注册供应商主键列表
		if ("src_supplier".equals(supType)) {
			DynamicObject[] supObjs = BusinessDataServiceHelper.load(supType, "id",
					new QFilter[] { new QFilter("supplier.id", QCP.in, supIdList) });
			if (null != supObjs) {
				supIdList = Arrays.stream(supObjs)
						.map(obj -> PdsCommonUtils.object2Long(obj.getPkValue()))
						.collect(Collectors.toList());
			}
		}
		return supIdList;
	}

	/**
	 * 取得邀请供应商Id集合
	 * 
	 * @param projectId
	 * @param packageId
	 * @return
	 */
	public static Set<Long> getInviteSupplierIds(long projectId, long packageId) {
		// Reads src_bidopensupplier, unlike the single-argument overload further down, which reads
		// src_supplierinvite.
		return SupplierUtil.getEnrollOrInviteOrTenderSupplierIds("src_bidopensupplier", projectId,
				packageId);
	}

	/**
	 * 取得邀请供应商/报名供应商/开标供应商ID
	 *
	 * @param projectId
	 * @param packageId
	 * @return
	 */
	public static Set<Long> getEnrollOrInviteOrTenderSupplierIds(String entityName, long projectId,
			long packageId) {
		// A packageId of zero or below leaves the package unrestricted, so rows from every package
		// of the project are returned.
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		if (packageId > 0) {
			qfilters.and("package", QCP.equals, packageId);
		}
		DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "supplier.id",
				qfilters.toArray());
		if (rows == null || rows.size() == 0) {
			// The empty set returned here is immutable, so callers must copy it before adding to
			// it.
			return Collections.emptySet();
		}

		Set<Long> suppliers = rows.stream().map(row -> row.getLong("supplier.id"))
				.collect(Collectors.toSet());
		return suppliers;
	}

	/**
	 * 取得有效的开标供应商ID
	 *
	 * @param projectId
	 * @param packageId
	 * @return
	 */
	public static Set<Long> getValidSupplierIds(long projectId, long packageId) {
		// Same query as getEnrollOrInviteOrTenderSupplierIds on the bid-open entity, but narrowed
		// by getValidTenderSupplierFilter.
		QFilter qfilters = getValidTenderSupplierFilter(projectId, packageId);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier",
				"supplier.id", qfilters.toArray());
		if (rows == null || rows.size() == 0) {
			return Collections.emptySet();
		}

		Set<Long> suppliers = rows.stream().map(row -> row.getLong("supplier.id"))
				.collect(Collectors.toSet());
		return suppliers;
	}

	/**
	 * A bid-open row is valid when the supplier tendered, has not abandoned, is not discarded and
	 * its aptitude flag is not "2"; packageId at or below zero covers all packages.
	 */
	public static QFilter getValidTenderSupplierFilter(long projectId, long packageId) {
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		qfilters.and("istender", QCP.equals, "1");
		qfilters.and("isabandon", QCP.equals, "0");
		qfilters.and("isdiscard", QCP.equals, "0");
		qfilters.and("isaptitude", QCP.not_equals, "2");
		if (packageId > 0) {
			qfilters.and("package", QCP.equals, packageId);
		}
		return qfilters;
	}

	/**
	 * 取得合格有效的确认邀请供应商Filter
	 *
	 * @param projectId
	 * @param packageId
	 * @return
	 */
	public static QFilter getValidConfirmSupplierFilter(long projectId, long packageId) {
		// Differs from getValidInviteSupplierFilter only in also requiring isconfirm = "1".
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		qfilters.and("isinvite", QCP.equals, "1");
		qfilters.and("isconfirm", QCP.equals, "1");
		qfilters.and("isdiscard", QCP.equals, "0");
		qfilters.and("isaptitude", QCP.not_equals, "2");
		if (packageId > 0) {
			qfilters.and("package", QCP.equals, packageId);
		}
		return qfilters;
	}

	/**
	 * 取得合格有效邀请供应商Filter
	 *
	 * @param projectId
	 * @param packageId
	 * @return
	 */
	public static QFilter getValidInviteSupplierFilter(long projectId, long packageId) {
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		qfilters.and("isinvite", QCP.equals, "1");
		qfilters.and("isdiscard", QCP.equals, "0");
		qfilters.and("isaptitude", QCP.not_equals, "2");
		if (packageId > 0) {
			qfilters.and("package", QCP.equals, packageId);
		}
		return qfilters;
	}

	/**
	 * 取得邀请供应商对应的包组
	 *
	 * @param projectId
	 * @param supplierId
	 * @return
	 */
	public static Set<Long> getInvitePackageIds(long projectId, long supplierId) {
		// A supplierId of zero or below returns the packages of every supplier on the project.
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		if (supplierId > 0) {
			qfilters.and("supplier", QCP.equals, supplierId);
		}
		DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier",
				"package.id", qfilters.toArray());
		if (rows == null || rows.size() == 0) {
			return Collections.emptySet();
		}
		Set<Long> packages = rows.stream().map(row -> Long.valueOf(row.getLong("package.id")))
				.collect(Collectors.toSet());
		return packages;
	}

	/**
	 * 取得npc征集明细供应商
	 *
	 * @param projectId
	 * @param purlistId
	 * @return
	 */
	public static Set<Long> getPurlistSupplierIds(long projectId, long purlistId,
			QFilter otherFilter) {
		// Supplier > 0 drops purchase-list rows that have no supplier assigned. An otherFilter is
		// ANDed in as given; for example, a caller passes an entrystatus condition to narrow the
		// rows.
		QFilter qfilters = new QFilter("project", QCP.equals, projectId);
		qfilters.and("purlist", QCP.equals, purlistId);
		qfilters.and("supplier", QCP.large_than, 0L);
		if (null != otherFilter) {
			qfilters.and(otherFilter);
		}
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7",
				"suppliertype,supplier.id", qfilters.toArray());
		if (rows == null || rows.size() == 0) {
			return Collections.emptySet();
		}

		Set<Long> suppliers = rows.stream().map(row -> row.getLong("supplier.id"))
				.collect(Collectors.toSet());
		return suppliers;
	}

	/**
	 * 取得框架协议明细供应商
	 *
	 * @param projectId
	 * @param purlistId
	 * @return
	 */
	public static Set<Long> getItemSupplierIds(long projectId, long purlistId) {
		// Reads the project's src_itemsupplier component data and returns the suppliers of the
		// first entry row whose purchase list matches purlistId. When there is no component, no
		// rows or no match, the result is an empty set.
		DynamicObject proItemSupObj = TemplateUtil.getComponentData(String.valueOf(projectId),
				"src_itemsupplier");
		if (null == proItemSupObj) {
			return Collections.emptySet();
		}
		DynamicObjectCollection proItemSupRows = proItemSupObj.getDynamicObjectCollection("entryentity");
		if (proItemSupRows == null || proItemSupRows.size() == 0) {
			return Collections.emptySet();
		}

		for (DynamicObject proItemSupRow : proItemSupRows) {
			if (purlistId == proItemSupRow.getLong("purlist.id")) {
				// "supplier" on each entry row is a multi-basedata collection, so each element's
				// fbasedataid.id is the supplier ID.
				DynamicObjectCollection rows = proItemSupRow.getDynamicObjectCollection("supplier");
				Set<Long> suppliers = rows.stream()
						.map(row -> Long.valueOf(row.getLong("fbasedataid.id")))
						.collect(Collectors.toSet());
				return suppliers;
			}
		}
		return Collections.emptySet();

	}

	/**
	 * 邀请供应商修改事件
	 *
	 * @param model
	 * @param e
	 */
	public static void supplierChangedHandle(IDataModel model, PropertyChangedArgs e) {
		// Handles only the first change in the set, which assumes a single-row edit.
		ChangeData[] change = e.getChangeSet();
		if (change[0] == null) {
			return;
		}
		DynamicObject supplier = (DynamicObject) change[0].getNewValue();
		if (null == supplier) {
			return;
		}
		// 非供应商基础资料
		if (!isSupplierBaseData(supplier)) {
			return;
		}
		int index = change[0].getRowIndex();
		HashMap<String, String> supMap = new HashMap<String, String>(2);
		Object supplierType = model.getValue("suppliertype", index);
		// The changed value is reloaded by its own entity type so that the link-man lookup sees
		// every field, not only the ones shown on the form.
		DynamicObject loadSup = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(),
				supplier.getDynamicObjectType().getName());
		// The row's suppliertype decides which link-man source is used; only base-data suppliers
		// also overwrite supname and the credit code. For any other type supMap stays empty, so
		// the contact fields below are set to null.
		if ("src_supplier".equals(String.valueOf(supplierType))) {
			supMap = PdsLinkManFacade.getRegSupplierLinkMan(loadSup);
		} else if ("bd_supplier".equals(String.valueOf(supplierType))) {
			supMap = PdsLinkManFacade.getSupplierLinkMan(loadSup);
			model.setValue("supname", loadSup.getString("name"), index);
			model.setValue("societycreditcode", loadSup.getString("societycreditcode"), index);
		}
		model.setValue("linkman", supMap.get("linkman"), index);
		model.setValue("phone", supMap.get("phone"), index);
		model.setValue("duty", supMap.get("duty"), index);
		model.setValue("email", supMap.get("email"), index);
		model.setValue("address", supMap.get("address"), index);
		// Supplier users chosen for the previous supplier no longer apply, so they are cleared.
		model.setValue("supplieruser", null, index);
		// 如果前一行包组有值，则新增的一行的包组自动填充为前一行的包组
		if (index > 0) {
			if (model.getValue("package", index - 1) != null && model.getValue("package", index) == null) {
				model.setValue("package", model.getValue("package", index - 1), index);
			}
		}
	}

	/**
	 * 设置基础资料供应商
	 *
	 * @param supplierId
	 * @param supplierObj
	 */
	public static void setBdSupplierInfo(long supplierId, DynamicObject supplierObj) {
		// Zero means no supplier, and the target object is left unchanged.
		if (supplierId == 0) {
			return;
		}

		// Marks the row as a base-data supplier and copies the name, credit code and link-man
		// contact fields from the loaded bd_supplier.
		DynamicObject bdSupplier = BusinessDataServiceHelper.loadSingle(supplierId, "bd_supplier");
		supplierObj.set("suppliertype", "bd_supplier");
		supplierObj.set("supplier", supplierId);
		supplierObj.set("supname", bdSupplier.getString("name"));
		supplierObj.set("societycreditcode", bdSupplier.getString("societycreditcode"));

		Map<String, String> supMap = PdsLinkManFacade.getSupplierLinkMan(bdSupplier);
		supplierObj.set("linkman", supMap.get("linkman"));
		supplierObj.set("phone", supMap.get("phone"));
		supplierObj.set("duty", supMap.get("duty"));
		supplierObj.set("email", supMap.get("email"));
		supplierObj.set("address", supMap.get("address"));
	}

	/**
	 * Fills an invite row for a base-data supplier. The row is marked invited, confirmed and
	 * selected, and is stamped as published now by the current user.
	 */
	public static void setInviteSupplierEntry(DynamicObject supEntryObj, DynamicObject supplier,
			long billId, long packageId) {
		supEntryObj.set("billid", billId);

		// Both the reference property and its _id column are set so the row is consistent whether
		// it is read as an object or by ID.
		supEntryObj.set("package", packageId);
		supEntryObj.set("package_id", packageId);
		supEntryObj.set("suppliertype", "bd_supplier");

		supEntryObj.set("supplier", SrmCommonUtil.getPkValue(supplier));
		supEntryObj.set("supplier_id", SrmCommonUtil.getPkValue(supplier));
		supEntryObj.set("supname", supplier.getString("name"));
		supEntryObj.set("societycreditcode", supplier.getString("societycreditcode"));
		Map<String, String> linkMap = PdsLinkManFacade.getSupplierLinkMan(supplier.getPkValue());
		supEntryObj.set("linkman", linkMap.get("linkman"));
		supEntryObj.set("phone", linkMap.get("phone"));
		supEntryObj.set("isinvite", "1");
		supEntryObj.set("isconfirm", "1");

		supEntryObj.set("source", "9");
		supEntryObj.set("isselect", "1");

		Date now = TimeServiceHelper.now();
		supEntryObj.set("publishstatus", "B");
		supEntryObj.set("publishdate", now);
		supEntryObj.set("publisher", RequestContext.get().getCurrUserId());
	}

	/**
	 * 取得供应商接口人主键集合
	 *
	 * @param billObj
	 * @param multiBasedataField
	 * @return
	 */
	public static Set<Long> getSupplierUserIdSet(DynamicObject billObj, String multiBasedataField) {
		// The multi-basedata field holds pur_supuser IDs; these are turned into the platform user
		// IDs stored on each supplier user.
		Set<Long> supUserIds = MultiBasedataUtils.getBasedataIdSet(billObj, multiBasedataField);
		DynamicObjectCollection userObjs = QueryServiceHelper.query("pur_supuser", "user.id",
				new QFilter[] { new QFilter("id", QCP.in, supUserIds) });
		// null userObjs gives an empty immutable set; an empty supUserIds also ends in an empty
		// set through the query.
		if (null != userObjs) {
			return userObjs.stream().map(e -> e.getLong("user.id")).collect(Collectors.toSet());
		}
		return Collections.emptySet();

	}

	/**
	 * 取得当前用户ID的供应商用户
	 *
	 * @return
	 */
	public static final Set<Long> getSupplierUserIdsByCurrUserId() {

		// Collects the IDs of the current user's bos_bizpartneruser rows, not user IDs. The
		// DataSet is closed by try-with-resources after it is read.
		Set<Long> pkIds = new HashSet<>();
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("BizPartnerUtil", "bos_bizpartneruser",
				"id", new QFilter[] { new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId()) }, "id")) {
			dataSet.forEach(row -> pkIds.add(row.getLong("id")));
		}
		return pkIds;
	}

	/**
	 * 取得邀请供应商子表对应的供应商用户
	 *
	 * @param projectId
	 * @param supplierId
	 * @return
	 */
	public static DynamicObjectCollection getSupplierUser(long projectId, long supplierId) {
		// Loads every invite row of this supplier on the project (one per package) and merges
		// their supplieruser collections. Users listed on several rows therefore appear more than
		// once.
		QFilter qfilter = new QFilter("billid", QCP.equals, projectId).and("supplier",
				QCP.equals, supplierId);
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_supplierinvite", "supplieruser",
				qfilter.toArray());
		// Returns null when there are no rows, which setSupplierUser and setSupplierUser2Entry
		// check before writing.
		if (null == rows || rows.length == 0) {
			return null;
		}
		DynamicObjectCollection supplierUsers = new DynamicObjectCollection();
		for (DynamicObject row : rows) {
			supplierUsers.addAll(row.getDynamicObjectCollection("supplieruser"));

		}
		return supplierUsers;
	}

	public static void setSupplierUser(DynamicObject currentObj, long projectId,
			long supplierId) {
		DynamicObjectCollection supplierUsers = getSupplierUser(projectId, supplierId);
		// An existing supplieruser value is replaced only when the invite rows actually yield
		// users.
		if (supplierUsers != null && supplierUsers.size() > 0) {
			MultiBasedataUtils.setMultiBasedataForObject(currentObj, supplierUsers, "supplieruser");
		}
	}

	/**
	 * 合格供应商是否是采购代理商
	 *
	 * @param currentObj
	 * @param projectId
	 * @param supplierId
	 */
	public static void setIsPurAgent(DynamicObject currentObj, long projectId, long supplierId) {
		// The flag is only ever set to "1" here; a target already marked "1" stays so even when no
		// invite row qualifies.
		QFilter qfilter = new QFilter("billid", QCP.equals, projectId);
		qfilter.and("supplier", QCP.equals, supplierId);
		qfilter.and("ispuragent", QCP.equals, "1");

		if (QueryServiceHelper.exists("src_supplierinvite", qfilter.toArray())) {
			currentObj.set("ispuragent", "1");
		}

	}

	public static void setSupplierUser2Entry(IDataModel model, int index, long projectId,
			long supplierId) {
		// The model's multi-basedata setter takes an array of base-data IDs, so each element's
		// fbasedataid.id is extracted first.
		DynamicObjectCollection supplierUsers = getSupplierUser(projectId, supplierId);
		if (supplierUsers != null && supplierUsers.size() > 0) {
			List<Long> supplierUserList = supplierUsers.stream()
					.map(row -> Long.valueOf(row.getLong("fbasedataid.id")))
					.collect(Collectors.toList());
			Object[] basedataIds = supplierUserList.toArray();
			model.setValue("supplieruser", basedataIds, index);
		}

	}

	/**
	 * Null rows and rows of any other supplier type give false.
	 */
	public static boolean isBdSupplier(DynamicObject row) {
		if (row == null) {
			return false;
		}

		String suppliertype = row.getString("suppliertype");
		if ("bd_supplier".equals(suppliertype)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the supplier through the cache and tests whether its status number ends with "QZGYS".
	 * A missing supplier or status gives false.
	 */
	public static boolean isQZGYS(long supplierId) {
		DynamicObject supplier = BusinessDataServiceHelper.loadSingleFromCache(supplierId,
				"bd_supplier");
		if (supplier != null) {
			DynamicObject status = supplier.getDynamicObject("supplier_status");
			if (status != null) {
				return status.getString("number").endsWith("QZGYS");
			}
		}
		return false;
	}

	public static DynamicObject createSupplierObj(String entityName, PdsEnrollContext context,
			int indexSeq, long packageId) {
		// A primary key is assigned before saving so the new row has a known ID. parentid holds
		// the project ID as a string.
		DynamicObject supplierObj = BusinessDataServiceHelper.newDynamicObject(entityName);
		ORM orm = ORM.create();
		orm.setPrimaryKey(supplierObj);
		supplierObj.set("billid", context.getProjectId());
		supplierObj.set("parentid", String.valueOf(context.getProjectId()));
		supplierObj.set("fseq", indexSeq++);
		// Contact details are copied from the enrollment bill in the context, not from the
		// supplier record.
		supplierObj.set("suppliertype", "bd_supplier");
		supplierObj.set("supplier_id", context.getSupplierId());
		supplierObj.set("package_id", packageId);
		supplierObj.set("linkman", context.getBillObj().getString("linkman"));
		supplierObj.set("duty", context.getBillObj().getString("duty"));
		supplierObj.set("phone", context.getBillObj().getString("phone"));
		supplierObj.set("address", context.getBillObj().getString("address"));
		supplierObj.set("email", context.getBillObj().getString("email"));
		supplierObj.set("remark", context.getBillObj().getString("remark"));
		supplierObj.set("societycreditcode",
				context.getBillObj().getString("societycreditcode"));
		return supplierObj;
	}

	/**
	 * Reloads the given entry IDs with every field of the entity. An empty ID set yields whatever
	 * the load returns for an empty IN filter.
	 */
	public static DynamicObject[] reloadSupplierArray(String entityName, Set<Long> entryIds) {
		QFilter qfilter = new QFilter("id", QCP.in, entryIds);
		String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
		return BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
	}

	public static List<DynamicObject> reloadSupplierList(String entityName, Set<Long> entryIds) {
		DynamicObject[] supplierArray = SupplierUtil.reloadSupplierArray(entityName, entryIds);
		// Arrays.asList returns a fixed-size list backed by the loaded array, so add and remove
		// fail on the result.
		return Arrays.asList(supplierArray);
	}

	public static DynamicObjectCollection reloadSupplierCollection(String entityName,
			Set<Long> entryIds) {
		DynamicObject[] supplierArray = SupplierUtil.reloadSupplierArray(entityName, entryIds);
		// Copies into a new DynamicObjectCollection, which can be grown, unlike
		// reloadSupplierList.
		DynamicObjectCollection supplierList = new DynamicObjectCollection();
		supplierList.addAll(Arrays.asList(supplierArray));
		return supplierList;
	}

	public static void isPuragentChangedHandle(IFormView view, int currIndex,
			String isPurAgentField, String isFeeAgentField, String isPurAptitudeField) {
		// 用印申请\立项单特殊处理
		if ("src_apply".equals(view.getEntityId())) {
			return;
		}
		// 立项单和项目立项单
		if ("src_demand".equals(view.getEntityId())
				|| "src_demand_comp".equals(view.getEntityId())) {
			return;
		}
		// 代理采购特殊处理,采购方式不为[代理采购]，不需要处理
		try {
			// When the parent form is not a project bill, the managetype is read from its project
			// reference. A missing parent view or project throws, and the catch treats that as "no
			// action".
			DynamicObject billObj = view.getParentView().getModel().getDataEntity();
			if (PdsCommonUtils.isNotProjectBill(view.getParentView().getEntityId())) {
				billObj = billObj.getDynamicObject("project");
			}
			// Propagation happens only for managetype "2"; every other managetype returns here.
			if (!"2".equals(billObj.getString("managetype"))) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		DynamicObject currRow = view.getModel().getEntryRowEntity("entrysupplier", currIndex);
		long supplierId = SrmCommonUtil.getPkValue(currRow.getDynamicObject("supplier"));

		// A null field name disables that flag: it is neither read nor written.
		boolean isPurAgent = null != isPurAgentField ? currRow.getBoolean(isPurAgentField) : false;
		boolean isFeeAgent = null != isFeeAgentField ? currRow.getBoolean(isFeeAgentField) : false;
		boolean isPurAptitude = null != isPurAptitudeField ? currRow.getBoolean(isPurAptitudeField)
				: false;

		// 对于代理采购，相同的供应商用其中一家是否是采购代理商、是否是代理费交纳方、是否投标资格性能已通用
		int index = 0;
		// Every other entry row with the same supplier receives the current row's flags. Example:
		// rows 0 and 2 both hold supplier 7, and ticking the agent flag on row 0 sets it on row 2.
		// Rows with a different supplier are untouched.
		DynamicObjectCollection rows = view.getModel().getEntryEntity("entrysupplier");
		for (DynamicObject row : rows) {
			if (index != currIndex) {
				long supplierId2 = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
				if (supplierId == supplierId2) {
					if (null != isPurAgentField) {
						view.getModel().setValue(isPurAgentField, Boolean.valueOf(isPurAgent),
								index);
					}
					if (null != isFeeAgentField) {
						view.getModel().setValue(isFeeAgentField, Boolean.valueOf(isFeeAgent),
								index);
					}
					if (null != isPurAptitudeField) {
						view.getModel().setValue(isPurAptitudeField,
								Boolean.valueOf(isPurAptitude), index);
					}
				}
			}
			index++;
		}

	}

	public static void isPuragentChangedHandle(IFormView view, int currIndex,
			String isPurAgentField, String isFeeAgentField) {

		// Same handling as the five-argument form, with the aptitude flag left out.
		SupplierUtil.isPuragentChangedHandle(view, currIndex, isPurAgentField, isFeeAgentField,
				null);

	}
    /***
     * 功能描述: 获取指定的供应商用户
     */
	public static DynamicObject getQualifiedSupplierUser(List<DynamicObject> list) {
		// Picks the first admin user in list order; when there is none, it picks the user with the
		// latest modifytime, skipping users with no modify time. It returns null for an empty list
		// or when no candidate qualifies.
		DynamicObject bizObj = list.stream()
				.filter(s -> s.getBoolean("isadmin"))
				.findFirst().orElse(null);
		if(Objects.isNull(bizObj)) {
			bizObj = list.stream()
					.filter(s -> Objects.nonNull(s.getDate("modifytime")))
					.max(Comparator.comparing(s -> s.getDate("modifytime"), Date::compareTo))
					.orElse(null);
		}
		return bizObj;
	}

	/**
	 * 创建完整的报名供应商分录
	 *
	 * @param projectObj
	 */
	public static void createEnrollSupEntry(DynamicObject projectObj) {
		// Fills in missing enroll rows from the project's invite rows: each invite key with no
		// enroll row gets a copied enroll row marked selected, and all new rows are saved
		// together.
		long projectId = SrmCommonUtil.getPkValue(projectObj);
		String manageType = PdsCommonUtils.object2String(projectObj.getString("managetype"), "1");
		DynamicObject[] inviteRows = getSupplierRows(projectId, "src_supplierinvite", "billid");
		DynamicObject[] enrollRows = getSupplierRows(projectId, "src_enrollsupplier", "billid");

		// With no invite rows nothing is created, even when enroll rows exist.
		if (inviteRows.length == 0) {
			return;
		}

		Map<String, DynamicObject> enrollMap = null;
		Map<String, DynamicObject> inviteMap = null;
		// For managetype "2" a key is "packageId_supplierId", so the same supplier invited to two
		// packages needs two enroll rows. Otherwise the key is the supplier ID alone, and one
		// enroll row per supplier suffices.
		if ("2".equals(manageType)) {
			enrollMap = Arrays.asList(enrollRows).stream()
					.collect(Collectors.groupingBy(
							e -> String.valueOf(e.getLong("package.id")) + '_'
									+ String.valueOf(e.getLong("supplier.id")),
							Collectors.collectingAndThen(Collectors.toList(),
									value -> value.get(0))));

			inviteMap = Arrays.asList(inviteRows).stream()
					.collect(
							Collectors
									.groupingBy(
											e -> String.valueOf(e.getLong("package.id")) + '_'
													+ String.valueOf(e.getLong("supplier.id")),
											Collectors.collectingAndThen(Collectors.toList(),
													value -> value.get(0))));
		} else {
			enrollMap = Arrays.asList(enrollRows).stream()
					.collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("supplier.id")),
							Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

			inviteMap = Arrays.asList(inviteRows).stream()
					.collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("supplier.id")),
							Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

		}

		List<String> properties = null;
		// The capacity estimate is only a sizing hint; when enroll rows outnumber invite rows it
		// falls back to 8.
		List<DynamicObject> enrollSupObjs = new ArrayList<>(
				(inviteRows.length - enrollRows.length) > 0 ? (inviteRows.length - enrollRows.length)
						: 8);
		Set<String> excludedFields = new HashSet<>(4);
		for (Map.Entry<String, DynamicObject> entry : inviteMap.entrySet()) {
			// Each new row is passed enrollRows.length as its index, the existing enroll row
			// count.
			if (null == enrollMap.get(entry.getKey())) {
				DynamicObject enrollObj = copySupplierValues("src_enrollsupplier", entry.getValue(),
						properties, excludedFields, enrollRows.length);
				enrollObj.set("isselect", "1");
				enrollSupObjs.add(enrollObj);
			}
		}
		PdsCommonUtils.saveDynamicObjects(enrollSupObjs);

	}

	public static DynamicObject[] getSupplierRows(long projectId, String entityName,
			String keyField) {
		// keyField names the column holding the project ID, and every field of the entity is
		// selected.
		QFilter qfilters = new QFilter(keyField, QCP.equals, projectId);
		String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
		return BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
	}

	/**
	 * 将供应商分录的值复制到新实体对象
	 *
	 * @param newEntityName
	 * @param oldObj
	 * @param index
	 * @return
	 */
	public static DynamicObject copySupplierValues(String newEntityName, DynamicObject oldObj,
			List<String> properties, Set<String> excludedFields, int index) {
		// A null property list means every property of the new entity is copied; excludedFields
		// lists properties to leave out. index is passed through to copyDynamicObjectValue.
		DynamicObject newObj = BusinessDataServiceHelper.newDynamicObject(newEntityName);
		if (null == properties) {
			properties = DynamicObjectUtil.getDynamicAllProperties(newObj);
		}
		PdsCommonUtils.copyDynamicObjectValue(oldObj, newObj, properties, excludedFields, index);

		return newObj;
	}

	public static Set<String> getPackageId_SupplierIdSet(long projectId, long packageId,
			long supplierId, String entityName) {

		// A package or supplier ID of zero or below leaves that dimension unrestricted.
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		if (packageId > 0) {
			qfilters.and("package", QCP.equals, packageId);
		}
		if (supplierId > 0) {
			qfilters.and("supplier", QCP.equals, supplierId);
		}
		return getPackageId_SupplierIdSet(qfilters, entityName);
	}

	public static Set<String> getPackageId_SupplierIdSet(QFilter qfilters, String entityName) {
		// Each result is a "packageId_supplierId" string, the same key form createEnrollSupEntry
		// uses under managetype "2", so sets from different entities can be compared directly. An
		// empty result is a mutable HashSet.
		DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "package.id,supplier.id",
				qfilters.toArray());
		if (rows == null || rows.size() == 0) {
			return new HashSet<>();
		}
		return rows.stream()
				.map(row -> String.valueOf(row.getLong("package.id")) + '_'
						+ String.valueOf(row.getLong("supplier.id")))
				.collect(Collectors.toSet());
	}

	/**
	 * 取得报名/邀请/开标供应商ID集合
	 *
	 * @param projectId
	 * @return
	 */
	public static Set<Long> getAllSupplierIds(long projectId) {
		// Union of suppliers on the enroll, invite and bid-open entities; a supplier on several of
		// them appears once.
		Set<Long> supplierIds = new HashSet<>();
		supplierIds.addAll(SupplierUtil.getSupplierIds(projectId, "src_enrollsupplier"));
		supplierIds.addAll(SupplierUtil.getSupplierIds(projectId, "src_supplierinvite"));
		supplierIds.addAll(SupplierUtil.getSupplierIds(projectId, "src_bidopensupplier"));

		return supplierIds;
	}

	public static Set<Long> getSupplierIds(long projectId, String entityName) {

		// Filters only by project, so rows from every package are included.
		QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
		DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "supplier.id",
				qfilters.toArray());
		if (rows == null || rows.size() == 0) {
			return Collections.emptySet();
		}
		Set<Long> suppliers = rows.stream().map(row -> row.getLong("supplier.id"))
				.collect(Collectors.toSet());
		return suppliers;
	}

	/**
	 * True for bd_supplier and srm_supplier objects; the argument must not be null.
	 */
	public static boolean isSupplierBaseData(DynamicObject baseDataObj) {
		if (!"bd_supplier".equals(baseDataObj.getDataEntityType().getName())
				&& !"srm_supplier".equals(baseDataObj.getDataEntityType().getName())) {
			return false;
		}
		return true;
	}

	public static Set<Long> getContractSuppliers(long projectId) {
		// Purchase-list rows count when they are opened and their result is in the configured
		// result value set. No null check is made on the query result.
		Set<String> resultValueSet = PdsParameterUtils.getResultValueSet();
		QFilter qFilters = new QFilter("project", QCP.equals, projectId);
		qFilters.and("entrystatus", QCP.equals, ProjectStatusEnums.OPENED.getValue());
		qFilters.and("result", QCP.in, resultValueSet);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "supplier.id",
				qFilters.toArray());
		return rows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
	}

	/**
	 * 判断是否是没有供应商商务伙伴关联的开户的供应商
	 * 
	 * @param supplierIdMap
	 *            供应商信息
	 * @return
	 */
	public static Map<Long, DynamicObject> getNoAccountSupplier(
			Map<Long, DynamicObject> supplierIdMap) {
		// Suppliers are re-keyed by business partner ID, and suppliers without a partner (ID 0)
		// are dropped. When two suppliers share a partner, the later one overwrites the earlier.
		QFilter filter = new QFilter("id", "in", supplierIdMap.keySet());
		DynamicObjectCollection supCols = QueryServiceHelper.query("bd_supplier",
				"id,name,bizpartner", filter.toArray());
		Map<Long, DynamicObject> bizpartnerIDSupMap = new HashMap<>();
		for (DynamicObject supCol : supCols) {
			Long bizPartnerID = supCol.getLong("bizpartner");
			if (bizPartnerID != 0) {
				bizpartnerIDSupMap.put(bizPartnerID, supCol);
			}
		}
		QFilter[] qFilters = new QFilter[] {
				new QFilter("bizpartner", "in", bizpartnerIDSupMap.keySet()).and("enable", "=", "1") };
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(
				"SrcItemSupplierAccountValidator", "pur_supuser", "bizpartner,user", qFilters,
				"user")) {
			// Every partner that has an enabled supplier user is removed, leaving partners with no
			// usable account. The returned map is keyed by business partner ID, not supplier ID.
			dataSet.forEach(row -> {
				bizpartnerIDSupMap.remove(row.getLong("bizpartner"));
			});
		}

		return bizpartnerIDSupMap;
	}

	/**
	 * 取得添加供应商的过滤条件
	 * 
	 * @param billObj
	 * @param pBillObj
	 * @param projectId
	 * @param purlistId
	 * @return
	 */
	public static QFilter getAddSupplierFilter(DynamicObject billObj, DynamicObject pBillObj,
			long projectId, long purlistId) {
		// For the invite helper, a filter is built only when it runs under invite-supplier change,
		// item-supplier change or add-supplier bills; otherwise it returns null, which means no
		// restriction.
		String entityId = billObj.getDataEntityType().getName();
		String pEntityId = pBillObj.getDataEntityType().getName();
		if ("pds_invitehelper".equals(entityId) && !"src_invitesupplier_chg".equals(pEntityId)
				&& !"src_itemsupplier_chg".equals(pEntityId) && !"src_addsupplier".equals(pEntityId)) {
			return null;
		}

		QFilter supplierFilter = null;

		String addSupplierType = SupplierUtil.getAddSupplierType(billObj);
		// Type "0" excludes suppliers already on the project or purchase list, type "1" allows
		// only suppliers invited to the project, and "2" or any other value returns null.
		switch (addSupplierType) {
		case "0":
			supplierFilter = SupplierUtil.getExcludedSupplierFilter(billObj, pBillObj, projectId,
					purlistId);
			break;
		case "1":
			supplierFilter = SupplierUtil.getProjectSupplierFilter(projectId);
			break;
		case "2":
		default:
			break;
		}
		return supplierFilter;
	}

	/**
	 * 取得是否可以添加邀请供应商标识
	 *
	 * @return
	 */
	public static String getAddSupplierType(DynamicObject billObj) {
		DynamicObject projectObj = null;
		String entityId = billObj.getDataEntityType().getName();
		// Change bills hold the project in projectf7, while add-supplier and invite-helper bills
		// use project; for any other entity the type is "2".
		switch (entityId) {
		case "src_invitesupplier_chg":
		case "src_itemsupplier_chg":
			projectObj = billObj.getDynamicObject("projectf7");
			break;
		case "src_addsupplier":
		case "pds_invitehelper":
			projectObj = billObj.getDynamicObject("project");
			break;
		default:
			break;
		}
		if (null == projectObj) {
			return "2";
		}
		long projectId = projectObj.getLong("id");
		long sourceFlowId = projectObj.getLong("srctype.id");
		// The flow configuration is looked up by the project's source type ID and project ID, and
		// "2" is the fallback value.
		return PdsCommonUtils
				.object2String(ExtParameterUtils.getExtParameterValueById(
						"pds_flowconfig", sourceFlowId,
						"isAddInviteSupplier", "2", projectId), "2");

	}

	/**
	 * 返回排除供应商的过滤
	 *
	 *
	 * @param billObj
	 * @param pBillObj
	 * @param projectId
	 * @param purlistId
	 * @return
	 */
	public static QFilter getExcludedSupplierFilter(DynamicObject billObj, DynamicObject pBillObj,
			long projectId, long purlistId) {
		Set<Long> supplierIds = null;

		// The supplier set to exclude depends on the current bill: purchase-list suppliers for
		// add-supplier, item-agreement suppliers for item-supplier change, and invited suppliers
		// otherwise.
		String entityId = billObj.getDataEntityType().getName();
		String pEntityId = pBillObj.getDataEntityType().getName();
		if ("src_addsupplier".equals(entityId)) {// 框架明细申请
			QFilter qfilter = null;
			// When the parent is a negotiation bill, only purchase-list rows at or past the opened
			// status are counted.
			if ("src_negotiatebill".equals(pEntityId)) {// 从单一来源单据中取禁止添加的供应商
				qfilter = new QFilter("entrystatus", QCP.large_equals,
						ProjectStatusEnums.OPENED.getValue());
			}
			supplierIds = SupplierUtil.getPurlistSupplierIds(projectId, purlistId, qfilter);
		} else if ("src_itemsupplier_chg".equals(entityId)) {// 框架协议明细供应商变更
			supplierIds = SupplierUtil.getItemSupplierIds(projectId, purlistId);
		} else { // 邀请供应商变更
			supplierIds = SupplierUtil.getInviteSupplierIds(projectId);
		}

		// An empty set yields null instead of a NOT IN filter with no values.
		if (null != supplierIds && supplierIds.size() > 0) {
			return new QFilter("id", QCP.not_in, supplierIds);
		}

		return null;
	}

	/**
	 * 返回项目邀供应商过滤
	 *
	 * @param projectId
	 * @return
	 */
	public static QFilter getProjectSupplierFilter(long projectId) {
		// Returns null when nothing is invited. Callers treat null as no restriction, not as an
		// empty result.
		Set<Long> inviteSupplierIds = SupplierUtil.getInviteSupplierIds(projectId);
		if (null != inviteSupplierIds && inviteSupplierIds.size() > 0) {
			return new QFilter("id", QCP.in, inviteSupplierIds);

		}
		return null;
	}

	public static Set<Long> getInviteSupplierIds(long projectId) {
		// Reads src_supplierinvite for every package of the project, unlike the two-argument
		// overload, which reads bid-open rows.
		QFilter qfilter = new QFilter("billid", QCP.equals, projectId);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_supplierinvite",
				"supplier.id", qfilter.toArray());
		return rows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
	}

}

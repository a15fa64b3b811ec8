/*
 * Acts as the static entry point for the "my task" records stored in src_memberclarify. Each
 * lifecycle method (create, clarify, sign-in, notify, entrust, score, terminate) gets its
 * processor list from SrcMyTaskFactory and runs every processor in list order on one shared
 * SrcMyTaskContext, so processors pass results to each other and to the caller only through that
 * context. Verify and handle steps are separate public methods, and the caller chooses which ones
 * to run. The remaining helpers load tasks by id and collect project info and base types. They
 * also build current-user QFilters from configured roles and copy project role assignments into
 * the bidder1 to bidder5 fields.
 */
package kd.scm.pds.common.mytask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class SrcMyTaskFacade {

	/**
	 * Runs every create-by-member processor in factory order on the same context. Nothing is
	 * caught, so an exception in one processor stops the ones after it. The other lifecycle
	 * methods below follow this same pattern.
	 */
	public static void createMyTaskByMember(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskCreateByMember> clarifyVerifiers = SrcMyTaskFactory.getCreateByMemberInstances();
		// 事务处理器事务验证
		for (ISrcMyTaskCreateByMember clarifyVerifier : clarifyVerifiers) {
			clarifyVerifier.process(context);
		}
	}

	public static void createMyTaskByReference(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskCreateByReference> createByReferences = SrcMyTaskFactory.getCreateByReferenceInstances();
		// 事务处理器事务验证
		for (ISrcMyTaskCreateByReference createByReference : createByReferences) {
			createByReference.process(context);
		}
	}
	
	
	public static void createMyTaskByScorer(SrcMyTaskContext context) {
		// 获取参与评委的事务处理器实例
		List<ISrcMyTaskCreateByScorer> createByScorers = SrcMyTaskFactory.getCreateByScorerInstances();
		// 事务处理器事务验证
		for (ISrcMyTaskCreateByScorer createByScorer : createByScorers) {
			createByScorer.process(context);
		}
	}
	
	/**
	 * 通知供应商澄疑事务验证
	 * @param context
	 */
	public static void clarifyVerify(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskClarifyVerifier> clarifyVerifiers = SrcMyTaskFactory.getClarifyVerifierInstances();
		// 事务处理器事务验证
		for (ISrcMyTaskClarifyVerifier clarifyVerifier : clarifyVerifiers) {
			clarifyVerifier.process(context);
		}
	}
	
	/**
	 * 通知供应商澄疑业务处理
	 * @param context
	 */
	public static void ClarifyHandle(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskClarifyHandler> clarifyHandlers = SrcMyTaskFactory.getClarifyHandlerInstances();
		// 业务处理
		for (ISrcMyTaskClarifyHandler clarifyHandler : clarifyHandlers) {
			clarifyHandler.process(context);
		}
	}
	
	/**
	 * 通知邀请评委签到事务验证
	 * @param context
	 */
	public static void SigninVerify(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskSigninVerifier> signinVerifiers = SrcMyTaskFactory.getSigninVerifierInstances();
		for (ISrcMyTaskSigninVerifier signinVerifier : signinVerifiers) {
			signinVerifier.process(context);
		}
	}

	/**
	 * 通知邀请评委签到业务处理
	 * @param context
	 */
	public static void signinHandle(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskSigninHandler> signinHandlers = SrcMyTaskFactory.getSigninHandlerInstances();
		for (ISrcMyTaskSigninHandler signinHandler : signinHandlers) {
			signinHandler.process(context);
		}
	}

	/**
	 * 通知参与评委事务验证
	 * @param context
	 */
	public static void notifyVerify(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskNotifyVerifier> verifiers = SrcMyTaskFactory.getNotifyVerifierInstances();
		for (ISrcMyTaskNotifyVerifier verifier : verifiers) {
			verifier.process(context);
		}
	}

	/**
	 * 通知参与评委业务处理
	 * @param context
	 */
	public static void notifyHandle(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskNotifyHandler> handlers = SrcMyTaskFactory.getNotifyHandlerInstances();
		for (ISrcMyTaskNotifyHandler handler : handlers) {
			handler.process(context);
		}
	}
	
	/**
	 * 托管参与评标事务验证
	 * @param context
	 */
	public static void entrustVerify(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskEntrustVerifier> entrustVerifiers = SrcMyTaskFactory.getEntrustVerifierInstances();
		for (ISrcMyTaskEntrustVerifier entrustVerifier : entrustVerifiers) {
			entrustVerifier.process(context);
		}
	}

	/**
	 * 托管参与评标业务处理
	 * @param context
	 */
	public static void entrustHandle(SrcMyTaskContext context) {
		// 获取参与供应商的事务处理器实例
		List<ISrcMyTaskEntrustHandler> entrustHandlers = SrcMyTaskFactory.getEntrustHandlerInstances();
		for (ISrcMyTaskEntrustHandler entrustHandler : entrustHandlers) {
			entrustHandler.process(context);
		}
	}
	
	/**
	 * 执行评分事务验证
	 * @param context
	 */
	public static void scoreVerify(SrcMyTaskContext context) {
		// 执行评分事务验证
		List<ISrcMyTaskScoreVerifier> scoreVerifiers = SrcMyTaskFactory.getScoreVerifierInstances();
		for (ISrcMyTaskScoreVerifier scoreVerifier : scoreVerifiers) {
			scoreVerifier.process(context);
		}
	}

	/**
	 * 执行评分业务处理
	 * @param context
	 */
	public static void scoreHandle(SrcMyTaskContext context) {
		// 执行评分业务处理
		List<ISrcMyTaskScoreHandler> scoreHandlers = SrcMyTaskFactory.getScoreHandlerInstances();
		for (ISrcMyTaskScoreHandler scoreHandler : scoreHandlers) {
			scoreHandler.process(context);
		}
	}
	
	
	/**
	 * 评标关闭事务验证
	 * @param context
	 */
	public static void terminateVerify(SrcMyTaskContext context) {
		// 执行评标关闭事务验证
		List<ISrcMyTaskTerminateVerifier> terminateVerifiers = SrcMyTaskFactory.getTerminateVerifierInstances();
		for (ISrcMyTaskTerminateVerifier terminateVerifier : terminateVerifiers) {
			terminateVerifier.process(context);
		}
	}

	/**
	 * 评标关闭业务处理
	 * @param context
	 */
	public static void terminateHandle(SrcMyTaskContext context) {
		// 执行评标关闭业务处理
		List<ISrcMyTaskTerminateHandler> terminateHandlers = SrcMyTaskFactory.getTerminateHandlerInstances();
		for (ISrcMyTaskTerminateHandler terminateHandler : terminateHandlers) {
			terminateHandler.process(context);
		}
	}

	/**
	 * 提供给处理器的公共方法
	 */

	/**
	 * 根据事务id获取我的任务
	 * @param handleIds 事务Id
	 * @return
	 */
	public static DynamicObject[] getMyTaskByHandleIds(Set<Long> handleIds) {
		// Loads full objects with all fields of the entity, not a light query, so callers can read
		// nested values such as project.billno or the biztype collection without another round
		// trip.
		QFilter qfilter = new QFilter("id", "in", handleIds);
		String selectFields = DynamicObjectUtil.getSelectfields("src_memberclarify", false);
		return BusinessDataServiceHelper.load("src_memberclarify", selectFields, qfilter.toArray());
	}

	/**
	 * 获取事务对应的项目号与项目名称
	 * @param handleIds 事务id
	 * @return billno->逗号分隔的项目号，bidname->逗号分隔的项目名称
	 */
	public static Map<String, String> getProjectInfoByHandleIds(Set<Long> handleIds) {
		// 获取我的任务
		DynamicObject[] myTaskObjs = getMyTaskByHandleIds(handleIds);
		// 按项目Id进行分组
		Map<String, List<DynamicObject>> myTaskMap = Arrays.asList(myTaskObjs).stream()
				.collect(Collectors.groupingBy(e -> e.getString("project.id"), Collectors.toList()));
		// Tasks are grouped by project id, so each project contributes one entry, taken from the
		// first task in its group. For example, two tasks in project 10 and one in project 20 give
		// two billnos. Their order follows the grouping map's iteration order, not the input
		// order.
		StringBuilder billNo = new StringBuilder();
		StringBuilder bidName = new StringBuilder();
		for (Map.Entry<String, List<DynamicObject>> myTask : myTaskMap.entrySet()) {
			billNo.append(myTask.getValue().get(0).getString("project.billno")).append(',');
			bidName.append(myTask.getValue().get(0).getString("project.bidname")).append(',');
		}
		Map<String, String> resultMap = new HashMap<>(2);
		// Strips the trailing comma left by the loop. When no tasks are found the builders are
		// empty, and "" is returned instead of calling substring with an end of -1.
		resultMap.put("billno", (billNo.length() == 0) ? "" : billNo.substring(0, billNo.length() - 1));
		resultMap.put("bidname", (bidName.length() == 0) ? "" : bidName.substring(0, bidName.length() - 1));
		return resultMap;
	}

	/**
	 * 获取行次，当单据Id存在行时，行次为已有行数，否则为1
	 * 
	 * @param billId 单据Id
	 * @return 行次号
	 */
	public static int getBillEntrySeq(long billId) {
		// Stays 1 when the bill has no rows. Otherwise it becomes the row count, so 0 or 1
		// existing rows both give 1 and 3 rows give 3.
		int billEntrySeq = 1;
		QFilter qfilter = new QFilter("billid", "=", billId);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify", "id", qfilter.toArray());
		if (rows != null && rows.size() > 0) {
			billEntrySeq = rows.size();
		}
		return billEntrySeq;
	}

	/**
	 * 从视图中获取我的任务Id
	 * 
	 * @param view
	 * @return 我的任务id集合
	 */
	public static Set<Long> getHandleIdsFromView(IFormView view) {
		// Returns null when no custom parameters exist or neither key is present.
		Map<String, Object> paramMap = view.getFormShowParameter().getCustomParams();
		if (paramMap == null || paramMap.size() == 0) {
			return null;
		}
		// A JSON set under "id" takes precedence over "pkId". The single pkId is turned into a
		// one-element set.
		Object handleIdsObj = paramMap.get("id");
		if (handleIdsObj != null) {
			return (Set<Long>) SerializationUtils.fromJsonString(handleIdsObj.toString(), Set.class);
		}
		Object pkId = paramMap.get("pkId");
		if (pkId != null) {
			Set<Long> idSet = new HashSet<>(1);
			idSet.add(PdsCommonUtils.object2Long(pkId));
			return idSet;
		}
		return null;
	}
	
	/**
	 * 获取我的任务待办任务集合
	 * @param myTaskObj 我的任务对象
	 * @return
	 */
	public static Set<String> getTodoTaskSet(DynamicObject myTaskObj) {
		SrcMyTaskContext context = new SrcMyTaskContext();
		context.setMyTaskObj(myTaskObj);
		List<ISrcMyTaskOperationHandler> handlers = SrcMyTaskFactory.getOperationHandlerInstances();
		for (ISrcMyTaskOperationHandler handler : handlers)
			handler.process(context);
		return context.getTodoTaskSet();
	}

	/**
	 * 构建得到评分任务按钮过滤条件
	 * @param myTaskObj 我的任务对象
	 * @param baseTypeSet 基本类型集合
	 * @return QFilter 评分任务按钮过滤条件
	 */
	public static QFilter getScoreTaskFilter(DynamicObject myTaskObj, Set<String> baseTypeSet) {
		// Matches unscored score rows (scored "0") of the current user whose bill bizstatus is not
		// "E" and whose index base type is in baseTypeSet.
		QFilter qfilters = new QFilter("scorer", "=", RequestContext.get().getCurrUserId());
		qfilters.and("scored", "=", "0");
		qfilters.and("billid.bizstatus", "!=", "E");
		qfilters.and("index.indextype.basetype", "in", baseTypeSet);
		// Without a task object, the filter is not limited to one project or source entry and
		// spans all of the user's pending rows.
		if (null != myTaskObj) {
			long projectId = myTaskObj.getLong("project.id");
			qfilters.and("project", "=", projectId);
			qfilters.and("srcentryid", "=", myTaskObj.getLong("srcentryid"));
		}
		return qfilters;
	}

	/**
	 * 根据我的任务对象获得其业务类型集合
	 * @param myTaskObj 我的任务对象
	 * @return 基本类型集合
	 */
	public static Set<String> getBaseTypeSet(DynamicObject myTaskObj) {
		// Reads the task's multi-valued biztype collection. Each element's fbasedataid.number
		// decides the base types added.
		DynamicObjectCollection bizTypeObjs = myTaskObj.getDynamicObjectCollection("biztype");
		return getBaseTypeSet(bizTypeObjs);
	}

	/**
	 * 根据业务类型对象集合，获取基本类型集合
	 * 基本类型: 价格、技术、综合、询价、单一、快速、竞谈、其它 -> 1、2、3、4、5、6、7、8
	 * 
	 * @param bizTypeObjs
	 * @return
	 */
	public static Set<String> getBaseTypeSet(DynamicObjectCollection bizTypeObjs) {
		// Each biz type adds its base types to one set, so repeats collapse. For example, two
		// entries with the same number give a single value.
		Set<String> baseTypeSet = new HashSet<>(4);
		for (DynamicObject bizTypeObj : bizTypeObjs) {
			getBaseType(bizTypeObj, baseTypeSet);
		}
		return baseTypeSet;
	}
	
	/**
	 * 根据业务类型对象集合（以业务类型对象的Id分组），获取基本类型集合
	 * 基本类型: 价格、技术、综合、询价、单一、快速、竞谈、其它 -> 1、2、3、4、5、6、7、8
	 * 
	 * @param bizTypeObjsMap 业务类型对象
	 * @return 基本类型集合
	 */
	public static Set<String> getBaseTypeSet(Map<Long, DynamicObject> bizTypeObjsMap) {
		Set<String> baseTypeSet = new HashSet<>(4);
		for (Map.Entry<Long, DynamicObject> entry : bizTypeObjsMap.entrySet()) {
			getBaseType(entry.getValue(), baseTypeSet);
		}
		return baseTypeSet;
	}
	
	/**
	 * 根据业务类型对象，获取基本类型
	 * 基本类型: 价格、技术、综合、询价、单一、快速、竞谈、其它 -> 1、2、3、4、5、6、7、8
	 * 
	 * @param bizTypeObj 业务类型对象
	 * @param baseTypeSet 基本类型集合
	 */
	public static void getBaseType(DynamicObject bizTypeObj, Set<String> baseTypeSet) {
		// A null number makes the string switch throw NullPointerException. Numbers not listed add
		// nothing.
		String number = bizTypeObj.getString("fbasedataid.number");
		switch (number) {
		case "C021801":
			baseTypeSet.add("1");
			break;
		case "C021802":
			baseTypeSet.add("2");
			break;
		case "C021803":
			baseTypeSet.add("3");
			break;
		// This one code expands to three base types at once, so the resulting set can be larger
		// than the number of biz types.
		case "C021806":
			baseTypeSet.add("1");
			baseTypeSet.add("2");
			baseTypeSet.add("3");
			break;
		case "C021804":
			baseTypeSet.add("4");
			break;
		case "C021807":
			baseTypeSet.add("7");
			break;
		default:break;
		}
	}
		
	/**
	 * 获取我的任务操作角色集合
	 * @param operationKey 操作关键字
	 * @return 操作角色集合
	 */
	public static Set<String> getMyTaskOperationRoleSet(String operationKey) {
		Set<String> operationRoleSet = new HashSet<>(4);
		// The parameter value for this operation key is a comma-separated list of role codes.
		// Blank pieces are dropped, so "1,,3" gives {"1","3"}.
		String operationRoles = (String)ParamUtil.getParamObj("0DUM2+6E41IA", operationKey);
		if (null != operationRoles) {
			operationRoleSet = Arrays.stream(operationRoles.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList()).stream().collect(Collectors.toSet());			
		}
		// 如果未设置，则按涉及一个项目下（管理员和项目组成员）的我的任务的操作权限进集合
		if (operationRoleSet.size() == 0) {
			operationRoleSet.add("1");
			operationRoleSet.add("2");
		}
		return operationRoleSet;
	}
	
	/**
	 * 构建我的任务反正的时候按用户和操作类型权限进行匹配过滤
	 * @param operationKey 操作关键字
	 * @param baseTypeSet 基本类型集合
	 * @return 用户过滤条件
	 */
	public static QFilter getMyTaskUserFilter(String operationKey, Set<String> baseTypeSet) {
		// ORs one condition per configured role. Role 1 matches bidder, 2 matches project.creator,
		// 3 matches bidder1, and 4 matches one of bidder2, bidder3 or bidder4. It returns null
		// when the set holds none of "1" to "4".
		QFilter userFilter = null;
		Set<String> userRoleSet = getMyTaskOperationRoleSet(operationKey);
		if (userRoleSet.contains("1")) {
			userFilter = buildQFilter(userFilter, new QFilter("bidder", "=", RequestContext.get().getCurrUserId()));
		}
		if (userRoleSet.contains("2")) {
			userFilter = buildQFilter(userFilter, new QFilter("project.creator", "=", RequestContext.get().getCurrUserId()));
		}
		if (userRoleSet.contains("3")) {
			userFilter = buildQFilter(userFilter, new QFilter("bidder1", "=", RequestContext.get().getCurrUserId()));
		}
		if (userRoleSet.contains("4")) {
			// For role 4, base type "4" wins over "7", and bidder4 is the fallback. For example,
			// roles {"1","4"} with base types {"4","7"} give bidder = user OR bidder2 = user.
			if (baseTypeSet.contains("4")) {
				userFilter = buildQFilter(userFilter, new QFilter("bidder2", "=", RequestContext.get().getCurrUserId()));
			} else if (baseTypeSet.contains("7")) {
				userFilter = buildQFilter(userFilter, new QFilter("bidder3", "=", RequestContext.get().getCurrUserId()));
			} else {
				userFilter = buildQFilter(userFilter, new QFilter("bidder4", "=", RequestContext.get().getCurrUserId()));			
			}
		}
		return userFilter;
	}

	/**
	 * 构建QFilter
	 * @param userFilter 源过滤对象
	 * @param qfilter 当前过滤对象
	 * @return 合并后权限对象
	 */
	private static QFilter buildQFilter(QFilter userFilter, QFilter qfilter) {
		// Extends the existing filter in place with or(). The first call just adopts qfilter, so
		// the accumulated filter object is also what gets returned.
		if (userFilter != null) {
			userFilter.or(qfilter);
		} else {
			userFilter = qfilter;
		}
		return userFilter;
	}
	
	/**
	 *  获得角色与用户的映射关系
	 * @param projectId 项目
	 * @return key-角色编码；value-用户Id
	 */
	public static Map<String, Long> getBizRoleUserMap(long projectId) {
		// This initial map is replaced by the collector result below.
		Map<String, Long> bizRoleUserMap = new HashMap<>(8);
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("bizrole", "!=", 0L);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify", "bizrole.number,bidder.id", qfilter.toArray());
		
		// Groups tasks of the project that have a business role by role number, keeping the bidder
		// of the first row in each group. Later rows with the same role are ignored.
		bizRoleUserMap = rows.stream().collect(Collectors.groupingBy(e -> e.getString("bizrole.number"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getLong("bidder.id"))));
		return bizRoleUserMap;
	}
	
	/**
	 * 根据‘角色与用户’的映射，匹配我的任务的相关用户字段
	 * @param bizRoleUserMap
	 * @param mytaskObj
	 */
	public static void setBizRoleUserValue(Map<String, Long> bizRoleUserMap, DynamicObject mytaskObj) {
		// Maps the role codes to bidder1 to bidder5. A role missing from the map sets its field to
		// null, which clears any earlier value.
		mytaskObj.set("bidder1", bizRoleUserMap.get("SYS001"));
		mytaskObj.set("bidder2", bizRoleUserMap.get("SYS019"));
		mytaskObj.set("bidder3", bizRoleUserMap.get("SYS020"));
		mytaskObj.set("bidder4", bizRoleUserMap.get("SYS017"));
		mytaskObj.set("bidder5", bizRoleUserMap.get("SYS014"));
	}
	
	/**
	 * 设置我的任务业务角色用户信息
	 * @param projectId 项目Id
	 * @param row 分录行
	 */
	public static void setBizRoleUser(long projectId, DynamicObject row) {
		// Wraps the single row in a new collection so the batch method below can be reused.
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.add(row);
		setBizRoleUsers(projectId, rows);
	}
	

	/**
	 * 设置我的任务业务角色用户信息
	 * @param projectId 项目Id
	 * @param rows 分录行
	 */
	public static void setBizRoleUsers(long projectId, DynamicObjectCollection rows) {
		// An empty row collection returns before any database query is made.
		if (rows.size() == 0) {
			return;
		}
		Map<String, Long> bizRoleUserMap = SrcMyTaskFacade.getBizRoleUserMap(projectId);
		
		// Roles carried by the rows themselves override the stored ones through putAll. Rows
		// without a role number add nothing here but still get their fields set below.
		Map<String, Long> bizRoleUserMap2 = rows.stream().filter(e -> {return !Objects.isNull(e.getString("bizrole.number"));}).collect(Collectors.groupingBy(e -> e.getString("bizrole.number"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getLong("bidder.id"))));
		bizRoleUserMap.putAll(bizRoleUserMap2);
		// If neither the database nor the rows supply any role, the rows are left untouched.
		if (bizRoleUserMap.size() == 0) {
			return;
		}
		for (DynamicObject row : rows) {
			SrcMyTaskFacade.setBizRoleUserValue(bizRoleUserMap, row);
		}
	}
	
	/**
	 * 在context中获得我的任务对象和基本类型集合
	 * @param context 上下文
	 */
	public static void getMyTaskObjAndBaseTypeSet(SrcMyTaskContext context) {
		// 获取我的任务
		DynamicObject[] myTaskObjs = getMyTaskByHandleIds(context.getSelectIds());
		// Only the first loaded task is used. When nothing loads, the context keeps its previous
		// task object and base type set.
		if (myTaskObjs.length == 0)
			return;
		DynamicObject myTaskObj = myTaskObjs[0];
		context.setMyTaskObj(myTaskObj);
		context.setBaseTypeSet(SrcMyTaskFacade.getBaseTypeSet(myTaskObj));
	}

	/**
	 *  获取选择我的任务对象
	 * @param view
	 * @return
	 */
	public static DynamicObject[] getSelectMytaskObjs(IFormView view) {
		// Takes the primary keys selected in the list view and returns null when nothing is
		// selected.
		Set<Long> idSet = ListSelectUtils.getListSelectPrimaryKeys(view);
		if (null == idSet || idSet.size() == 0)
			return null;
		// 获取我的任务
		QFilter qfilter = new QFilter("id", "in", idSet);
		String selectFields = DynamicObjectUtil.getSelectfields("src_memberclarify", false);
		return BusinessDataServiceHelper.load("src_memberclarify", selectFields, qfilter.toArray());
	}
	
	/**
	 * 获取选择我的任务的业务类型集合
	 * @param myTaskObjs 我的任务对象
	 * @return
	 */
	public static Set<String> getSelectBizTypeSet(DynamicObject[] myTaskObjs) {
		if (null == myTaskObjs || myTaskObjs.length == 0) {
			return null;
		}
		DynamicObjectCollection bizTypeObjs = new DynamicObjectCollection();
		for (DynamicObject myTaskObj : myTaskObjs) {
			// Collects the biz types of all selected tasks into one collection before
			// deduplicating.
			bizTypeObjs.addAll(myTaskObj.getDynamicObjectCollection("biztype"));
		}
		// Returns null for no tasks or no biz types, where getBaseTypeSet would return an empty
		// set instead.
		if (bizTypeObjs.size() == 0) {
			return null;			
		}
		// Deduplicates biz types by fbasedataid.id, keeping the first of each, before mapping them
		// to base types.
		Map<Long, DynamicObject>  bizTypeObjsMap = bizTypeObjs.stream().collect(Collectors.groupingBy(e -> e.getLong("fbasedataid.id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		return getBaseTypeSet(bizTypeObjsMap);
	}
	
	/**
	 * 获取选中的我的任务对象对应的项目Id集合
	 * @param mytaskObjs 我的任务对象
	 * @return
	 */
	public static Set<Long> getSelectProjectIds(DynamicObject[] mytaskObjs) {
		if (null == mytaskObjs || mytaskObjs.length == 0) {
			return null;
		}
		// Returns the distinct project ids of the selected tasks, or null when the input is null
		// or empty.
		return Arrays.asList(mytaskObjs).stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
	}
	
}

/*
 * When tasks are entrusted to another user, rewrites the bidder on the project's bid-opening and
 * encryption detail rows. Project, business role and current bidder come from the first task, and
 * the context's user id is the new bidder. The scheme's role maps for opening and encryption are
 * filled first. Each map then feeds three addUserKeyToMap calls with keys "1" to "3", and the
 * result updates pds_bidopendetail or pds_encryptdetail.
 */
package kd.scm.pds.common.mytask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.opencontrol.PdsOpenControlUtils;

public class SrcMyTaskEntrustHandler2 implements ISrcMyTaskEntrustHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 处理
	 */
	@Override
	public void process(SrcMyTaskContext context) {

		// 获取 待办任务
		DynamicObject[] myTaskObjs = SrcMyTaskFacade.getMyTaskByHandleIds(context.getHandleIds());

		// 判断 待办任务 权限获取策略
		if ("3".equals(myTaskObjs[0].getString("type"))) {
			// Tasks of type "3" need no bidder rewrite. Because index 0 is read, an empty task
			// array throws here.
			return;
		}

		// Only the first task's values are read, so they stand for the whole batch of handle ids.
		long projectId = myTaskObjs[0].getLong("project.id");
		long bizroleId = myTaskObjs[0].getLong("bizrole.id");
		long bidderId = myTaskObjs[0].getLong("bidder.id");
		long newBidderId = context.getUserId();

		// 查询 方案 角色信息(需开标/需加密)
		Map<String, Set<Long>> openRoleMap = new HashMap<>();
		Map<String, Set<Long>> encryptRoleMap = new HashMap<>();
		// Both maps start empty and are filled by this call, so their sizes below reflect the
		// scheme's configuration.
		PdsOpenControlUtils.getSchemeRoleMap(projectId, openRoleMap, encryptRoleMap);
		// 未配置权限，不需要处理
		if (openRoleMap.size() == 0 && encryptRoleMap.size() == 0) {
			// A scheme with neither opening nor encryption roles leaves both detail tables
			// untouched.
			return;
		}

		// 处理需开标信息
		Map<String, Map<Long, Long>> openRoleUserMap = new HashMap<>();
		PdsOpenControlUtils.addUserKeyToMap("1", bizroleId, bidderId, newBidderId, openRoleMap, openRoleUserMap);
		PdsOpenControlUtils.addUserKeyToMap("2", bizroleId, bidderId, newBidderId, openRoleMap, openRoleUserMap);
		PdsOpenControlUtils.addUserKeyToMap("3", bizroleId, bidderId, newBidderId, openRoleMap, openRoleUserMap);
		// The update runs only if at least one mapping was added, which avoids an empty write.
		if (openRoleUserMap.size() > 0) {
			PdsOpenControlUtils.updateBidder(projectId, openRoleUserMap, "pds_bidopendetail");
		}

		// 加密信息
		Map<String, Map<Long, Long>> encryptRoleUserMap = new HashMap<>();
		PdsOpenControlUtils.addUserKeyToMap("1", bizroleId, bidderId, newBidderId, encryptRoleMap, encryptRoleUserMap);
		PdsOpenControlUtils.addUserKeyToMap("2", bizroleId, bidderId, newBidderId, encryptRoleMap, encryptRoleUserMap);
		PdsOpenControlUtils.addUserKeyToMap("3", bizroleId, bidderId, newBidderId, encryptRoleMap, encryptRoleUserMap);
		// Encryption mappings go to their own table, independently of whether opening rows were
		// updated.
		if (encryptRoleUserMap.size() > 0) {
			PdsOpenControlUtils.updateBidder(projectId, encryptRoleUserMap, "pds_encryptdetail");
		}

	}
}

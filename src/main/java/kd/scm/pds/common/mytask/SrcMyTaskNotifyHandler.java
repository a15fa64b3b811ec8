/*
 * Sends one notification per project and user pair for the tasks in the context's handle ids,
 * running the "notify" operation on src_memberclarify in one batch. It then stores a message with
 * the count of notified tasks in the context.
 */
package kd.scm.pds.common.mytask;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class SrcMyTaskNotifyHandler implements ISrcMyTaskNotifyHandler{

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcMyTaskContext context) {
		DynamicObject[] rows = SrcMyTaskFacade.getMyTaskByHandleIds(context.getHandleIds());

		// 每个项目与用户的组合只取一条任务
		Map<String, DynamicObject> map = Arrays.asList(rows).stream().collect(Collectors.groupingBy(e -> (e
				.getString("project.id") + '_' + e.getString("bidder.id")), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		// Copies the deduplicated tasks into an array, in the map's iteration order.
		int index = 0;
		DynamicObject[] myTaskObjs = new DynamicObject[map.size()];
		for (Map.Entry<String, DynamicObject> entry : map.entrySet()) {
			myTaskObjs[index++] = entry.getValue();
		}
		// 调用批量通知的操作

        OperateOption option = OperateOption.create();
        // Both variables are passed as string values through the operation option.
        option.setVariableValue("isStrict", "false");
        option.setVariableValue("ishasright", String.valueOf(true));
        
		OperationServiceHelper.executeOperate("notify", "src_memberclarify", myTaskObjs, option);
		// The count is the deduplicated total, not the number of handle ids. For example, 5 tasks
		// across 2 project and user pairs report 2.
		String message = String.format(ResManager.loadKDString("任务通知成功，共处理%1$s个任务。", "SrcMyTaskNotifyHandler_0", "scm-pds-common", new Object[0]), myTaskObjs.length);
		context.setHandleMessage(message);
	}
}

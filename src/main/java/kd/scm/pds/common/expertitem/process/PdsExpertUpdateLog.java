/*
 * Snapshots expert rows into src_expertupdatelog records when the operation key is "audit". For
 * any other key, it copies each expert's newest log record back onto the rows held in the context.
 * Both directions copy by the log entity's property list and skip "expert", the field that links a
 * log record to its expert. Recording saves the new logs in one batch. Recovery only changes the
 * row objects in the context and saves nothing here.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsExpertUpdateLog implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// Every key other than "audit" is treated as a reversal and takes the recovery path.
		if(context.getOperationKey().equals("audit")){
			//复制记录日志
			this.recordLog(context);
		}else{
			//撤销恢复日志
			this.recoveryLog(context);
		}
	}

	/**
	 * 记录日志
	 * @param context
	 */
	public void recordLog(ExtPluginContext context){
		List<DynamicObject> logObjs=new ArrayList<>(context.getRows().length);
		List<String> properties=null;
		Set<String> excludedFields=new HashSet<>();
		excludedFields.add("expert");
		for(DynamicObject expertObj:context.getRows()){
			DynamicObject logObj= BusinessDataServiceHelper.newDynamicObject("src_expertupdatelog");
			// The property list is read once, from the first new log object, and reused for the
			// rest because every log object has the same entity type.
			if(null==properties){
				properties=DynamicObjectUtil.getDynamicAllProperties(logObj);
			}
			logObj.set("expert",expertObj.getPkValue());
			// "expert" is excluded from the copy because it was just set from the expert's primary
			// key, and copying would overwrite that link.
			PdsCommonUtils.copyDynamicObjectValue(expertObj,logObj,properties,excludedFields,-1);
			logObjs.add(logObj);
		}
		PdsCommonUtils.saveDynamicObjects(logObjs);
	}


	/**
	 * 撤销日志
	 * @param context
	 */
	public void recoveryLog(ExtPluginContext context){
		Set<Long> expertIds=Arrays.asList(context.getRows()).stream().map(e->e.getLong("id")).collect(Collectors.toSet());
		QFilter qfilters=new QFilter("expert","in",expertIds);
		String selectFields= DynamicObjectUtil.getSelectfields("src_expertupdatelog",false);
		// Sorting by expert and then by evaluatedate descending puts each expert's newest log
		// first.
		DynamicObject[] logRows=BusinessDataServiceHelper.load("src_expertupdatelog",selectFields,qfilters.toArray(),"expert,evaluatedate desc");
		if(null==logRows||logRows.length==0)
			return;
		// groupingBy keeps load order within each group, so get(0) is the newest log. For example,
		// if expert 10 has a later and an earlier log, the later one is kept.
		Map<Long,DynamicObject> logMap=Arrays.asList(logRows).stream().collect(
				Collectors.groupingBy(e-> e.getLong("expert.id"), Collectors.collectingAndThen(Collectors.toList(),value-> {return value.get(0);}))
		);
		// The property names come from the log entity, and the copy runs from log to expert using
		// those names.
		List<String> properties=DynamicObjectUtil.getDynamicAllProperties(logRows[0]);
		Set<String> excludedFields=new HashSet<>();
		excludedFields.add("expert");
		for(DynamicObject expertObj:context.getRows()){
			DynamicObject logObj= logMap.get(expertObj.getLong("id"));
			// Experts with no log record keep their current values.
			if(null!=logObj){
				PdsCommonUtils.copyDynamicObjectValue(logObj,expertObj,properties,excludedFields,-1);
			}
		}
	}
}

/*
 * Wraps the BOTP push service to turn source bills into target bills. Two standalone pushBill
 * overloads each build their own PushArgs. One saves the targets and reports through a result map;
 * the other hands them to a caller-supplied handler and throws on failure. The context methods
 * share state through an ExtPluginContext and run in order: initPushArgs (which reaches
 * getConvertRule through createPushArgs), then doConvertService to fill the target objects, then
 * saveTargetObjs to persist them. Failures on the context path are recorded with setSucced(false)
 * and setMessage rather than thrown.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.botpinterface.IHandleAfterPushBill;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * BOTP推/下单调用单据服务helper
 * @ClassName:       PdsBOTPUtils
 */
public class PdsBOTPUtils {
    
    private static Log log = LogFactory.getLog("BOTPUtil");
    
    /**
     * 下单配置
     * 
     * @param sourceBill 源单标识
     * @param targetBill 目标单标识
     * @param sourceObj  源单数据包
     * @return
     */
    public static Map<String, Object> pushBill(String sourceBill, String targetBill,
    		DynamicObject sourceObj, Map<String, Object> defaultValue) {
        // The map starts in the success state with billid 0 and an empty message; failure branches
        // overwrite succed and message, and billid changes only after a successful save.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", true);
        // 返回单据ID
        resultMap.put("billid", 0);
        // 返回失败提示
        resultMap.put("message", "");
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(sourceBill);
        pushArgs.setTargetEntityNumber(targetBill);
        pushArgs.setBuildConvReport(true);
        List<ListSelectedRow> selectedRowList = new ArrayList<ListSelectedRow>();
        // One selected row carrying only the source primary key selects the whole bill, not chosen
        // entry rows.
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(sourceObj.getPkValue());
        selectedRowList.add(row);
        pushArgs.setSelectedRows(selectedRowList);
        ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(targetBill);
        IRefrencedataProvider refDataProvider = BusinessDataServiceHelper::loadRefence;
        if (result.isSuccess()) {
            // Only the first generated target bill gets isallowoperate cleared and the
            // defaultValue fields; any further bills are saved as the push produced them, and an
            // empty target list makes get(0) throw.
            List<DynamicObject> targetData = result.loadTargetDataObjects(refDataProvider, mainType);
            // 目标单据设为不允许操作
            targetData.get(0).set("isallowoperate", 0);
            // 修改目标单据业务字段
            if (defaultValue != null) {
                // Each key is used as a target field name, and its value overwrites what the
                // conversion produced.
                for (Map.Entry<String, Object> map : defaultValue.entrySet()) {
                    targetData.get(0).set(map.getKey(), map.getValue());
                }
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue("isStrict", "false");
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult saveResult = SaveServiceHelper.saveOperate(targetBill,
                    targetData.toArray(new DynamicObject[0]), option);
            // The id comes from the first target bill, so a push yielding several bills still
            // reports one id.
            if (saveResult.isSuccess()) {
                // 返回目标单据ID
                resultMap.put("billid", targetData.get(0).getLong("id"));
            } else {
                resultMap.put("succed", false);
                // 返回失败提示
                StringBuilder errMsg = new StringBuilder();
                // Every error or validation message is appended with a tab after it, so messages A
                // and B become A, tab, B, tab.
                for (int i = 0; i < saveResult.getAllErrorOrValidateInfo().size(); i++) {
                    errMsg.append(saveResult.getAllErrorOrValidateInfo().get(i).getMessage()).append('\t');
                }
                resultMap.put("message", errMsg);
            }
        } else {
            // A failed push never reaches the save; the push result's own message is returned.
            resultMap.put("succed", false);
            // 返回失败提示
            resultMap.put("message", result.getMessage());
        }
        return resultMap;
    }

    /**
     * 下单方法
     *
     * @param srcEntityKey           源单据实体标识
     * @param targetEntityKey        目标单据实体标识
     * @param id                     源单据的id
     * @param entryIds               按单据体id下推
     * @param targetEntryEntityKey   所选行的单据体标识
     * @param handleAfterPushBill    下推后处理
     */
    public static void pushBill(String srcEntityKey, String targetEntityKey, Object id, List<Object> entryIds, String targetEntryEntityKey, IHandleAfterPushBill handleAfterPushBill) {
        // Unlike the other overload, no conversion report is built, entry rows rather than whole
        // bills are selected, and nothing is saved here; the generated bills go only to
        // handleAfterPushBill.
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntityKey);
        pushArgs.setTargetEntityNumber(targetEntityKey);
        pushArgs.setBuildConvReport(false);
        List<ListSelectedRow> selectedRowList = new ArrayList<>(entryIds.size());
        // Each entry id becomes one selected row on the same source bill id, tagged with
        // targetEntryEntityKey.
        for (Object entryId : entryIds) {
            ListSelectedRow row = new ListSelectedRow(id);
            row.setEntryEntityKey(targetEntryEntityKey);
            row.setEntryPrimaryKeyValue(entryId);
            selectedRowList.add(row);
        }
        pushArgs.setSelectedRows(selectedRowList);
        ConvertOperationResult result;
        try{
            // A thrown push error is logged with both entity keys and rethrown as KDException
            // carrying the original message, so execution never continues with an unset result.
            result = ConvertServiceHelper.push(pushArgs);
        }catch (Exception e){
            log.error(srcEntityKey + "下推" + targetEntityKey + "失败原因：" + e.getMessage());
            throw new KDException(new ErrorCode("push error", ResManager.loadKDString("下推发生了错误，请联系管理员。", "PdsBOTPUtils_0", "scm-pds-common", new Object[0])),new Object[]{e.getMessage()});
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(targetEntityKey);
        // An unsuccessful result is logged with the keys, id and entry ids and raised as
        // KDBizException; only a successful push reaches the handler.
        if (result.isSuccess()) {
            List<DynamicObject> targetData = result.loadTargetDataObjects((objects, iDataEntityType) -> BusinessDataServiceHelper.loadRefence(objects, iDataEntityType), mainType);
            //调用下推后处理
            handleAfterPushBill.process(targetData);
        } else {
            log.error("@@下推发生了异常，异常原因：" + result.getMessage() + srcEntityKey + "-" + targetEntityKey + "-" + id + "-" + entryIds);
            throw new KDBizException(new ErrorCode("push error", ResManager.loadKDString("下推发生了错误，请联系管理员。", "PdsBOTPUtils_0", "scm-pds-common", new Object[0])),new Object[]{result.getMessage()});
        }
    }
    
    protected static final String[] SET_VALUES = {
			"creator", 
			"createtime", 
			"billno", 
			"billdate",
			"billstatus", 
			"bizstatus", 
			"tieredtype" };
	
	protected static final Set<String> EXCLUDED_SET = new HashSet<>(Arrays.asList(SET_VALUES));
    
    /**
     * 创建PushArgs对象
     * 
     * @param context
     */
    public static void createPushArgs(ExtPluginContext context) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(context.getSourceBill());
        pushArgs.setTargetEntityNumber(context.getTargetBill());
        pushArgs.setBuildConvReport(true);
    	// getConvertRule must run before the rule id is read because it fills the context rules
    	// when none are set; the first rule is used, and with no rule the id stays null.
    	getConvertRule(context);
        pushArgs.setRuleId(context.getRules() == null || context.getRules().isEmpty() ? null : context.getRules().get(0).getId());
        context.setPushArgs(pushArgs);
    }
    
    /**
     * 初始化PushArgs对象
     * 
     * @param context
     */
    public static void initPushArgs(ExtPluginContext context) {
    	createPushArgs(context);
    	PushArgs pushArgs = context.getPushArgs();
    	List<DynamicObject> sourceObjs = context.getSourceObjs();
    	List<ListSelectedRow> selectedRowList = new ArrayList<ListSelectedRow>(sourceObjs.size());
    	// Each source object becomes one whole-bill selected row keyed by its primary key, in list
    	// order.
    	for (DynamicObject sourceObj : sourceObjs){
    		ListSelectedRow row = new ListSelectedRow(1); 
    		row.setPrimaryKeyValue(sourceObj.getPkValue());
    		selectedRowList.add(row);
    	}
    	pushArgs.setSelectedRows(selectedRowList);
    	context.setPushArgs(pushArgs);
    }
    
    /**
     * 获取转换规则
     * 
     * @param context
     */
    public static void getConvertRule(ExtPluginContext context) {
    	// Rules already on the context are kept, so a caller can preset a rule list and skip the
    	// metadata lookup.
    	if (context.getRules() != null && context.getRules().size() != 0) {
        	return ;
        }
    	List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(context.getSourceBill(), context.getTargetBill());
		if (rules != null && rules.size() > 0) {
			context.setRules(rules);
		} else {
			// Finding no rule only sets the message; this method leaves succed untouched, and
			// createPushArgs still goes on with a null rule id.
			String message = ResManager.loadKDString("没有配置BOTP转换规则，请先配置。", "PdsBOTPUtils_1", "scm-pds-common", new Object[0]);
			context.setMessage(message);
		}
    }
    
    /**
     * 推/下单服务
     * 
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void doConvertService(ExtPluginContext context) {
    	// Expects PushArgs already placed on the context by initPushArgs or createPushArgs; on
    	// success the loaded target bills are stored for saveTargetObjs.
    	ConvertOperationResult result = ConvertServiceHelper.push(context.getPushArgs());
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(context.getTargetBill());
        IRefrencedataProvider refDataProvider = BusinessDataServiceHelper::loadRefence;
        if (result.isSuccess()) {
        	context.setTargetObjs(result.loadTargetDataObjects(refDataProvider, mainType));
        } else {
        	context.setSucced(false);
        	// Without per-bill reports the overall push message is used; otherwise setMessage is
        	// called once per report with its fail message, in report order.
        	if(CollectionUtils.isEmpty(result.getBillReports()) ){
    			context.setMessage(result.getMessage());
    		}else{
    			for(int i = 0; i < result.getBillReports().size();i++){
    				context.setMessage(result.getBillReports().get(i).getFailMessage());
    			}
    		}
        }
    }
    
    /**
     * 保存目标单据
     * 
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void saveTargetObjs(ExtPluginContext context) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", "false");
        option.setVariableValue("ishasright", String.valueOf(true));
        // Saves the context's target list, so it must run after a successful doConvertService; a
        // successful save leaves the context unchanged.
        OperationResult saveResult = SaveServiceHelper.saveOperate(context.getTargetBill(), context.getTargetObjs().toArray(new DynamicObject[0]), option);
        if (!saveResult.isSuccess()) {
            context.setSucced(false);
            // 返回失败提示
            StringBuilder errMsg = new StringBuilder();
            for (int i = 0; i < saveResult.getAllErrorOrValidateInfo().size(); i++) {
                errMsg.append(saveResult.getAllErrorOrValidateInfo().get(i).getMessage()).append('\t');
            }
            context.setMessage(errMsg);
        }
    }
	
    /**
     * 从目标单取得上游单据明细id集合
     * @param targetObj
     * @return
     */
	public static Set<Long> getSrcEntryIdsByBotpLink(DynamicObject targetObj) {
		// Collects the billhead_lk_sbillid value of each billhead_lk link row; the set drops
		// repeats when several link rows hold the same value.
		DynamicObjectCollection rows = targetObj.getDynamicObjectCollection("billhead_lk");
		return rows.stream().map(e->e.getLong("billhead_lk_sbillid")).collect(Collectors.toSet());
	}
}

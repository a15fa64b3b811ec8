/*
 * Contract for pluggable handlers that process a supplier's enrollment on a shared
 * PdsEnrollContext; the default helper marks the context as failed, logs the message with the
 * handler's class name and rethrows any exception.
 */
package kd.scm.pds.common.enroll;

import kd.bos.exception.KDBizException;
import kd.bos.logging.BizLog;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * <p>投标处理接口
 *
 */
public interface IPdsEnrollHandler extends IExtendPlugin {

	void process(PdsEnrollContext enrollContext);



	/**
	 * 记录报名处理，出错的参与报名异常信息
	 * <p>报名处理，出错的参与报名异常信息，
	 * <p>有异常时同时抛出业务异常，并取出堆栈异常信息
	 * 
	 * @param context
	 * @param e
	 * @param message
	 */
	default void logErrorMessage(PdsEnrollContext context, Exception e, String message) {
		context.setSucced(false);
		String errorMsg = (null != e) ? e.getMessage() : message;
		context.setMessage(errorMsg);
		BizLog.log(
				PdsCommonUtils.buildString("supplier enroll", "--", errorMsg, "--", this.getClass().getName()));
		if (null != e) {
			throw new KDBizException(ExceptionUtil.getStackTrace(e));
		}
	}
}

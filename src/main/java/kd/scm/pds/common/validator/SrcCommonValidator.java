package kd.scm.pds.common.validator;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 通用校验器
 *
 * Added to every operation that runs PdsOperationServiceOp. For each bill of the operation it runs
 * the validators configured in pds_validatorconfig for the entity and operation key; their
 * messages become one error on that bill, which stops the operation for it.
 */
public class SrcCommonValidator extends AbstractValidator {

	@Override
	public void validate() {
		String entityKey = this.getEntityKey();
		String operateKey = this.getOperateKey();
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			String message = SrcCommonValidatorHelper.validate(dataEntity.getDataEntity(), entityKey, operateKey,
					this.getOption(), null);
			// null means no validator is configured; "" means all passed.
			if (null != message && message.length() > 0) {
				this.addErrorMessage(dataEntity, message);
			}
		}
	}
}

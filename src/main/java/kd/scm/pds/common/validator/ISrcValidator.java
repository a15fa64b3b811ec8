/*
 * Defines the serializable contract every validation plugin implements: validate reads the bill
 * and reports its outcome back into the same SrcValidatorData object.
 */
package kd.scm.pds.common.validator;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public interface ISrcValidator extends Serializable{
	
	default Set<String> getOnPreparePropertys(){ 
        return Collections.emptySet();
    }

	void validate(SrcValidatorData varidatorData);
	
	/**
	 * Marks the passed data object as failed with the message and returns that same object, not a
	 * copy.
	 */
	default SrcValidatorData getUnSuccedResult(SrcValidatorData srcValidatorData,String message){
		srcValidatorData.setSucced(false);
		srcValidatorData.setMessage(message);
		return srcValidatorData;
	}
}

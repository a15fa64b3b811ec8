// Stand-in for the platform (kd.bos): the result of a BOTP push (the converted, unsaved target bills).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {

    private boolean success;
    private String message;
    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final List<DynamicObject> targetObjects = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Reports of the source bills that could not be converted (built when the args ask for them). */
    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    public List<DynamicObject> getTargetObjects() {
        return targetObjects;
    }

    /** The converted target bills, after the provider has filled their referenced data. */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType targetType) {
        List<DynamicObject> objs = new ArrayList<>(targetObjects);
        if (provider != null && !objs.isEmpty()) {
            provider.fillReferenceData(objs.toArray(), targetType);
        }
        return objs;
    }
}

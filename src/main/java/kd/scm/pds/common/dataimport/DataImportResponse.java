/*
 * Holds the result of importing one resource line, adding two things to the base response: the ref
 * flag copied from the line's header and an optional imported object.
 */
package kd.scm.pds.common.dataimport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.enums.ImportStatus;

public class DataImportResponse extends ImportResponse {

    private DynamicObject importObj;

    private boolean isRef = false;

    /**
     * Used before any header is parsed, so entity name, title and number are set to empty strings
     * instead of left null; id stays null.
     */
    public DataImportResponse(ImportStatus status) {
        super(status);
        this.setEntityName("");
        this.setEntityTitle("");
        this.setNumber("");
    }

    public DataImportResponse(PdsDtsSymbol pdsDtsSymbol) {
        super(pdsDtsSymbol);
        // The flag is kept so saveObject can pass it on to the handler's beforeSave.
        this.isRef = pdsDtsSymbol.isRef();
    }

    public DataImportResponse(Throwable err, PdsDtsSymbol pdsDtsSymbol) {
        super(err, pdsDtsSymbol);
        this.isRef = pdsDtsSymbol.isRef();
    }

    public DataImportResponse(ImportStatus status, PdsDtsSymbol pdsDtsSymbol) {
        super(status, pdsDtsSymbol);
        this.isRef = pdsDtsSymbol.isRef();
    }

    public boolean isRef() {
        return isRef;
    }

    public DynamicObject getImportObj() {
        return importObj;
    }

    public void setImportObj(DynamicObject importObj) {
        this.importObj = importObj;
    }
}

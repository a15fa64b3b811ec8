/*
 * Represents the header of one resource line: the JSON object before SPLIT_TAG that names the
 * record's entity, title, id and number, its ref flag and an optional import mode. toJson writes
 * the header and the JSON constructor reads it back, the form DataImportService parses. toJson
 * omits importMode, so a round trip through toJson and the JSON constructor leaves importMode
 * null.
 */
package kd.scm.pds.common.dataimport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.util.JSONUtils;
import kd.scm.pds.common.enums.ImportMode;

/**
 * <p>PDS资源文件标记头</p>
 */
public class PdsDtsSymbol {
    
    /**
     * Separates the header JSON from the record data on each line.
     */
    public static final String SPLIT_TAG = "@PDS@";
    
    private Object id;
    private String number;
    private String entityName;
    private String entityTitle;
    private boolean isRef;
    private ImportMode importMode;
    
    public PdsDtsSymbol(String json) {
        try {
            // An IOException from parsing is rethrown as KDBizException; other failures propagate
            // unchanged.
            Map<String, Object> prefixMap = (Map<String, Object>) JSONUtils.cast(json, Map.class);
            // String.valueOf turns a missing key into the text "null", not null.
            this.entityName = String.valueOf(prefixMap.get("entityName"));
            this.entityTitle = String.valueOf(prefixMap.get("entityTitle"));
            // The id keeps whatever type the JSON gave it and is used as is in the existence
            // query.
            this.id = prefixMap.get("id");
            this.number = String.valueOf(prefixMap.get("number"));
            // Unboxing needs the key: a missing "isRef" throws NullPointerException and a
            // non-boolean throws ClassCastException, neither caught here.
            this.isRef = (Boolean) prefixMap.get("isRef");
            Object mode = prefixMap.get("importMode");
            // valueOf needs the exact constant name; any other text throws
            // IllegalArgumentException.
            this.importMode = null == mode ? null : ImportMode.valueOf(String.valueOf(mode));
        } catch (IOException e) {
            throw new KDBizException("cast exception:" + e.getMessage());
        }
    }
    
    /**
     * importMode stays null here, so the header IGNORED path in innerSaveObject applies only after
     * setImportMode.
     */
    public PdsDtsSymbol(Object id, String number, String entityName, String entityTitle, boolean isRef) {
        this.entityName = entityName;
        this.entityTitle = entityTitle;
        this.id = id;
        this.number = number;
        this.isRef = isRef;
    }
    
    public String toJson() {
        Map<String, Object> prefixMap = new LinkedHashMap<>();
        prefixMap.put("entityName", this.entityName);
        prefixMap.put("entityTitle", this.entityTitle);
        prefixMap.put("id", this.id);
        prefixMap.put("number", this.number);
        // importMode is not written, so it cannot survive serialization.
        prefixMap.put("isRef", isRef);
        try {
            return JSONUtils.toString(prefixMap);
        } catch (IOException e) {
            throw new KDBizException("toString exception:" + e.getMessage());
        }
    }
    
    /**
     * From the header's "importMode" (OVERWRITE or IGNORED), else null unless set through the setter.
     */
    public ImportMode getImportMode() {
        return importMode;
    }
    
    public void setImportMode(ImportMode importMode) {
        this.importMode = importMode;
    }
    
    public Object getId() {
        return id;
    }
    
    public String getNumber() {
        return number;
    }
    
    public String getEntityName() {
        return entityName;
    }
    
    public String getEntityTitle() {
        return entityTitle;
    }
    
    /**
     * get isRef
     *
     * @return
     */
    public boolean isRef() {
        return isRef;
    }
    
}

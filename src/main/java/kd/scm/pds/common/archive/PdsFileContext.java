package kd.scm.pds.common.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 归档文件上下文
 */
public class PdsFileContext {

    private DynamicObject billObj;

    /**
     * The pds_filescheme row whose file objects are gathered.
     */
    private long fileSchemeId;

    /**
     * Gathered files as attachment maps (uid, name, url, ...). Starts empty so handlers can add.
     */
    private List<Map<String, Object>> attachments = new ArrayList<>(16);

    /**
     * Archive path, set by the IPdsFileArchive handlers (tenant/account/app/entity/billId).
     */
    private String path;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public long getFileSchemeId() {
        return fileSchemeId;
    }

    public void setFileSchemeId(long fileSchemeId) {
        this.fileSchemeId = fileSchemeId;
    }

    public List<Map<String, Object>> getAttachments() {
        return attachments;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

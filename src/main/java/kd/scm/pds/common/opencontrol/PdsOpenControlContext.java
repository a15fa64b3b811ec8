package kd.scm.pds.common.opencontrol;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 开标控制上下文
 * <p>
 * The project id and the entity id come from ExtPluginContext, so the context can also be passed
 * to the PdsOpenControlUtils methods that take an ExtPluginContext.
 */
public class PdsOpenControlContext extends ExtPluginContext {

    /**
     * Keys (package_supplier_bidder_opentype) of the pds_encryptdetail rows already present or
     * created in this run.
     */
    private Set<String> existEncryptKeys = new HashSet<>(16);

    /**
     * The same for pds_supencryptdetail.
     */
    private Set<String> existSupEncryptKeys = new HashSet<>(16);

    /**
     * The same for pds_bidopendetail.
     */
    private Set<String> existOpenKeys = new HashSet<>(16);

    /**
     * Suppliers that already have rows.
     */
    private Set<Long> existSupplierIds = new HashSet<>(16);

    /**
     * Supplier users (multi-select rows) put on new supplier encrypt rows.
     */
    private DynamicObjectCollection supplierusers = new DynamicObjectCollection();

    /**
     * Bidder or supplier id -> decrypt code of this run.
     */
    private Map<Long, String> codeMap = new HashMap<>(16);

    /**
     * Open type ("1" aptitude, "2" technical/all, "3" business) -> bid type ids.
     */
    private Map<String, Set<Long>> opentypeBidtypeMap = new HashMap<>(4);

    private String openType;

    /**
     * "2" = managed by package; blank until set.
     */
    private String manageType = "";

    private Collection<Long> openPackageIds;

    private Collection<Long> openSupplierIds;

    private boolean isOpenBySupplier;

    public Set<String> getExistEncryptKeys() {
        return existEncryptKeys;
    }

    public Set<String> getExistSupEncryptKeys() {
        return existSupEncryptKeys;
    }

    public Set<String> getExistOpenKeys() {
        return existOpenKeys;
    }

    public Set<Long> getExistSupplierIds() {
        return existSupplierIds;
    }

    public DynamicObjectCollection getSupplierusers() {
        return supplierusers;
    }

    public void setSupplierusers(DynamicObjectCollection supplierusers) {
        this.supplierusers = supplierusers;
    }

    public Map<Long, String> getCodeMap() {
        return codeMap;
    }

    public Map<String, Set<Long>> getOpentypeBidtypeMap() {
        return opentypeBidtypeMap;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getManageType() {
        return manageType;
    }

    public void setManageType(String manageType) {
        this.manageType = manageType;
    }

    public Collection<Long> getOpenPackageIds() {
        return openPackageIds;
    }

    public void setOpenPackageIds(Collection<Long> openPackageIds) {
        this.openPackageIds = openPackageIds;
    }

    public Collection<Long> getOpenSupplierIds() {
        return openSupplierIds;
    }

    public void setOpenSupplierIds(Collection<Long> openSupplierIds) {
        this.openSupplierIds = openSupplierIds;
    }

    public boolean isOpenBySupplier() {
        return isOpenBySupplier;
    }

    public void setOpenBySupplier(boolean isOpenBySupplier) {
        this.isOpenBySupplier = isOpenBySupplier;
    }
}

/*
 * Carries the parameters of one supplier-picking run in sourcing: the project, package and list
 * being sourced, the purchasing organisation, department and group, the category and province
 * scope, the estimated amounts, the supplier-attribute filter sets, and the pick scheme and tool
 * records. It is a plain mutable holder that extends ExtFilterContext. Every field is read and
 * written through a matching getter and setter with no validation or copying, so callers share the
 * same collection and record objects they pass in. Fields that are never set keep Java defaults:
 * zero for long IDs, false for primitive flags and null for objects. The one exception is
 * formalSupplierIds, which starts as an empty set.
 */
package kd.scm.pds.common.selecttool;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 * <p>寻源选供应商参数上下文</p>
 *
 */
public class SupplierContext extends ExtFilterContext{

    /**
     * 招标项目ID
     */
    private long projectId;
    /**
     * 招标包ID
     */
    private long packageId;
    /**
     * 招标清单ID
     */
    private long purlistId;

    /**
     * 需求池清单ID
     */
    private List<Long> purlistIds;
    /**
     * 集采管理类型
     */
    private String manageType;
    /**
     * 品类ID
     */
    private List<Long> categoryIds;
    /**
     * 品类名称
     */
    private List<String> categoryNames;
    /**
     * 采购组织ID
     */
    private List<Long> purorgIds;
    /**
     * 采购组织名称
     */
    private List<String> purorgNames;
    /**
     * 采购部门ID
     */
    private long purdeptId;
    /**
     * 采购部门名称
     */
    private String purdeptName;
    /**
     * 采购部门编码
     */
    private String purdeptNum;
    /**
     * 采购小组ID
     */
    private long purgroupId;
    /**
     * 采购小组名称
     */
    private String purgroupName;
    /**
     * 寻源类型ID
     */
    private long sourceTypeId;

    /**
     * 标前估算金额
     */
    private BigDecimal amount;
    /**
     * 估算金额(含税)
     */
    private BigDecimal taxamount;
    /**
     * 是否特批
     */
    private Boolean isSpecial;
    /**
     * 业务分类ID
     */
    private long bizTypeId;
    /**
     * 业务分类名称
     */
    private String bizTypeName;
    /**
     * 供应商类型
     */
    private Set<String> supplierType;
    /**
     * 审核状态
     */
    private Set<String> auditStatus;
    /**
     * 采购类型
     */
    private Set<String> purchaseType;
    /**
     * 是否卖断
     */
    private boolean isSellOff;
    /**
     * 主营范围
     */
    private Set<String> mainNatures;
    /**
     * 供应商属性
     */
    private Set<String> vendorAttributes;
    /**
     * 供货范围 (省份)
     */
    private List<Long> supplyProvinceIds;
    /**
     * 供货范围(省份)
     */
    private List<String> supplyProvinceNames;
    /**
     * 供货范围 是否全部品类
     */
    private boolean isAllCategory;
    /**
     * 供货范围 是否全部省份
     */
    private boolean isAllProvince;
    /**
     * 是否全部采购组织
     */
    private boolean isAllPurorg;
    /**
     * 排除供应商
     */
    private String excSupplier;
    /**
     * 业绩ID
     */
    private List<Long> performanceIds;
    /**
     * 业绩名称
     */
    private List<String> performanceNames;

    /**
     * 供应商状态ID
     */
    private List<Long> supplierStatusIds;
    /**
     * 供应商状态名称
     */
    private List<String> supplierStatusNames;

    /**
     * 固化供应商
     */
    private Set<Long> formalSupplierIds = new HashSet<>();

    /**
     * Extension hook whose generic type binds it to this context class; null until setExtData is
     * called.
     */
    private IPdsInitExtData<SupplierContext> extData ;

    /**
     * Base information record for the run; null until set, so readers must check it before calling
     * getters on it.
     */
    private DynamicObject baseInfoObj;
    /**
     * Query filter over purchase list rows, stored next to purlistIds; it is kept exactly as given
     * and is not merged with the ID list here.
     */
    private QFilter purlistQFilter;

    /**
     * Record of the chosen pick scheme; null until setPickSchemeObj is called.
     */
    private DynamicObject pickSchemeObj;
    /**
     * Primitive flag, so it reads false when never set, unlike the boxed isSpecial, which reads
     * null.
     */
    private boolean isAllSupplier;

    /**
     * 寻源单ID
     */
    private long billId;
    /**
     * Tool record for this run; null until setToolObj is called.
     */
    private DynamicObject toolObj;
    /**
     * 页面标识
     */
    private String compkey;


    /**
     * Defaults to false; the accessor pair drops the is-prefix in setAddSupplier, following
     * JavaBean boolean naming.
     */
    private boolean isAddSupplier;

    public boolean isAddSupplier() {
        return isAddSupplier;
    }

    public void setAddSupplier(boolean addSupplier) {
        isAddSupplier = addSupplier;
    }

    /**
     * Zero when never set, because the field is a primitive long, so zero cannot be told apart
     * from an unset bill.
     */
    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getCompkey() {
        return compkey;
    }

    public void setCompkey(String compkey) {
        this.compkey = compkey;
    }

    public DynamicObject getToolObj() {
        return toolObj;
    }

    public void setToolObj(DynamicObject toolObj) {
        this.toolObj = toolObj;
    }

    public boolean isAllSupplier() {
        return isAllSupplier;
    }

    public void setAllSupplier(boolean allSupplier) {
        isAllSupplier = allSupplier;
    }

    public DynamicObject getPickSchemeObj() {
        return pickSchemeObj;
    }

    public void setPickSchemeObj(DynamicObject pickSchemeObj) {
        this.pickSchemeObj = pickSchemeObj;
    }

    /**
     * Returns zero if the project was never set; callers that treat zero as "no project" rely on
     * that default.
     */
    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public long getPurlistId() {
        return purlistId;
    }

    public void setPurlistId(long purlistId) {
        this.purlistId = purlistId;
    }

    public String getManageType() {
        return manageType;
    }

    public void setManageType(String manageType) {
        this.manageType = manageType;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes are seen by every other
     * holder of this context; null when never set.
     */
    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Stores the caller's list reference; later changes the caller makes to that list show through
     * getCategoryIds.
     */
    public void setCategoryIds(List<Long> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public List<String> getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(List<String> categoryNames) {
        this.categoryNames = categoryNames;
    }

    public List<Long> getPurorgIds() {
        return purorgIds;
    }

    public void setPurorgIds(List<Long> purorgIds) {
        this.purorgIds = purorgIds;
    }

    public List<String> getPurorgNames() {
        return purorgNames;
    }

    public void setPurorgNames(List<String> purorgNames) {
        this.purorgNames = purorgNames;
    }

    public long getPurdeptId() {
        return purdeptId;
    }

    public void setPurdeptId(long purdeptId) {
        this.purdeptId = purdeptId;
    }

    public String getPurdeptName() {
        return purdeptName;
    }

    public void setPurdeptName(String purdeptName) {
        this.purdeptName = purdeptName;
    }

    public String getPurdeptNum() {
        return purdeptNum;
    }

    public void setPurdeptNum(String purdeptNum) {
        this.purdeptNum = purdeptNum;
    }

    public long getPurgroupId() {
        return purgroupId;
    }

    public void setPurgroupId(long purgroupId) {
        this.purgroupId = purgroupId;
    }

    public String getPurgroupName() {
        return purgroupName;
    }

    public void setPurgroupName(String purgroupName) {
        this.purgroupName = purgroupName;
    }

    public long getSourceTypeId() {
        return sourceTypeId;
    }

    public void setSourceTypeId(long sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    /**
     * Null until set; as a BigDecimal it should be compared with compareTo, because equals also
     * compares scale (for example 1.0 and 1.00 are not equal).
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxamount() {
        return taxamount;
    }

    public void setTaxamount(BigDecimal taxamount) {
        this.taxamount = taxamount;
    }

    /**
     * Returns the boxed flag, which is null when never set; unboxing it into a boolean without a
     * null check throws NullPointerException.
     */
    public Boolean getIsSpecial() {
        return isSpecial;
    }

    /**
     * Accepts null, which keeps the third "unknown" state separate from true and false.
     */
    public void setIsSpecial(Boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    public long getBizTypeId() {
        return bizTypeId;
    }

    public void setBizTypeId(long bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }

    public void setBizTypeName(String bizTypeName) {
        this.bizTypeName = bizTypeName;
    }

    /**
     * The String sets for supplier type, audit status, purchase type, main natures and vendor
     * attributes are all null until set, not empty, so callers must check for null before
     * iterating.
     */
    public Set<String> getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(Set<String> supplierType) {
        this.supplierType = supplierType;
    }

    public Set<String> getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Set<String> auditStatus) {
        this.auditStatus = auditStatus;
    }

    public Set<String> getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Set<String> purchaseType) {
        this.purchaseType = purchaseType;
    }

    public boolean isSellOff() {
        return isSellOff;
    }

    public void setSellOff(boolean sellOff) {
        isSellOff = sellOff;
    }

    public Set<String> getMainNatures() {
        return mainNatures;
    }

    public void setMainNatures(Set<String> mainNatures) {
        this.mainNatures = mainNatures;
    }

    public Set<String> getVendorAttributes() {
        return vendorAttributes;
    }

    public void setVendorAttributes(Set<String> vendorAttributes) {
        this.vendorAttributes = vendorAttributes;
    }

    public List<Long> getSupplyProvinceIds() {
        return supplyProvinceIds;
    }

    public void setSupplyProvinceIds(List<Long> supplyProvinceIds) {
        this.supplyProvinceIds = supplyProvinceIds;
    }

    public List<String> getSupplyProvinceNames() {
        return supplyProvinceNames;
    }

    public void setSupplyProvinceNames(List<String> supplyProvinceNames) {
        this.supplyProvinceNames = supplyProvinceNames;
    }

    public boolean isAllCategory() {
        return isAllCategory;
    }

    public void setAllCategory(boolean allCategory) {
        isAllCategory = allCategory;
    }

    public boolean isAllProvince() {
        return isAllProvince;
    }

    public void setAllProvince(boolean allProvince) {
        isAllProvince = allProvince;
    }

    public boolean isAllPurorg() {
        return isAllPurorg;
    }

    public void setAllPurorg(boolean allPurorg) {
        isAllPurorg = allPurorg;
    }

    /**
     * Held as a single String rather than an ID collection; it is stored and returned exactly as
     * given.
     */
    public String getExcSupplier() {
        return excSupplier;
    }

    public void setExcSupplier(String excSupplier) {
        this.excSupplier = excSupplier;
    }

    public List<Long> getPerformanceIds() {
        return performanceIds;
    }

    public void setPerformanceIds(List<Long> performanceIds) {
        this.performanceIds = performanceIds;
    }

    public List<String> getPerformanceNames() {
        return performanceNames;
    }

    public void setPerformanceNames(List<String> performanceNames) {
        this.performanceNames = performanceNames;
    }

    public List<Long> getSupplierStatusIds() {
        return supplierStatusIds;
    }

    public void setSupplierStatusIds(List<Long> supplierStatusIds) {
        this.supplierStatusIds = supplierStatusIds;
    }

    public List<String> getSupplierStatusNames() {
        return supplierStatusNames;
    }

    public void setSupplierStatusNames(List<String> supplierStatusNames) {
        this.supplierStatusNames = supplierStatusNames;
    }

    /**
     * Starts as an empty HashSet, so callers can add to it directly without setting it first;
     * after setFormalSupplierIds(null) it returns null.
     */
    public Set<Long> getFormalSupplierIds() {
        return formalSupplierIds;
    }

    /**
     * Replaces the whole set reference rather than merging into the current one, so IDs added
     * earlier through the getter are dropped.
     */
    public void setFormalSupplierIds(Set<Long> formalSupplierIds) {
        this.formalSupplierIds = formalSupplierIds;
    }

    /**
     * Null unless setExtData was called; callers must check it before calling into the hook.
     */
    public IPdsInitExtData<SupplierContext> getExtData() {
        return extData;
    }

    public void setExtData(IPdsInitExtData<SupplierContext> extData) {
        this.extData = extData;
    }

    public DynamicObject getBaseInfoObj() {
        return baseInfoObj;
    }

    public void setBaseInfoObj(DynamicObject baseInfoObj) {
        this.baseInfoObj = baseInfoObj;
    }

    /**
     * Returns the stored filter object itself; changing it through the returned reference changes
     * the filter for every holder of this context.
     */
    public QFilter getPurlistQFilter() {
        return purlistQFilter;
    }

    public void setPurlistQFilter(QFilter purlistQFilter) {
        this.purlistQFilter = purlistQFilter;
    }

    /**
     * List of purchase list IDs kept alongside the single purlistId; both are independent and
     * neither is derived from the other.
     */
    public List<Long> getPurlistIds() {
        return purlistIds;
    }

    public void setPurlistIds(List<Long> purlistIds) {
        this.purlistIds = purlistIds;
    }


}

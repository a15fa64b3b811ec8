/*
 * Fills a SupplierContext from the current form before suppliers are selected: the form's data
 * entity becomes the tool object, then each init step copies one group of conditions into the
 * context. Single values are read from the data entity, and multi-select base-data fields are read
 * from the model as row collections whose fbasedataid gives the id and name. Package and
 * procurement-list ids come from the context's custom parameter map instead of the bill. No step
 * reads a value that another step wrote.
 */
package kd.scm.pds.common.selecttool;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsInitContext implements IPdsInitContext<SupplierContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public void initContext(SupplierContext context) {
        DynamicObject billObj = context.getView().getModel().getDataEntity();
        // Storing the bill first makes the whole entity reachable through the context, besides the
        // fields copied below.
        context.setToolObj(billObj);
        //项目/计划单
        initProject(context, billObj);
        //物料类别/品类业务分类
        initCategory(context, billObj);
        //采购组织
        initPurOrg(context, billObj);
        //供应商条件
        initSupplier(context, billObj);
        //供货省份
        initSupplyProvince(context, billObj);
        //供应商状态
        initSupplierStatus(context, billObj);
        //供应商认证
        initPerformance(context, billObj);
        //其他信息
        initOtherInfo(context, billObj);
    }

    /**
     * 项目/计划单
     */
    public void initProject(SupplierContext context, DynamicObject billObj) {
        //项目Id
        context.setProjectId(billObj.getLong("project.id"));
        //标段Id
        context.setPackageId(PdsCommonUtils.object2Long(context.getParamMap().get("packageid")));
        //采购清单Id
        context.setPurlistId(PdsCommonUtils.object2Long(context.getParamMap().get("purlistid")));
        //内外部
        context.setManageType(billObj.getString("managetype"));
        //来源类型Id
        context.setSourceTypeId(billObj.getLong("sourcetype.id"));
        //上限金额
        context.setAmount(billObj.getBigDecimal("amount"));
        //特殊申请（指定供应商）
        context.setIsSpecial(billObj.getBoolean("isspecial"));
        //业务类型ID、业务类型名称
        context.setBizTypeId(billObj.getLong("biztype.id"));
        context.setBizTypeName(billObj.getString("biztype.name"));
    }

    /**
     * 物料类别/品类业务分类
     */
    public void initCategory(SupplierContext context, DynamicObject billObj) {
        // The context's purlist ids are the material ids of the rows in the purlist field, not the
        // ids of those rows; they keep row order and keep duplicates.
        List<Long> purlistIds = ((DynamicObjectCollection) context.getView().getModel().getValue("purlist")).stream().map(row -> row.getLong("fbasedataid.material.id")).collect(Collectors.toList());
        context.setPurlistIds(purlistIds);

        //物料类别
        List<Long> categoryIds = ((DynamicObjectCollection) context.getView().getModel().getValue("category")).stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
        // Ids and names are built in two passes over the same category collection, so position i
        // in both lists describes the same category.
        context.setCategoryIds(categoryIds);
        // 物料类别名称
        List<String> categorynames = ((DynamicObjectCollection) context.getView().getModel().getValue("category")).stream().map(row -> row.getString("fbasedataid.name")).collect(Collectors.toList());
        context.setCategoryNames(categorynames);

        //采购类型
        context.setPurchaseType(PdsCommonUtils.getMulComboFieldValue(context.getView().getModel(), "purchasetype"));
        //供应商准入状态
        context.setAuditStatus(PdsCommonUtils.getMulComboFieldValue(context.getView().getModel(), "auditstatus"));
        // The all-category flag is stored next to the category list, and the category ids are not
        // cleared when the flag is set.
        context.setAllCategory(billObj.getBoolean("isallcategory"));
    }

    /**
     * 采购组织
     */
    public void initPurOrg(SupplierContext context, DynamicObject billObj) {
        //采购组织
        List<Long> purorgIds = ((DynamicObjectCollection) context.getView().getModel().getValue("purorg")).stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
        context.setPurorgIds(purorgIds);
        //采购组织名称
        List<String> purorgnames = ((DynamicObjectCollection) context.getView().getModel().getValue("purorg")).stream().map(row -> row.getString("fbasedataid.name")).collect(Collectors.toList());
        context.setPurorgNames(purorgnames);
        // 采购部门
        context.setPurdeptId(billObj.getLong("purdept.id"));
        // Department and buyer are single references, read from the bill as an id, a name and, for
        // the department, a number.
        context.setPurdeptName(billObj.getString("purdept.name"));
        context.setPurdeptNum(billObj.getString("purdept.number"));
        // 采购员
        context.setPurgroupId(billObj.getLong("purgroup.id"));
        context.setPurgroupName(billObj.getString("purgroup.name"));
        // As with categories, the all-purchase-org flag is copied independently of the org id and
        // name lists.
        context.setAllPurorg(billObj.getBoolean("isallpurorg"));
    }

    /**
     * 初始化供应商条件
     */
    public void initSupplier(SupplierContext context, DynamicObject billObj) {
        // 供应商属性
        Set<String> suppliertype = PdsCommonUtils.getMulComboFieldValue(context.getView().getModel(), "suppliertype");
        // Supplier type is written only when the field has a selection, so an empty selection
        // leaves whatever value the context already held.
        if (!CollectionUtils.isEmpty(suppliertype))
            context.setSupplierType(PdsCommonUtils.getMulComboFieldValue(context.getView().getModel(), "suppliertype"));

        //供应商-企业属性
        context.setVendorAttributes(PdsCommonUtils.getMulComboFieldValue(context.getView().getModel(), "vendorattribute"));
        //是否包含无供货关系供应商
        context.setSellOff(billObj.getBoolean("isSelloff"));
        //排除供应商
        context.setExcSupplier(billObj.getString("excsupplier"));
    }

    /**
     * 供货省份
     */
    public void initSupplyProvince(SupplierContext context, DynamicObject billObj) {
        // Province ids and names follow the same paired-list pattern as categories, with
        // isallprovince copied alongside them.
        List<Long> supplyprovinceIds = ((DynamicObjectCollection) context.getView().getModel().getValue("supplyprovince")).stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
        context.setSupplyProvinceIds(supplyprovinceIds);

        List<String> supplyProvinceNames = ((DynamicObjectCollection) context.getView().getModel().getValue("supplyprovince")).stream().map(row -> row.getString("fbasedataid.name")).collect(Collectors.toList());
        context.setSupplyProvinceNames(supplyProvinceNames);
        context.setAllProvince(billObj.getBoolean("isallprovince"));
    }

    /**
     * 供应商状态
     */
    public void initSupplierStatus(SupplierContext context, DynamicObject billObj) {
        // Status and certification lists have no all-flag; a field with no rows gives empty id and
        // name lists.
        List<Long> supplierStatusIds = ((DynamicObjectCollection) context.getView().getModel().getValue("supplier_status")).stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
        context.setSupplierStatusIds(supplierStatusIds);
        List<String> supplierstatusNames = ((DynamicObjectCollection) context.getView().getModel().getValue("supplier_status")).stream().map(row -> row.getString("fbasedataid.name")).collect(Collectors.toList());
        context.setSupplierStatusNames(supplierstatusNames);
    }

    /**
     * 供应商认证
     */
    public void initPerformance(SupplierContext context, DynamicObject billObj) {
        List<Long> performanceIds = ((DynamicObjectCollection) context.getView().getModel().getValue("performance")).stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
        context.setPerformanceIds(performanceIds);
        List<String> performanceNames = ((DynamicObjectCollection) context.getView().getModel().getValue("performance")).stream().map(row -> row.getString("fbasedataid.name")).collect(Collectors.toList());
        context.setPerformanceNames(performanceNames);
    }

    /**
     * 其他信息
     */
    public void initOtherInfo(SupplierContext context, DynamicObject billObj) {
        // Main natures come from a multi-select combo field as the set of its selected values.
        context.setMainNatures(PdsCommonUtils.getMulComboFieldValue(context.getView().getModel(), "mainnature"));
        context.setRandomCount((Integer) context.getView().getModel().getValue("expertcount"));
        // The expert count is unboxed from the model, and a count of 0 is replaced by 10000, so
        // the context never carries a zero random count.
        if (context.getRandomCount() == 0) {
            context.setRandomCount(10000);
        }
    }

}

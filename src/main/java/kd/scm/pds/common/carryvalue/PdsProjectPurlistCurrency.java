/*
 * Carry-value handler that copies the main view's currency id onto a component model: the header
 * curr field, where the component entity has one, and the currency and loccurr columns of every
 * entryentity row. It then refreshes that grid.
 */
package kd.scm.pds.common.carryvalue;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;

/**
 * <p>重新设置物料清单的币别和本位币</p>
 */
public class PdsProjectPurlistCurrency implements IPdsCarryValueHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsCarryValueContext context) {
        IDataModel compModel = context.getCompModel();
        long currencyId = context.getMainView().getModel().getDataEntity().getLong("currency.id");
        DynamicProperty property = compModel.getDataEntity().getDynamicObjectType().getProperty("curr");
        if (null != property) {
            compModel.setValue("curr", currencyId);
        }
        int len = compModel.getEntryEntity("entryentity").getRowCount();
        // Row values are set between beginInit and endInit, and the grid is then refreshed
        // explicitly with updateView.
        compModel.beginInit();
        for (int i = 0; i < len; i++) {
            compModel.setValue("currency", currencyId, i);
            compModel.setValue("loccurr", currencyId, i);
        }
        compModel.endInit();
        context.getCompView().updateView("entryentity");
    }
}

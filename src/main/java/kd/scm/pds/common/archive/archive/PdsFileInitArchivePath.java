/*
 * Builds the folder path for an archived bill's files from the request's tenant and account, the
 * bill type's app, the entity name and the bill's primary key, and stores it on the context.
 */
package kd.scm.pds.common.archive.archive;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.scm.pds.common.archive.PdsFileContext;

/**
 * 初始化归档文件路径
 */
public class PdsFileInitArchivePath implements IPdsFileArchive {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsFileContext context) {

        DynamicObject billObj = context.getBillObj();
        RequestContext ctx = RequestContext.get();

        String tenantId = ctx.getTenantId();
        String accountId = ctx.getAccountId();
        // Fallback app segment, kept only when the bill's type is not a main entity type.
        String appId = "src";
        DynamicObjectType type = billObj.getDynamicObjectType();
        if (type instanceof MainEntityType) {

            MainEntityType mainEntityType = (MainEntityType) type;
            appId = mainEntityType.getAppId();
        }

        String entityName = type.getName();
        String billId = String.valueOf(billObj.getPkValue());

        // 生成文件保存路径
        String path = String.join("/", tenantId, accountId, appId, entityName, billId);

        // Example: tenant t, account a, default app, entity e and key 5 give t/a/src/e/5.
        context.setPath(path);
    }

}

/*
 * Inherits the generic import handler; its copyProperty override only delegates to the parent, so
 * field copying behaves identically.
 */
package kd.scm.pds.common.dataimport.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PdsFlowConfigHandler extends PdsDynamicObjHandler {

    @Override
    public void copyProperty(DynamicObject src, DynamicObject tar, IDataEntityProperty property) {
        super.copyProperty(src, tar, property);
    }
}

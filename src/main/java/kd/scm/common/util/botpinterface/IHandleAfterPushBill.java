package kd.scm.common.util.botpinterface;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 下推后处理: receives the converted target bills after a push, before anything saves them.
 */
public interface IHandleAfterPushBill {

    void process(List<DynamicObject> targetObjs);
}

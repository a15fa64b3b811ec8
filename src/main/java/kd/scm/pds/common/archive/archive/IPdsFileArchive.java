/*
 * Plugin contract that PdsFileFacade.fileGatherUnsave runs on the context before reading the
 * scheme.
 */
package kd.scm.pds.common.archive.archive;

import java.io.Serializable;

import kd.scm.pds.common.archive.PdsFileContext;

/**
 * 文件归档处理接口，扩展点编码为接口简称
 */
public interface IPdsFileArchive extends Serializable {

    void process(PdsFileContext context);
}

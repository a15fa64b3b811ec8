package kd.scm.pds.common.bridge;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言桥接
 *
 * Holds the default text, resource key and resource project of one enum label. The text is
 * translated on each loadKDString call, so the label follows the current language.
 */
public class MultiLangEnumBridge {

    //默认文本
    private String text;
    //资源标识
    private String resKey;
    //资源工程
    private String project;

    public MultiLangEnumBridge(String text, String resKey, String project) {
        this.text = text;
        this.resKey = resKey;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resKey, project, new Object[0]);
    }
}

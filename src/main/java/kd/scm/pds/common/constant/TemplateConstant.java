/*
 * Collects key strings for the template code, grouped under short section comments. Because this
 * is a class rather than an interface, each field spells out public static final itself. Every
 * value is a String literal and therefore a compile-time constant that is inlined into the classes
 * that use it.
 */
package kd.scm.pds.common.constant;

public class TemplateConstant {

    // 模板表单
    public static final String TEMPLATE = "template";
    public static final String BIZOBJECT = "bizobject";
    public static final String COMPENTRY = "compentry";
    public static final String COMPONENT = "component";
    public static final String NUMBER = "number";
    public static final String PARENTID = "parentid";
    public static final String ENTRYPARENTID = "entryparentid";
    public static final String ENTITYKEY = "entitykey";
    public static final String PENTITYKEY = "pentitykey";
    public static final String UNLOADCOMP_COUNT = "unloadcompcount";

    // 业务单据表单
    public static final String TPLENTRY = "tplentry";
    /**
     * The three tmp_ values do not follow their TPLENTRY_ constant names, so a value cannot be
     * derived from its name.
     */
    public static final String TPLENTRY_TEMPLATE = "tmp_template";
    public static final String TPLENTRY_BIZOBJECT = "tmp_bizobject";
    public static final String TPLENTRY_COMPONENT = "tmp_component";
    public static final String TPLENTRY_SRCTPLID = "srctplid";
    public static final String PL_COMPONENTINFO = "pl_componentinfo";

    // 编辑单据表单
    public static final String TABAP = "tabap";
    public static final String TABPAGEAP = "tabpageap";
    public static final String SHOWCOMPTYPE = "showcomptype";
    public static final String COMPCONTAINER = "compcontainer";
    public static final String SHOWTYPE = "showtype";

    // 删除组成部分
    public static final String SUBMIT = "submit";
    public static final String SAVE = "save";
    public static final String REFRESH = "refresh";
    public static final String REFRESH_COMP = "refreshcomp";
    public static final String RELOAD_COMP = "reloadcomp";
    public static final String DONOTHING = "donothing";
    /**
     * currDoOperationKey is the only camel-cased value in this class, and String equality is
     * case-sensitive.
     */
    public static final String CURRDOOPERATIONKEY = "currDoOperationKey";
    
    // 询比方案模板
    public static final String SCHTEMPLATE = "schtemplate";
    
    // 询比方案组成部分布局
    public static final String LAYOUTENTRY = "layoutentry";
    public static final String LAYOUTCOMP = "layoutcomp";
    public static final String LAYOUTPUR = "layoutpur";
    public static final String LAYOUTSUP = "layoutsup";

}

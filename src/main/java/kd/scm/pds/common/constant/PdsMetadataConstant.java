/*
 * Holds the lower-case string identifiers for this module's forms and entities, each value
 * beginning with pds_. The interface has no methods or state; fields declared in an interface are
 * implicitly public, static and final, so the explicit modifiers change nothing. Each value is a
 * String literal and therefore a compile-time constant, which javac copies into every class that
 * reads it. Editing a value here reaches those classes only after they are recompiled. Several
 * stems here also appear without the prefix in SrcOperationConstant, such as selectexpert,
 * comprefresh and entrust, and those are different strings.
 */
package kd.scm.pds.common.constant;

/**
 * 寻源招标的元数据标识
 *
 */
public interface PdsMetadataConstant {

	/**
	 * 主数据-招标文件组成部分
	 */
	public final static String PDS_BILLCOMP = "pds_billcomp";
	
	/**
	 * 流程管理
	 */
	public final static String PDS_BILLFLOW = "pds_billflow";
	
	/**
	 * 寻源招标节点功能配置
	 */
	public final static String PDS_BIZNODE = "pds_biznode";
	
	/**
	 * 寻源招标业务角色
	 */
	public final static String PDS_BIZROLE = "pds_bizrole";

    /**
     * 采购预注册单(新增选择用)
     */
    public final static String PDS_COMPREG = "pds_compreg";
	
	/**
     * 采购报价汇总单
     */
    public final static String PDS_COMPREG_BATCH = "pds_compreg_batch";
    
    //--------------------------------------------------
    /*投标阶段：*/
	/**
	 * 文档模板	doctpl
	 */
	public final static String PDS_DOCTPL = "pds_doctpl";
	
	/**
	 *	报名配置	tplconfig
	 */
	public final static String PDS_TPLCONFIG = "pds_tplconfig";

	/**
	 * 文档内容	doccontent
	 */
	public final static String PDS_DOCCONTENT = "pds_doccontent";
	
	/**
	 * 事中校验配置	validatorconfig
	 */
	public final static String PDS_VALIDATORCONFIG = "pds_validatorconfig";
	
	/**
     * 潜在供应商	minisuppliers
     */
    public final static String PDS_MINISUPPLIERS = "pds_minisuppliers";
    
    /**
     * 招标文件组成模板	bidcomponent
     */
    public final static String PDS_BIDCOMPONENT = "pds_bidcomponent";
    
    /**
     * 空白文档	blankpage
     */
    public final static String PDS_BLANKPAGE = "pds_blankpage";
    
    /**
     * 供应商文档-新	billcomptpl
     */
    public final static String PDS_BILLCOMPTPL = "pds_billcomptpl";
    
    /**
     * 组成部分类别	compgroup
     */
    public final static String PDS_COMPGROUP = "pds_compgroup";
    
    /**
     * 表单组成部分	component
     */
    public final static String PDS_COMPONENT = "pds_component";
    
    /**
     * 表单组成部分模板	comptpl
     */
    public final static String PDS_COMPTPL = "pds_comptpl";
    
    /**
     * 项目设置	projecttpl
     */
    public final static String PDS_PROJECTTPL = "pds_projecttpl";
    
    /**
     * 项目设置模板	settingtpl
     */
    public final static String PDS_SETTINGTPL = "pds_settingtpl";
    
    /**
     * 招标阶段：
     * 供应商文档-新(招标)	pds_tnd_billcomptpl
     */
    public final static String PDS_TND_BILLCOMPTPL = "pds_tnd_billcomptpl";
    
    /**
     * 供应商文档条目(招标)	tnd_billentrytpl
     */
    public final static String PDS_TND_BILLENTRYTPL = "pds_tnd_billentrytpl";
    
    /**
     * 文档模板(招标)	pds_tnd_doctpl
     */
    public final static String PDS_TND_DOCTPL = "pds_tnd_doctpl";
    
    //--------------------------------------------------
    
    /**
     * 单据查询条件	chgcondition
     */
    public final static String PDS_CHGCONDITION = "pds_chgcondition";
    
    /**
     * 单据修改处理器	chghandler
     */
    public final static String PDS_CHGHANDLER = "pds_chghandler";
    
    /**
     * 邀请供应商配置
     */
    public final static String PDS_INVITECONFIG = "pds_inviteconfig";
    
    /**
     * 需方疑问
     */
    public final static String PDS_PROBLEM = "pds_problem";

    /**
     * 流程配置
     */
    public final static String PDS_FLOWCONFIG = "pds_flowconfig";
    
    /**
     * 套用单模版配置
     */
    public final static String PDS_TPLSET = "pds_tplset";

    /**
     * 邀请供应商帮助-配置
     */
    public final static String PDS_INVITEHELPER = "pds_invitehelper";

    /**
     * 通知供应商
     */
    public final static String PDS_NOTICESUPPLIER = "pds_noticesupplier";

    /**
     * 通知供应商- 内容配置
     */
    public final static String PDS_NOTICECONTENT = "pds_noticecontent";

    /**
     * 组成部分批量配置
     */
    public final static String PDS_COMPCONFIG = "pds_compconfig";
    
    /**
     * 授权委托
     */
    public final static String PDS_ENTRUST = "pds_entrust";

    /**
     * 商务澄清
     */
    public final static String PDS_BENEFITCLARIFY = "pds_benefitclarify";
    
    /**
     * 申购部门
     */
    public final static String PDS_PURDEPART = "pds_purdepart";
    
    /**
     * 合同信息
     */
    public final static String PDS_PURCONTRACT= "pds_purcontract";
    
    /**
     * 省份集合
     */
    public final static String PDS_REGIONGROUP= "pds_regiongroup";
    
    /**
     * 省份集合明细
     */
    public final static String PDS_AREADISTRICT= "pds_areadistrict";

	/**
	 * 业务扩展插件实现
	 */
	public final static String PDS_EXTPLUGIN= "pds_extplugin";

	/**
	 * 业务扩展切面配置
	 */
	public final static String PDS_EXTFILTER= "pds_extfilter";

	/**
	 * 专家抽取器
	 */
	public final static String PDS_SELECTEXPERT= "pds_selectexpert";

	/**
	 * 业务数据扩展模板
	 */
	public final static String PDS_EXTTYPE = "pds_exttype";

	/**
	 * 业务数据扩展数据
	 */
	public final static String PDS_EXTDATA = "pds_extdata";

	/**
	 * 采购邀请函模板信息
	 */
	public final static String PDS_NOTICETPL = "pds_noticetpl";

	/**
	 * 集中询比默认状态
	 */
	public final static String PDS_SETDEFAULTVAULE = "pds_setdefaultvaule";

	/**
	 * 章节模版
	 */
	public final static String PDS_FILECATALOGUE = "pds_filecatalogue";

	/**
	 * 评审方法模版
	 */
	public final static String PDS_FILEMETHOD = "pds_filemethod";

	/**
	 * 评审对象模版
	 */
	public final static String PDS_FILEOBJECT = "pds_fileobject";
	
	/**
	 * 方案模版
	 */
	public final static String PDS_FILESCHEME = "pds_filescheme";


	/**
	 * 标书通用工具
	 */
	public final static String PDS_BIDDOCTOOL= "pds_biddoctool";

	/**
	 * 报价F7
	 */
	public final static String PDS_BIDDOCENTRYF7= "pds_biddocentryf7";

	/**
	 * 报价F7-模板
	 */
	public final static String PDS_BIDDOCENTRYF7_PRTPL= "pds_biddocentryf7_prtpl";
	
	/**
	 * 招标/寻源来源配置项
	 */
	public final static String PDS_DEFAULTCONFIG = "pds_defaultconfig";
	
	/**
	 * 刷新组成部分-包
	 */
	public final static String PDS_COMPREFRESH = "pds_comprefresh";
	
	/**
	 * 开标一览表-明细
	 */
	public final static String PDS_BIDOPENDETAIL = "pds_bidopendetail";
	
	/**
	 * 加密投标包-明细
	 */
	public final static String PDS_ENCRYPTDETAIL = "pds_encryptdetail";
	
	/**
	 * 供应商标书加密-明细（供应商端）
	 */
	public final static String PDS_SUPENCRYPTDETAIL = "pds_supencryptdetail";
	
	/**
	 * 开标通用工具
	 */
	public final static String PDS_BIDOPENTOOL= "pds_bidopentool";
	
	/**
	 * 解密工具
	 */
	public final static String PDS_DECRYPTTOOL= "pds_decrypttool";
	
	/**
	 * 加密工具
	 */
	public final static String PDS_ENCRYPTTOOL= "pds_encrypttool";
	
	/**
	 * 标书加密-导入模板
	 */
	public final static String PDS_ENCRYPTTPL= "pds_encrypttpl";
	
	/**
	 *	跨帐套排序点获取接口
	 */
	public final static String PDS_GETORDERBY= "pds_getorderby";
	
	/**
	 *	跨帐套排序点接口
	 */
	public final static String PDS_ORDERBY= "pds_orderby";
	
	/**
	 * From here to PDS_COSTITEMCLASS the keys carry no doc comment. Each value is still its
	 * constant name in lower case, as with most keys in this interface.
	 */
	public final static String PDS_FIELDMAPPER= "pds_fieldmapper";
	
	/**
	 * The two selection-log keys differ only in the sup and exp parts of their stems. Swapping one
	 * for the other still compiles and silently names the other identifier.
	 */
	public final static String PDS_SUPSELECTLOG= "pds_supselectlog";
	
	public final static String PDS_EXPSELECTLOG= "pds_expselectlog";
	
	/**
	 * pds_print_pdf is a leading substring of pds_print_pdf_set, so a startsWith test against it
	 * also matches the settings key. Only an exact equals comparison tells the two apart.
	 */
	public final static String PDS_PRINT_PDF= "pds_print_pdf";
	
	public final static String PDS_PRINT_PDF_SET= "pds_print_pdf_set";
	
	/**
	 * pds_costdetail is a leading substring of the three comp keys, the tpl and tplf7 keys and
	 * PDS_COSTDETAILENTRYF7 further down. A prefix check on it would therefore accept all of them.
	 * TndMetadataConstant declares the same stem under tnd_, which is a different string.
	 */
	public final static String PDS_COSTDETAIL= "pds_costdetail";
	
	/**
	 * The three comp keys differ only in their final digit, 1, 2 or 3, and no other digit variant
	 * is declared here.
	 */
	public final static String PDS_COSTDETAILCOMP1= "pds_costdetailcomp1";
	
	public final static String PDS_COSTDETAILCOMP2= "pds_costdetailcomp2";
	
	public final static String PDS_COSTDETAILCOMP3= "pds_costdetailcomp3";
	
	public final static String PDS_COSTDETAILTPL= "pds_costdetailtpl";
	
	/**
	 * The f7 ending matches the one on PDS_BIDDOCENTRYF7 and PDS_COSTDETAILENTRYF7. This value
	 * also starts with the whole of PDS_COSTDETAILTPL.
	 */
	public final static String PDS_COSTDETAILTPLF7= "pds_costdetailtplf7";
	
	/**
	 * pds_costitem is a leading substring of pds_costitemclass on the next declaration, so only an
	 * exact comparison separates the two.
	 */
	public final static String PDS_COSTITEM= "pds_costitem";
	
	public final static String PDS_COSTITEMCLASS= "pds_costitemclass";
	
	/**
	 * 费用金额拆解被评业务
	 */
	public final static String PDS_COSTDETAILENTRYF7= "pds_costdetailentryf7";

	/**
	 * 消息发送配置
	 */
	public final static String PDS_SENDMESSAGE = "pds_sendmessage";

	/**
	 * 消息模板配置
	 */
	public final static String PDS_BIZOPERATE = "pds_bizoperate";

	/**
	 * 消息模板日志配置
	 */
	public final static String PDS_BIZOPERATELOG = "pds_bizoperatelog";

	/**
	 *  寻源招标类型管理
	 */
	public final static String PDS_REQTYPE = "pds_reqtype";

	/**
	 *  寻源招标方案类型管理
	 */
	public final static String PDS_PLANTYPE = "pds_plantype";

	/**
	 * 需求流程对象
	 */
	public final static String PDS_REQTARGET = "pds_reqtarget";

	/**
	 * 需求流程
	 */
	public final static String PDS_REQFLOW = "pds_reqflow";

	/**
	 * 需求场景
	 */
	public final static String PDS_REQNODE = "pds_reqnode";

	/**
	 * 需求批量配置
	 */
	public final static String PDS_REQBATCONFIG = "pds_reqbatconfig";

	/**
	 * 评定分布方案
	 */
	public final static String PDS_GROUPSCHEME = "pds_groupscheme";

	/**
	 * 评定分布方案
	 */
	public final static String PDS_BRANCHSCHEME = "pds_branchscheme";

	/**
	 * 专家所属项目组 pds_expertitemtpl
	 */
	public final static String PDS_EXPERTITEMTPL = "pds_expertitemtpl";

	/**
	 * 通用询比方案查询引用方式动态表单
	 */
	public final static String PDS_REFERENCE = "pds_reference";


	/**
	 * 通用询比方案查询引用方式动态表单
	 */
	public final static String PDS_REFERENCEQUERY = "pds_referencequery";

	/**
	 * 电子招标在线-数据导入
	 */
	public final static String PDS_DATAIMPORT = "pds_dataimport";

	/**
	 * 电子招标在线-数据导入记录
	 */
	public final static String PDS_DATAIMPORTING = "pds_dataimporting";

}

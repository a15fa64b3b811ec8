/*
 * Declares the shared vocabulary of names that the surrounding forms, entities and operations use
 * to look data up: field and entity keys, tab and toolbar control keys, operation keys, and short
 * code values such as "1", "2" or "A" that stand for choices. There is no logic or mutable state;
 * apart from one long id, every field is a String. Most are literal constants. The two yes/no
 * texts are produced by a resource lookup when the interface is first initialized. String
 * comparison is case-sensitive, so a key only matches when it is spelled exactly as its value
 * here, including the few mixed-case ones.
 */
package kd.scm.pds.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * Fields of an interface are implicitly public, static and final. The literal ones are
 * compile-time constants, and the compiler copies them into every class that reads them, so a
 * changed value is only seen by classes rebuilt against it. The two yes/no texts near the end come
 * from ResManager.loadKDString and are not constant expressions. They are evaluated once, when
 * this interface is first initialized, and whatever text that lookup returns stays fixed for the
 * life of the class.
 */
public interface SrcCommonConstant {
	/**
	 * PROJECT, PROJECTF7, PROJECTID, PROJECT_ID and PROJECTIDS are five separate strings. A lookup
	 * with projectid will not find a property stored as project_id, or the reverse.
	 */
	String PROJECT = "project";
	String PROJECTF7 = "projectf7";
	String PROJECTID = "projectid";
	/**
	 * The package key has several look-alikes further on: packageid, package_id, packagename and
	 * entrypackage. Each is a distinct string, so pick the constant whose value matches the
	 * metadata rather than the one whose name looks closest.
	 */
	String PACKAGE = "package";
	String PURLIST = "purlist";
	String TURNS = "turns";
	String PARENTID = "parentid";
	String ENTRYPARENTID = "entryparentid";
	String ID = "id";
	String TEMPLATE = "template";
	String BIZOBJECT = "bizobject";
	String SUBMIT = "submit";
	
	/**
	 * Tab keys start with tbl and the toolbar keys named with them start with bar_, as in
	 * tblupload and bar_upload. The same naming recurs for the compare, score, score-tool,
	 * compare-tool, bid-open, assess, quote and analyse tabs.
	 */
	String TBL_UPLOAD = "tblupload";// 上传附件页签
	String BAR_UPLOAD = "bar_upload";
	String ADVCONTOOLBARAP = "advcontoolbarap";
	String ADVCONTOOLBARAP1 = "advcontoolbarap1";
	String UNAUDIT_CFM = "unaudit_cfm";

	String ISSPLITDOC = "issplitdoc";

	/**
	 * Each bar_ key differs from its plain counterpart only by the prefix, e.g. bar_tecopen versus
	 * tecopen. The two spellings are not interchangeable.
	 */
	String BAR_ALLOPEN = "bar_allopen";
	String BAR_BIZOPEN = "bar_bizopen";
	String BAR_TECOPEN = "bar_tecopen";
	String BAR_APTOPEN = "bar_aptopen";
	String ALLOPEN = "allopen";
	String TECOPEN = "tecopen";
	String BIZOPEN = "bizopen";
	// 资格开标
	String APTOPEN = "aptopen";
	String ENTRYOPEN = "entryoepn";
	/**
	 * The flags ismultipackage, isbypackage and isbypackage_apt are separate keys, so reading one
	 * tells nothing about the value stored under another.
	 */
	String ISMULTIPACKAGE = "ismultipackage";// 是否存在多评审组
	String ISBYPACKAGE = "isbypackage";// 是否按评审组评审
	String ISBYPACKAGE_APT = "isbypackage_apt";
	String BYPACKAGE = "bypackage";
	String OPENTYPE = "opentype"; // 开标模式
	String PACKAGENAME = "packagename"; // 评审组名称
	String PURLISTNAME = "purlistname"; // 采购清单名称
	String ENTRYENTITY = "entryentity";
	String ENTRYSTATUS = "entrystatus";
	String TECFILTER = "tecfilter";
	String BIZFILTER = "bizfilter";
	// 开标过滤
	String APTFILTER = "aptfilter";
	String PAKFILTER = "pakfilter";// 分包过滤
	/**
	 * The value is mixed case, confirmActionId. Because String.equals is case-sensitive,
	 * confirmactionid would not match it.
	 */
	String CONFIRMACTIONID = "confirmActionId";
	/**
	 * The isbizopen, istecopen and isallopen flags are distinct from the bizopen, tecopen and
	 * allopen keys above. The is- prefix is part of the string, not decoration.
	 */
	String ISBIZOPEN = "isbizopen";
	String ISTECOPEN = "istecopen";
	String ISALLOPEN = "isallopen";

	/**
	 * Flag keys here are followed by a date key with the same stem, as in istecassess with
	 * tecassessdate and isbizassess with bizassessdate. The pattern continues for the first and
	 * second qualification reviews just below.
	 */
	String ISTECASSESS = "istecassess";
	String TECASSESSDATE = "tecassessdate";
	String ISBIZASSESS = "isbizassess";
	String BIZASSESSDATE = "bizassessdate";
	// 资格评审
	String ISAPTASSESS = "isaptassess";
	String APTASSESSDATE = "aptassessdate";
	// 二次资格评审
	String ISAPTASSESS2 = "isaptassess2";
	String APTASSESSDATE2 = "aptassessdate2";
	
	String BILLID = "billid";

	/**
	 * Open date and open user keys come in stem pairs: tecopendate with tecopenuser, and
	 * bizopendate with bizopenuser. The qualification pair aptopendate and aptopenuser appears
	 * much later with the same pattern.
	 */
	String TECOPENDATE = "tecopendate";
	String TECOPENUSER = "tecopenuser";
	String BIZOPENDATE = "bizopendate";
	String BIZOPENUSER = "bizopenuser";

	/**
	 * The value is bidsum without any prefix. Its toolbar counterpart BAR_BIDSUM, declared after
	 * the deadline key, holds bar_bidsum.
	 */
	String KEY_BIDSUM = "bidsum";// 开标汇总
	// 对比页签
	String TBL_COMPARE = "tblcompare";
	String BAR_COMPARE = "bar_compare";
	// 得分页签
	String TBL_SCORE = "tblscore";
	String BAR_SCORE = "bar_score";
	// 评分工具页签
	String TBL_SCORETOOL = "tblscoretool";
	String BAR_SCORETOOL = "bar_scoretool";
	// 对比工具页签
	String TBL_COMPARETOOL = "tblcomparetool";
	String BAR_COMPARETOOL = "bar_comparetool";
	// 开标页签
	String TBL_BIDOPEN = "tblbidopen";
	String BAR_BIDOPEN = "bar_bidopen";
	// 资格评审页签
	String TBL_ASSESS = "tblassess";
	String BAR_ASSESS = "bar_assess";
	// 报价页签
	String TBL_QUOTE = "tblquote";
	String BAR_QUOTE = "bar_quote";
	// 按钮，供应商是否报价的不同展示
	String BAR_SHOWALL = "bar_showall";
	String BAR_SHOWSOLE = "bar_showsole";
	String BAR_NOQUOTE = "bar_noquote";
	// 批量邀请、批量不邀请
	String BATCHINVITE = "batchinvite";
	String BATCHNOTINVITE = "batchnotinvite";
	/**
	 * SUMTYPE and CALTYPE are field keys. The code values named SUMTYPE_SUPPLIER, SUMTYPE_PACKAGE
	 * and SUMTYPE_PURLIST appear much further down as the strings "1" to "3".
	 */
	String SUMTYPE = "sumtype";
	String CALTYPE = "caltype";
	String BASESCORE = "basescore";
	String BIZAMOUNT = "bizamount";
	String BASETYPE = "basetype";// 评审类型
	String MINVALUE = "minvalue";
	String MAXVALUE = "maxvalue";
	String AVGVALUE = "avgvalue";
	/**
	 * supplierid, packageid and purlistid have no underscore. They differ from package_id and
	 * purlist_id declared right after them, and from category_id and project_id later on.
	 */
	String SUPPLIERID = "supplierid";
	String PACKAGEID = "packageid";
	String PURLISTID = "purlistid";
	String INDEXTYPE = "indextype";
	String SUMSCORE = "sumscore";

	// 采购包id
	String PACKAGE_ID = "package_id";
	// 采购清单id
	String PURLIST_ID = "purlist_id";
	// 收取费用
	String ISPAYFEE = "ispayfee";
	// 是否核实
	String ISCONFIRM = "isconfirm";
	// 是否投标
	String ISTENDER = "istender";
	// 是否报价
	String ISQUOTE = "isquote";

	/**
	 * isdiscard is one of several discard flags, alongside isdiscardbid, isdiscarded and
	 * isdiscarded2 further on. Each is its own key, so setting one leaves the others untouched.
	 */
	String ISDISCARD = "isdiscard";// 是否废标

	/**
	 * This constant is named as an operation key rather than a field key. Its value pushscore is a
	 * bare word with no op prefix inside the string itself.
	 */
	String OP_PUSHSCORE = "pushscore";
	// 评分任务
	String SCORETASK = "scoretask";
	/**
	 * scoretask_copy differs from scoretask only by the _copy suffix, so the two name separate
	 * targets.
	 */
	String SCORETASK_COPY = "scoretask_copy";

	String VALUEFIELD = "valuefield";// 报价字段
	String DISCOUNT = "discount";// 折扣率字段
	String FEERATE = "feerate";// 服务费率
	String REBATE = "rebate";// 返利
	String PERCENT = "percent";// 折扣
	String DECREASE = "decrease";// 降幅
	String TRANSCOST = "transcost";// 运杂费

	/**
	 * bizscore, tecscore and othscore hold scores, and isbizscore is a flag; none of them equals
	 * the plain score key declared later.
	 */
	String BIZSCORE = "bizscore";
	String ISBIZSCORE = "isbizscore";// 是否商务评分

	String TECSCORE = "tecscore";
	String OTHSCORE = "othscore";// 其他评审分数
	String RANK = "rank";

	// 单据类型
	String BILLTYPE = "billtype";
	/**
	 * The six weight keys all begin with ratio_. The bare ratio key and the isratio_oth flag
	 * declared later are different strings and do not match any of these.
	 */
	String RATIO_TEC = "ratio_tec";// 技术权重
	String RATIO_BIZ = "ratio_biz";// 商务权重
	String RATIO_OTH = "ratio_oth";// 其他权重
	String RATIO_SYN = "ratio_syn";// 综合权重
	String RATIO_APT = "ratio_apt";// 资格权重
	String RATIO_APT2 = "ratio_apt2";//二次资格评审权重
	String COMPKEY = "compkey";//比价关键对象key

	/**
	 * Negotiation opening uses the same flag, date and user triple seen for tec and biz opening:
	 * isnegopen, negopendate and negopenuser.
	 */
	String ISNEGOPEN = "isnegopen";// 是否允许开启谈判
	String NEGOPENDATE = "negopendate";// 谈判开启日期
	String NEGOPENUSER = "negopenuser";// 谈判开启人

	String ISNEGOTIATE = "isnegotiate";// 是否继续谈判
	String NEGOTIATEDATE = "negotiatedate";// 谈判日期
	String NEGOTIATETYPE = "negotiatetype";// 谈判类型

	// 截标
	String DEADLINE = "deadline";
	/**
	 * Toolbar partner of KEY_BIDSUM. Its value carries the bar_ prefix that KEY_BIDSUM lacks.
	 */
	String BAR_BIDSUM = "bar_bidsum";

	// 供应商是否接受邀请
	String ISINVITE = "isinvite";
	/**
	 * isenroll is a flag, while the enroll key, the entry key entryenroll and the status key
	 * enrollstatus are declared separately further down.
	 */
	String ISENROLL = "isenroll";
	String STOPBIDDATE = "stopbiddate";
	String OPENDATE = "opendate";
	String BIDATTACH = "bidattach";
	// 招标方式
	String TENDERTYPE = "tendertype";
	/**
	 * currency is separate from quocurrency, settCurrency, loccurr, loccurrency and currencyid
	 * elsewhere here. Each is a different key.
	 */
	String CURRENCY = "currency";
	String SCENE = "scene";
	String PURORG = "purorg";
	// 场景与采购组织交集
	String SCENEPURORG = "scenepurorg";
	/**
	 * The is- flags that follow (issource, issupplier, isproject, ispackage, iscategory, isprice)
	 * are standalone keys. None of them is built from the matching plain key at run time here.
	 */
	String REGION = "region";
	String ISSOURCE = "issource";
	String ISSUPPLIER = "issupplier";
	String ISPROJECT = "isproject";
	String ISPACKAGE = "ispackage";
	String ISCATEGORY = "iscategory";
	String CATEGORY = "category";
	String ISPRICE = "isprice";
	String CATEGORY_ID = "category_id";
	String CATEGORYID = "categoryid";
	String PROJECT_ID = "project_id";
	// 范围
	String RANGE = "range";
	// 最少供应商数量
	String MINISUPPLIERS = "minisuppliers";
	// 是否追加谈判
	String ISADDNEGOTIATE = "isaddnegotiate";
	/**
	 * issrc, isadd and isnew are three independent flags; the values shown are the exact keys.
	 */
	String ISSRC = "issrc";// 询价方式标志
	String ISADD = "isadd";// 是否新增
	String ISNEW = "isnew";// 区分新老谈判
	// 单据来源标记：询价、比价、谈判
	String SRC = "src";
	/**
	 * tnd and sw complete the three source markers started by src. The application codes
	 * SRC_APP_ID and TND_APP_ID further on are unrelated strings, so these short markers cannot
	 * stand in for them.
	 */
	String TND = "tnd";
	String SW = "sw";
	// 工作流任务
	String WFTASK = "wftask";
	// 源单单据类型
	String SRCTYPE = "srctype";

	/**
	 * srctypescope differs from sourcetypescope declared later, even though the names read alike.
	 */
	String SRCTYPESCOPE = "srctypescope";

	// 是否场景改变 方便回调方法传递
	String ISSCENECHANGED = "isSceneChanged";
	// 是否采购模板改变 方便回调方法传递
	String ISTEMPLATECHANGED = "isTemplateChanged";

	// 中标比例、数量
	String ORDERRATIO = "orderratio";
	/**
	 * preorderratio is distinct from orderratio, orderratio1 and the later preorderratio1. Each
	 * ratio variant is a separate field key.
	 */
	String PREORDERRATIO = "preorderratio";// 预分配比例
	String ORDERRATIO1 = "orderratio1";
	String WINERQTY = "winerqty";
	String WINRULE = "winrule";
	String ALTERQTY = "alterqty";
	String TRAINQTY = "trainqty";
	// 输入分数
	String INPUTSCORE = "inputscore";
	// 评分类型：1线上，2线下
	String SCORETYPE_ONLINE = "1";
	/**
	 * The online and offline codes are the strings "1" and "2", not numbers. A stored Integer 2
	 * compared with SCORETYPE_OFFLINE through equals gives false until it is turned into the
	 * string "2".
	 */
	String SCORETYPE_OFFLINE = "2";

	// 附件面板
	String ATTACHMENT = "attachment";
	/**
	 * Holds the same string as ATTACHMENTPANEL declared much later, so either name reaches one
	 * key. attachmentpanel1 and attachmentpanel2 are different keys.
	 */
	String ATTACHMENT_PANEL = "attachmentpanel";
	String ATTACHMENT_PANEL1 = "attachmentpanel1";		// 供应商的附件面板
	String ATTACHMENT_PANEL2 = "attachmentpanel2";
	/**
	 * The value submitecptime is lower-case and joined, matching the usual spelling of keys in
	 * this interface.
	 */
	String SUBMIT_ECP_TIME = "submitecptime";
	String PACKFILETYPE = "packfiletype";
	String PACKFILENAME = "packfilename";
	String PACKNOTE = "packnote";

	// 流程表单源单相关标识
	String SOURCE = "source";
	/**
	 * projectids is the plural key, separate from projectid. A list of ids and a single id are
	 * stored under different names.
	 */
	String PROJECTIDS = "projectids";
	// 流程标题
	String BIDNAME = "bidname";
	// 寻源方式
	String SOURCETYPE = "sourcetype";
	String SOURCETYPESCOPE = "sourcetypescope";
	/**
	 * The source-type codes are digit strings, not long values. A numeric id has to be turned into
	 * text first, e.g. String.valueOf(id).equals(SOURCETYPE_DIRECTPUR); comparing the number
	 * directly with equals returns false.
	 */
	String SOURCETYPE_DIRECTPUR = "768575916518446080";
	String SOURCETYPE_COMPARENET = "802751420603347968";
	
	/**
	 * The value is mixed case, ByItem. Any comparison against it has to keep the capital B and I.
	 */
	String NO_PACKAGE_NAME = "ByItem";// 不分包采购清单时使用此评审组名称
	/**
	 * The review-type codes are the one-character strings "1" to "9". Other code sets here reuse
	 * the same characters; TENDERTYPE_INVITE is also "1", and so is SUMTYPE_SUPPLIER. A code
	 * therefore means something only together with the field it was read from.
	 */
	String BASETYPE_TEC = "1";// 评审类型 技术评审
	String BASETYPE_BIZ = "2";// 评审类型 商务评审
	String BASETYPE_OTH = "3";// 评审类型 其他评审
	String BASETYPE_APTITUDE = "4";// 评审类型 资格评审
	String BASETYPE_ANALYSE = "5";//评审类型 竞争力分析
	String BASETYPE_SYNTHESIZE = "6";//评审类型 综合
	String BASETYPE_APTITUDE2 = "7";//评审类型 二次资格评审
	String BASETYPE_EXPERT = "8";  //评审类型 专家评审
	String BASETYPE_TEC_OTH = "9";//评审类型 技术、其他、专家
	/**
	 * duty and replydate are plain field keys. The later newreplydate and supreplydate are
	 * different strings.
	 */
	String DUTY = "duty";
	String REPLYDATE = "replydate";

	// 报名
	String ENROLL = "enroll";
	/**
	 * entryenroll and entryselect are entry keys paired with the flag isselect. They are separate
	 * from the enroll key just above them.
	 */
	String ENTRYENROLL = "entryenroll";
	String ENTRYSELECT = "entryselect";
	String ISSELECT = "isselect";

	// 邀标方式 1、邀标 2、公开寻源
	String TENDERTYPE_INVITE = "1";
	/**
	 * The invite and open codes are "1" and "2". The same strings are used by PURCHASETYPE_1 and
	 * PURCHASETYPE_2 and by several other code sets.
	 */
	String TENDERTYPE_OPEN = "2";
	// 报名记录状态
	String ENROLLSTATUS = "enrollstatus";
	// 指标
	String INDEXDIMENSION = "indexdimension";
	// 定标规则
	String INDEXRULE = "indexrule";
	// 是否阀值
	String ISTHRESHOLD = "isthreshold";
	// 阀值
	String THRESHOLD = "threshold";
	// 是否超过阀值
	String ISOVERTHRESHOLD = "isoverthreshold";
	// 异常供应商
	String EXCSUPPLIER = "excsupplier";
	// 类目中间表
	String CATEGORY_SUPPLIER = "category_supplier";
	// 类目中间表分录
	String CATEGORY_ENTRYID = "category_entryid";
	// 注册供应商
	String REGISTER_SUPPLIER = "register_supplier";
	// 业绩中间表
	String PERFORMANCE_SUPPLIER = "performance_supplier";
	// 业绩中间表分录
	String PERFORMANCE_ENTRYID = "performance_entryid";
	// 正式供应中间表
	String FORMAL_SUPPLIER = "formal_supplier";
	// 查询条件
	String QUERY_CONDITION = "query_condition";
	// 查询QFilter
	String QUERY_QFILTER = "query_qfilter";
	// 外部插件编码
	String PLUGIN_NAME = "pluginname";

	/**
	 * purdept and suppliertype are plain lower-case keys, unlike isSelloff on the next line.
	 */
	String PURDEPT = "purdept"; // 采购部门
	String SUPPLIERTYPE = "suppliertype"; // 供应商类型
	/**
	 * Mixed-case value isSelloff. A lower-case lookup with isselloff would not match it.
	 */
	String ISSELLOFF = "isSelloff";
	String PURCHASETYPE = "purchasetype";// 采购类型
	/**
	 * These two constants only give names to the strings "1" and "2". Nothing here ties a meaning
	 * to either beyond the purchasetype key above them.
	 */
	String PURCHASETYPE_1 = "1";
	String PURCHASETYPE_2 = "2";

	// 供应商资质
	String MAINNATURE = "mainnature";// 主营性质
	String VENDORATTRIBUTE = "vendorattribute";// 供应商属性
	String PERFORMANCE = "performance";// 履约情况
	String GRADE = "grade";// 等级
	String PURGROUP = "purgroup";// 采购组
	String BIZTYPE = "biztype";// 业务类型
	String BIZSTATUS = "bizstatus";// 业务状态
	// 寻源分类
	String SOURCECLASS = "sourceclass";
	// 标准
	String SOURCECLASS_STAND = "C011401";
	// 线下
	String SOURCECLASS_OFFLINE = "C011402";
	// 竞售
	String SOURCECLASS_SELL = "C011406";
	// 管理方式
	String MANAGETYPE = "managetype";
	// 寻源合计金额
	String SOURCEAMOUNT = "sourceamount";
	// 寻源现场合计金额
	String SCENEAMOUNT = "sceneamount";
	/**
	 * The parentheses do not change anything: the value is still a compile-time constant, and it
	 * equals SCENETAXAMOUNT on the next line, so both names resolve to one key.
	 */
	String SCENE_TAX_AMOUNT = ("scenetaxamount");
	String SCENETAXAMOUNT = "scenetaxamount";
	// 计算业务操作
	String CALCULATE_OP = "calculate";
	// 创建采购
	String CREATPUR = "creatpur";
	// 采购组类型
	String PURGROUPTYPE = "purgrouptype";

	//供货省份
	String SUPPLYPROVINCE = "supplyprovince";
	//所有物料类别
	String ISALLCATEGORY = "isallcategory";
	//所有省份
	String ISALLPROVINCE = "isallprovince";
	//所有采购组织
	String ISALLPURORG = "isallpurorg";
	//所有供应商
	String ISALLSUPPLIER = "isallsupplier";

	// 应用编码
	String SRC_APP_ID = "0DUM2+6E41IA";
	/**
	 * The application codes are opaque strings, unlike the lower-case field keys around them. They
	 * must be copied character for character and not rebuilt from parts.
	 */
	String TND_APP_ID = "0DUMFA=HL9S1";
	// 时限
	String PUBLICHOURS = "publichours";// 发标时长
	String APPLYHOURS = "applyhours";// 报名时长
	String BIDHOURS = "bidhours";// 截标时长
	/**
	 * tenderhours and quotehours close the group of duration keys. Like the rest, they are names
	 * of fields, not numbers of hours.
	 */
	String TENDERHOURS = "tenderhours";// 投标时长
	String QUOTEHOURS = "quotehours";// 报价时长
	// 模板标识
	String TEMPLATECODE = "templatecode";
	// 业务节点
	String BIZNODE = "biznode";
	// 邀标方式
	String INVITETYPE = "invitetype";
	// 申请发标
	String APPLYSENDPUR = "applysendpur";
	// 评分人
	String SCORER = "scorer";
	/**
	 * scorers is the plural key beside scorer. A single scorer and a list of scorers live under
	 * different names.
	 */
	String SCORERS = "scorers";
	// 提标人
	String BIDDER = "bidder";
	/**
	 * Tab and toolbar pair for analysis, following the tbl and bar_ naming used by the other tabs.
	 */
	String TBL_ANALYSE = "tblanalyse";
	String BAR_ANALYSE = "bar_analyse";

	/**
	 * The full endpoint address is a literal, and callers get it inlined. Moving the service to
	 * another host or port means editing this constant and rebuilding the classes that read it.
	 * The supplier-check endpoint declared a few lines later is a separate literal and needs its
	 * own edit.
	 */
	String QUERY_RISK_INFO_URL = "http://risk-gateway.example:1080/isic-brms-mart/supplier/check/relationship";
	// 查询风险信息
	String QUERY_RISK_INFO_OP = "queryriskinfo";
	// 联系人相关设计
	String ENTRY_LINKMAN = "entry_linkman";
	/**
	 * isdefault_linkman differs from isdefault_link and the plain isdefault declared later.
	 */
	String ISDEFAULT_LINKMAN = "isdefault_linkman";
	String MOBILE = "mobile";
	String LINKMAN = "linkman";
	// 风险分录
	String ENTRY_RISK = "entryrisk";
	// 统一社会信用代码
	String SOCIETY_CREDIT_CODE = "societycreditcode";
	// 提示信息
	String RISK_MESSAGE = "riskmessage";
	// 核查日期
	String DISCERN_DATE = "discerndate";
	// 根据供应商名称查询供应商资质信息
	String QUERY_SUPPLIER_CHECK_BY_NAME_URL = "http://risk-gateway.example:1080/isic-brms-mart/supplier/check/byName";
	// 供应商分录
	String ENTRYSUPPLIER = "entrysupplier";
	/**
	 * cfmstatus is the general confirm status. The buyer and supplier versions add the suffixes
	 * _pur and _sup, which gives three distinct keys.
	 */
	String CFM_STATUS = "cfmstatus";// 确认状态
	// 采购方确认状态
	String CFM_STATUS_PUR = "cfmstatus_pur";
	// 供应商确认状态
	String CFM_STATUS_SUP = "cfmstatus_sup";

	// 主流程分录
	String ENTRYMAINFLOW = "entrymainflow";
	// 主流程状态
	String FLOWBIZSTATUS = "flowbizstatus";

	// 供应商函件类型
	String SUPLETTERSTYPE = "supletterstype";
	// 单据名称、实体编号、视图、模型、分录名称、字段名称
	String BILLNAME = "billname";
	/**
	 * These five keys, together with billname just above, describe a form element: entity name,
	 * view, model, entry name and field name. Each value is the bare lower-case word.
	 */
	String ENTITYNAME = "entityname";
	String VIEW = "view";
	String MODEL = "model";
	String ENTRYNAME = "entryname";
	String FIELDNAME = "fieldname";

	// 条件字段
	String CONDITION = "condition";
	/**
	 * condition_tag differs from condition by its suffix. forecolor, backcolor and isvalid follow
	 * as separate keys.
	 */
	String CONDITION_TAG = "condition_tag";
	String FORECOLOR = "forecolor";
	String BACKCOLOR = "backcolor";
	String ISVALID = "isvalid";
	// 是否附加采购清单
	String ISATTACHPURLIST = "isattachpurlist";
	// 是否叠加采购清单
	String ISADDPURLIST = "isaddpurlist";

	// 子分录实体
	String ITEM_ENTITY = "itementity";
	/**
	 * newstopbiddate and newopendate are the new- prefixed partners of stopbiddate and opendate
	 * declared earlier. Both the old and the new key can exist side by side.
	 */
	String NEWSTOPBIDDATE = "newstopbiddate";
	String NEWOPENDATE = "newopendate";

	//源单分录内码
	String SOURCE_ENTITY_ID = "sourceentityid";
	// 是否废标
	String ISDISCARDBID = "isdiscardbid";
	
	// 是否废标
	String ISDISCARDED = "isdiscarded";
	/**
	 * isdiscarded2 differs from isdiscarded only by the trailing digit, so both flags can hold
	 * different values at once.
	 */
	String ISDISCARDED2 = "isdiscarded2";

	/**
	 * pkgamount and pkgtaxamount are the untaxed and taxed package totals, while effectiveqty is a
	 * quantity key. All three are separate strings.
	 */
	String PKGAMOUNT = "pkgamount";
	String PKGTAXAMOUNT = "pkgtaxamount";
	String EFFECTIVEQTY = "effectiveqty";
	// 预算价
	String BUDGET_AMOUNT = "budgetamount";

	String REPLENISHTYPE = "replenishtype";	// 补货类型
	String ISSPECIAL = "isspecial";			// 专项框架
	String DISTRICT = "district";			// 辖区
	String AREA = "area";					// 销售区域

	/* 竞价功能 */
	String VIE_STATUS = "viestatus";	// 竞价状态（未开始/竞价中/暂停/终止/结束/重新竞价）

	/**
	 * iscompete is a separate flag from the vie-prefixed keys that follow.
	 */
	String ISCOMPETE ="iscompete";
	/**
	 * bidstatusval and bidstatus are different keys, and the state lists written beside them
	 * differ. A value read from one cannot be checked against the states of the other.
	 */
	String BIDSTATUSVAL = "bidstatusval";	// 竞价状态（未开始/竞价中/暂停/终止/结束/重新竞价）
	String BIDTIME = "bidtime";				// 竞价时间
	String PRERESULT = "preresult";			// 竞价预览
	String RESULT = "result";				// 竞价结果
	String BIDSTATUS = "bidstatus";			// 竞价状态（竞价中/延时中/结束中）
	String PAUSETIME = "pausetime";			// 暂停时间
	String BIDRESTOFTIME = "bidrestoftime";			// 暂停后剩余竞价时间
	String PAUSESTARTTIME = "pausestarttime";			// 暂停开始时间
	String BIDNUM = "bidnum";				// 竞价圈数
	String TERMINATE = "terminate";			// 终止
	String SUGGESTIION = "suggestion";			// 提醒
	/**
	 * reduceamt, countdownap, autorefresh_cd, firstend and bidbillid are listed without
	 * descriptions; their strings are the only definition shown.
	 */
	String REDUCEAMT = "reduceamt";
	String COUNTDOWNAP = "countdownap";
	String AUTOREFRESH_CD = "autorefresh_cd";
	String FIRSTEND = "firstend";
	String BIDBILLID = "bidbillid";
	String DELAYTIME = "delaytime";				    // 延时时间
	String AMTPRECISION = "amtprecision";				// 金额精度
	/**
	 * The reduce-type field distinguishes reduction by amount from reduction by ratio. It is a
	 * separate key from reducepct, which holds the ratio itself.
	 */
	String REDUCETYPE = "reducetype";				   // 降幅类型（1 按降幅，2 按比例，统一）
	String REDUCEPCT = "reducepct";				   // 竞价比例
	String BIDCOUNT = "bidcount";			// 竞价次数
	String MINAMOUNT = "minamount";			// 起拍价
	String QUOTEAMT = "quoteamt";			// 报价金额 
	String QUOTEDATE = "quotedate";			// 报价时间 
	String QUOCURRENCY = "quocurrency";			 // 报价币别
	String EXCHANGE = "exchange";			// 汇率
	String LOCQUOTEAMT = "locquoteamt";			// 本位币报价含税金额
	String LOCREDUCEAMT = "locreduceamt";			// 本位币降幅值（元）
	/**
	 * The four numbered keys, open1 to open4, carry no meaning in their strings. The note beside
	 * each is the only mapping, so swapping two values silently swaps what each lookup reaches.
	 */
	String OPEN1 = "open1";			// 报价含税单价（元）
	String OPEN2 = "open2";			// 降幅（元）
	String OPEN3 = "open3";			// 降幅比
	String OPEN4 = "open4";			// 倒计时
	String HOURS = "hours";			    // 小时
	String MINUTES = "minutes";			// 分
	String SECONDS = "seconds";			// 秒
	String TENDENCYCHART = "tendencychart";	// 趋势图
	String ISQUICKPUR = "isquickpur";	// 快速采购标识
	/**
	 * Mixed-case value settCurrency. It is distinct from the lower-case currency keys.
	 */
	String SETTCURRENCY = "settCurrency";	 // 竞价币别
	String MAXAMOUNT = "maxamount";			// 最高价
	String SIGN = "sign";			// 符号
	/**
	 * Mixed-case value newquotecurrString. Lower-casing it would give a key that does not match.
	 */
	String NEWQUOTECURRSTRING = "newquotecurrString";			// 报价币种string
	String SETTAMTPRECISION = "settamtprecision";			// 竞价币别计量精度
	String MYNEWQUOTECURRSIGN = "mynewquotecurrsign";			// 本次报价币别符号
	String NEWQUOTECURRSIGN = "newquotecurrsign";			// 最高报价币别符号
	String SUPPLIERPK = "supplierpk";			// 供应商pk
	String RESTOFBIDCOUNT = "restofbidcount";	// 剩余竞价次数
	String QUOTENUM = "quotenum";			// 报价人数
	String BECOMMITQUO = "becommitquo";			// 本次报价金额是否自动提交报价
	String EXCHANGERATE = "exchangerate";			// 汇率
	String QUOAMTPRECISION = "quoamtprecision";			// 报价币别精度
	String VIETYPE = "vietype";			// 竞价类型
	/**
	 * Here "A" and "B" mean lowering and raising. VIE_PAUSE and VIE_FINISH below reuse the same
	 * letters for buttons, so the field a letter came from decides which meaning applies.
	 */
	String VIETYPE_DOWN = "A";	// A降低
	String VIETYPE_UP = "B";	// B提高
	String CURRENTAMT = "currentamt";			// 当前报价
	String MYAMT = "myamt";			// 我的最后报价
	String MYORDER = "myorder";			// 我的排名
	String ISSHOWSIGN = "isshowsign";			// 是否显示符号
	String BD_CURRENCY = "bd_currency";			// 币别
	String VIEAMOUNT = "vieamount";			// 本次报价
	String PAUSEAMT = "pauseamt";
	String ISFINISH = "isfinish";			// 供应商是否完成本轮报价
	String PURDECISION = "purdecision";			// 采购提前定标
	String DECIDENUMBER = "decidenumber";			// 供应商几轮没有参与报价，自动出局
	String ISNEWPRICE = "isnewprice";				//是否有新出的金额
	String TENDENCY = "tendency";			// 竞价趋势
	/**
	 * The trend codes are "1", "2" and "3", where "3" covers both directions. A check for "1"
	 * alone will not match a field set to "3".
	 */
	String TENDENCY_REDUCE = "1";			// 降低
	String TENDENCY_ADD = "2";				// 提高
	String TENDENCY_ADD_OR_REDUCE = "3";	// 提高或降低
	/**
	 * The button codes run from "A" to "F", one letter per action. They collide with the A and B
	 * of VIETYPE_DOWN and VIETYPE_UP, so button codes and bid-type codes must not be compared
	 * across fields.
	 */
	String VIE_PAUSE = "A";	// A暂停按钮
	String VIE_FINISH = "B";// B完成按钮
	String VIE_TERMINATE = "C";	   // C终止按钮
	String VIE_ADDTIME = "D";			// D增加按钮
	String VIE_RESTART = "E";			// E重新竞价按钮
	String VIE_DELAYTIME = "F";			// F延长时间中按钮
	/**
	 * addtime, lasttime and lastquotedate are separate from addtimenum and addtimecount declared
	 * much later.
	 */
	String ADDTIME = "addtime";			// 增加时间
	String LASTTIME = "lasttime";			// 上一次时间
	String LASTQUOTEDATE = "lastquotedate";			// 上一次报价时间
	// 功能区
	String BARPURLIST = "barpurlist";
	/**
	 * These function-area keys use bar with no underscore, unlike the bar_ toolbar keys above.
	 * barpurlist and bar_purlist are different strings.
	 */
	String BARFEECONFIG = "barfeeconfig";
	String BARPAYMANAGE = "barpaymanage";
	String BARINVITESUPPLIER = "barinvitesupplier";
	String BARBIDDOC = "barbiddoc";
	String BARPROJECT = "barproject";

	// 节点分录
	String ENTRYNODE = "entrynode";
	// 引用对象标识
	String EXTOBJECT = "extobject";

	// 定标单编号
	String DECISIONBILLNO = "decisionbillno";
	/**
	 * scored is a flag key; scoredCount declared later is mixed case and a different key.
	 */
	String SCORED = "scored";// 是否已评分
	/**
	 * currentnode is separate from nextnode, invitenode and terminalnode elsewhere in this
	 * interface.
	 */
	String CURRENTNODE = "currentnode";
	// 编码
	String NUMBER = "number";

	// 名称
	String NAME = "name";
	// 是否评审指标
	String ISINDEXTYPE = "isindextype";

	/**
	 * signsuppliertype is distinct from suppliertype declared earlier.
	 */
	String SIGNSUPPLIERTYPE = "signsuppliertype";
	// 采购清单的排序
	String PURLISTSEQ = "purlistseq";
	// 系统预审结果
	String SYSRESULT = "sysresult";
	// 评审方式
	String RULEASSESS = "ruleassess";
	/**
	 * The assessment codes "1" to "4" also appear as values in other code sets. For example
	 * RANKTYPE_MIN is "1", so only the field being read tells which set applies.
	 */
	String RULEASSESS_UNIT_PRICE = "1";// 基于单价
	String RULEASSESS_TOTAL_AMOUNT = "2";// 基于总价

	String RULEASSESS_AVERAGE_PRICE = "3";
	String RULEASSESS_OTHER = "4";
	// 评分类型
	String SCORETYPE = "scoretype";
	/**
	 * operation is a field key, separate from operatekey, opkey and optype found elsewhere.
	 */
	String OPERATION = "operation";
	// 函件类型
	String LETTERTYPE = "letterstype";
	// 分组单选字段
	String RADIOGROUP = "radiogroupfield";

	// 描述
	String DESCRIPTION = "description";
	// 是否澄清
	String ISCLARIFY = "isclarify";

	/**
	 * isbenifit and isnobenifit are two independent flags. Both can be stored at once, since
	 * neither is derived from the other here.
	 */
	String ISBENIFIT = "isbenifit";
	String ISNOBENIFIT = "isnobenifit";

	String PKGSCHEME = "pkgscheme";

	String AVERAGE = "average";

	/**
	 * offset and invalid are plain keys; offsettimes, declared later, is a different string.
	 */
	String OFFSET = "offset";
	String INVALID = "invalid";
	// 汇总方式
	String SUMTYPE_SUPPLIER = "1"; // 按供应商汇总
	/**
	 * The three summary codes are "1" to "3". SUMTYPE holds the field key, and these only name the
	 * values.
	 */
	String SUMTYPE_PACKAGE = "2"; // 按评审组汇总
	String SUMTYPE_PURLIST = "3"; // 按采购清单汇总

	// 计算方式
	String CALCWAY = "calcway";
	/**
	 * The auto and manual codes are "1" and "2". They are the same strings as many other two-way
	 * codes here, so they are only meaningful beside the calcway key.
	 */
	String CALCWAY_AUTO = "1"; // 自动
	String CALCWAY_MANU = "2"; // 手动
	// 唯一最优
	String FIRSTRANK = "firstrank";
	// 计价方式
	String RANKTYPE = "ranktype";
	/**
	 * The ranking codes run from "1" to "6". "5" and "6" are two distinct base-price variants, so
	 * a check for one does not cover the other.
	 */
	String RANKTYPE_MIN = "1";   // 最低价
	String RANKTYPE_MAX = "2";   // 最高价
	String RANKTYPE_AVG = "3";   // 均价
	String RANKTYPE_RANDOM = "4";// 随机
	String RANKTYPE_BASE = "5";  // 基准价
	String RANKTYPE_BASE2 = "6"; // 二次基准价
	// 组合排名标识
	String PKGGROUP = "pkggroup";
	/**
	 * pkggroup_id is a separate key from pkggroup, following the same _id suffix pattern as
	 * package_id and purlist_id.
	 */
	String PKGGROUP_ID = "pkggroup_id";
	// 谈判规则
	String NEGOTIATERULE_WIN = "1";
	/**
	 * The negotiation rule codes are "1" to "3", and the field key negotiaterule comes after them.
	 * Both the codes and the key are plain strings.
	 */
	String NEGOTIATERULE_TOP = "2";
	String NEGOTIATERULE_TENDER = "3";
	String NEGOTIATERULE = "negotiaterule";
	// 是否包含第一名
	String TOPSUPPLIER = "topsupplier";
	// 评标得分
	String SCORE = "score";
	// 收费方式
	String FEEWAY = "feeway";
	// 平均价
	String AVGPRICE = "avgprice";

	/**
	 * ispkgscheme is a flag distinct from the pkgscheme key declared earlier.
	 */
	String ISPKGSCHEME = "ispkgscheme";
	// 得分汇总参数
	String SCOREPARA = "scorepara";
	// 得分汇总计算公式
	String SCOREFORMULA = "scoreformula";
	// 平均方式
	String AVGTYPE = "avgtype";
	/**
	 * The averaging codes are "1", "2" and "3". The avgtype key declared just before them names
	 * the field.
	 */
	String AVGTYPE_NONE = "1";
	String AVGTYPE_ROW = "2";
	String AVGTYPE_QTY = "3";
	/**
	 * isclone, isquickpur and isQuickPurchase are three separate keys, although the names all
	 * suggest quick purchase. The third is mixed case, so a lower-case lookup misses it.
	 */
	String IS_QUICK_CLONE = "isclone";//快速采购克隆标识
	
	// 公告类型
	String PUBLISHTYPE = "publishtype";

	//问卷类型
	String QUESTYPE = "questype";
	String BIDMATERIAL ="bidmaterial";//采购清单归集
	String MATERIALNAME = "materialnane";
	/**
	 * createnegbill and viewnegbill name two actions; negotiatesum, on the following line, holds a
	 * count.
	 */
	String CREATE_NEGBILL = "createnegbill";//生成谈判单
	String VIEW_NEGBILL = "viewnegbill";// 查看谈判单 
	String NEGOTIATESUM = "negotiatesum";// 谈判供应商总数 
	String BAR_CHECK_APPROVAL = "checkapproval";
	String BAR_FAILURE = "failure";
	/**
	 * ratio, weight and calcvalue are bare keys. The ratio_ weight keys declared earlier do not
	 * match the plain ratio.
	 */
	String RATIO = "ratio";
	String WEIGHT = "weight";
	String CALCVALUE = "calcvalue";
	// 采购类型
	String PURTYPE = "purtype";

	/**
	 * pentitykey differs from entitykey by its leading p. srcentitykey, declared later, is a third
	 * distinct key.
	 */
	String ENTITYKEY = "entitykey";
	String PENTITYKEY = "pentitykey";
	//作废之前状态
	String PBILLSTATUS = "pbillstatus";
	/**
	 * pbillstatus and pbizstatus hold the earlier statuses under p-prefixed keys. They differ from
	 * billstatus and bizstatus themselves.
	 */
	String PBIZSTATUS = "pbizstatus";
	// 字体大小
	String FONTSIZE = "fontsize";
	// 问题答复
	String ANSWERQUE = "answerque";
	// 部门以及职位
	String DEPT = "dept";
	String POSITION = "position";
	// 业务角色
	String BIZROLE = "bizrole";
	// 是否通知
	String ISNOTIFY = "isnotify";
	// 采购品类
	String MATERIALGROUP = "materialgroup";
	/**
	 * Mixed-case value pkId. It does not match pkid.
	 */
	String PKID = "pkId";
	// 集中采购、分散采购
	String FOCUSPUR = "focuspur";
	/**
	 * focuspur and partialpur are two separate flag keys, not two codes of one field.
	 */
	String PARTIALPUR = "partialpur";

	// 是否放弃
	String ISABANDON = "isabandon";
	// 放弃理由
	String ABANDONREASON = "abandonreason";
	/**
	 * bar_tender is a toolbar key and does not match istender.
	 */
	String BAR_TENDER = "bar_tender";

	// 供应商名称
	String SUPNAME = "supname";

	/**
	 * The default-contact keys hold mobile1 and name1, not mobile and name. A lookup with MOBILE
	 * or NAME reaches a different field.
	 */
	String ISDEFAULT_LINK = "isdefault_link";
	String DEFAULTMOBILE = "mobile1";
	String DEFAULTNAME = "name1";
	// 指标库
	String INDEXLIB = "indexlib";
	/**
	 * item, itemvalue and itemscore share the item stem but are independent keys.
	 */
	String ITEM = "item";
	// 值
	String ITEMVALUE = "itemvalue";
	String VALUEFORM = "valuefrom";
	String VALUETO = "valueto";
	// 评分项得分
	String ITEMSCORE = "itemscore";
	// 竞价含税金额
	String VIETAXAMOUNT = "vietaxamount";
	/**
	 * billindexscore is separate from itemscore and score.
	 */
	String BILLINDEXSCORE = "billindexscore";
	
	/**
	 * isbidderauth is a flag key, distinct from bidder and newbidder.
	 */
	String ISBIDDERAUTH = "isbidderauth";
	
	//角色字段
	//创建人角色
	String CREATORROLE = "creatorrole";
	//组长角色
	String LEADERROLE = "leaderrole";
	//评分人角色
	String SCORERROLE = "scorerrole";
	//参与人角色
	String PARTERROLE = "parterrole";
	//邀标节点
	String INVITENODE = "invitenode";
	
	//是否兼职
	String ISPARTJOB = "ispartjob";
	//直属上级
	String SUPERIOR = "superior";
	
	// 函件类型
	String LETTERTYPE_WIN = "1";
	/**
	 * The letter-type codes are the strings "1" to "7" and "9". Like the other numeric code sets,
	 * they only carry meaning beside the letterstype field.
	 */
	String LETTERTYPE_CANDIDATE = "2";
	String LETTERTYPE_FAIL = "3";
	String LETTERTYPE_INVITE = "4";
	String LETTERTYPE_DEVELOP = "5";
	String LETTERTYPE_NOTRECOMMEND = "6";
	String LETTERTYPE_CLARIFY = "7";
	String LETTERTYPE_PREWIN = "9";
	
	//供应商分录
	String SUPENTRYENTITY = "supentryentity";
	/**
	 * suppliernum is separate from suppliernumber and suppliername declared right after it.
	 */
	String SUPPLIERNUM = "suppliernum";
	//供应商名称
	String SUPPLIERNAME = "suppliername";
	//供应商编码
	String SUPPLIERNUMBER = "suppliernumber";
	//采购报告
	String PURREPORT = "purreport";
	/**
	 * chassistype and solereason are standalone keys with no related codes declared here.
	 */
	String CHASSISTYPE = "chassistype";
	//其他中选原则
	String OTHERWINRULE = "otherwinrule";
	String SOLEREASON = "solereason";
	//原因备注
	String REASONREMARK = "reasonremark";
	
	// 确认、拒绝
	String CONFIRM = "confirm";
	/**
	 * confirm and refuse are plain lower-case words that serve as keys.
	 */
	String REFUSE = "refuse";
	
	//是否生成采购合同
	String ISCREATPUR="iscreatpur";
	//合同分录
	String CONTRACT = "contract";
	//合同行号
	String CONLINENUM="conlinenum";
	//价格业务类型
	String PRICEBIZTYPE= "pricebiztype";
	/**
	 * purlistreqid is distinct from purlistid and purlist_id.
	 */
	String PURLISTREQID="purlistreqid";
	
	/**
	 * ismanualscore differs from ismanualscoretask declared later. The two flags are independent.
	 */
	String ISMANUALSCORE = "ismanualscore";
	String ISITEMSUPPLIER = "isitemsupplier";
	String ISNEEDINVITE = "isneedinvite";
	/**
	 * isneedinvite2 is a second flag beside isneedinvite, told apart only by the digit.
	 */
	String ISNEEDINVITE2 = "isneedinvite2";
	String PURLISTENTRY_FJ ="purlistentry_fj";	//采购清单采购文件
	String PURLISTENTRY_SUPFJ = "purlistentry_supfj";	//采购清单供应商附件
	
	String ISNEEDBIDDOC = "isneedbiddoc";	// 供应商投标文件上传必填
	/**
	 * isneedbiddoc_p differs from isneedbiddoc by the _p suffix, so the two requirements are
	 * stored separately.
	 */
	String ISNEEDBIDDOC_P = "isneedbiddoc_p";	// 采购方投标文件上传必填
	String ISNEGOTIABLE = "isnegotiable";
	String ISCHGMATERIAL = "ischgmaterial";
	String ISDECISIONRESULT = "isdecisionresult";
	/**
	 * isratio_oth is a flag key, separate from the weight key ratio_oth.
	 */
	String ISRATIO_OTH= "isratio_oth";
	//组织架构
	String ORG = "org";
	/**
	 * org_tmp is distinct from org, entryorg and entry_org.
	 */
	String ORG_TMP = "org_tmp";
	//结果状态
	String RESULTSTATUS = "resultstatus";
	//是否临时性删除供应商
	String ISTEMPPUSH = "istemppush";
	/**
	 * tempreason sits beside the istemppush flag declared just before it, as its own key.
	 */
	String TEMPREASON = "tempreason";
	//供应商所属IP
	String SUPPLIERIP = "supplierip";
	/**
	 * Same string as DECISION_TYPE declared later, so both names reach one key.
	 */
	String DECISIONTYPE = "decisiontype";
	//默认方案
	long DEFAULT_SCHEMEID = 898542570521543680L;
	//评分方式
	String SCOREMETHOD = "scoremethod";
	//百分比
	String SCOREMETHOD_PERCENT = "1";
	//实际参考价
	String SCOREMETHOD_ACTUAL = "2";
	//最终核标金额
	String SCOREMETHOD_FINAL = "3";
	// 最高限价
	String MAXPRICE = "maxprice";
	/**
	 * maxtaxprice is the taxed partner of maxprice.
	 */
	String MAXTAXPRICE = "maxtaxprice";
	//操作人-插件
	String NODEUSER = "nodeuser";
	/**
	 * userplugin is one choice for the node user. The class named as a string just below is not
	 * checked by the compiler, so renaming or moving that class without updating the string breaks
	 * the reference silently.
	 */
	String NODEUSER_PLUGIN = "userplugin";
	//操作人-平台
	String NODEUSER_STAND = "kd.scm.pds.common.nodehandler.PdsNodeUserHandlerStand";
	/**
	 * The submit, unsubmit, audit and unaudit keys come in user and date pairs, such as submitter
	 * with submitdate, and continue in that pattern for four pairs.
	 */
	String SUBMITTER = "submitter";
	String SUBMITDATE = "submitdate";
	String UNSUBMITTER = "unsubmitter";
	String UNSUBMITDATE = "unsubmitdate";
	String AUDITOR = "auditor";
	String AUDITDATE = "auditdate";
	String UNAUDITOR = "unauditor";
	String UNAUDITDATE = "unauditdate";
	
	// 支付费用
	String PAYSTATUS = "paystatus";
	String FEEITEM = "feeitem";
	/**
	 * The fee-item codes are digit strings. A numeric id needs String.valueOf before it can equal
	 * one of them through equals.
	 */
	String FEEITEM_DOC = "775219867547625472";
	String FEEITEM_FEE = "775220031326809088";
	String FEEITEM_ALL = "775220440363722752";
	String FEEAMOUNT = "feeamount";		//费用金额
	String DOCAMOUNT = "docamount";		//文档费用金额
	String FS_PACKAGE = "fs_package";
	/**
	 * The fee-way codes share one prefix and differ only in their last two characters. They are
	 * compared as whole strings.
	 */
	String FEEWAY_NOFEE = "C020701";
	String FEEWAY_BYPROJECT = "C020702";
	String FEEWAY_BYPACKAGE = "C020703";
	/**
	 * entrypackage, packfeeamount and packdocamount hold package-level fees, separate from
	 * feeamount and docamount above.
	 */
	String ENTRYPACKAGE = "entrypackage";
	String PACKFEEAMOUNT = "packfeeamount";   //包费用金额
	String PACKDOCAMOUNT = "packdocamount";  //包文档费用金额
	
	/**
	 * loccurr is distinct from loccurrency declared later.
	 */
	String LOCCURR = "loccurr";
	String LOWVALUE = "lowvalue";
	/**
	 * The value is hightvalue. Lookups must use that exact spelling to match.
	 */
	String HIGHTVALUE = "hightvalue";
	
	/**
	 * issourcesupplier is a separate flag from issupplier.
	 */
	String ISSOURCESUPPLIER = "issourcesupplier";
	// 子流程节点、子模板
	String SUBBIZNODE = "subbiznode";
	/**
	 * subbiznode and subtemplate are the sub- partners of biznode and template.
	 */
	String SUBTEMPLATE = "subtemplate";
	//管理方式
	String MANAGETYPE_BYPROJECT = "1";
	/**
	 * The management codes are "1" to "3", which are the same strings used by other code sets
	 * here.
	 */
	String MANAGETYPE_BYPACKAGE =  "2";
	String MANAGETYPE_BYPURLIST =  "3";
	//保证金实体
	String AMOUNT = "amount";
	/**
	 * payamount, paydate, supplier, bizpartner, opkey and date are plain keys with no shared
	 * prefix.
	 */
	String PAYAMOUNT = "payamount";
	String PAYDATE = "paydate";
	String SUPPLIER = "supplier";
	String BIZPARTNER = "bizpartner";
	String OPKEY = "opkey";
	String DATE = "date";
	//保证金余额实体
	String RETURNAMOUNT = "returnamount";
	/**
	 * returnamount, transferamount, surplusid, packfeeitem and feewayid are independent keys.
	 */
	String TRANSFERAMOUNT = "transferamount";
	String SURPLUSID = "surplusid";
	String PACKFEEITEM = "packfeeitem";
	String FEEWAYID = "feewayid";
	
	//保证金使用实体
	String USESURPLUS = "usesurplus";
	/**
	 * issurplus is a flag, and usedate, presurplusamount, surplusamount and surplusfields are
	 * separate value keys.
	 */
	String ISSURPLUS = "issurplus";
	String USEDATE = "usedate";
	String PRESURPLUSAMOUNT = "presurplusamount";
	String SURPLUSAMOUNT = "surplusamount";
	String SURPLUSFIELDS = "surplusfields";
	
	//保证金转账实体
	String TRANSFERUSER = "transferuser";
	/**
	 * transferdate pairs with transferuser above as a user and date pair.
	 */
	String TRANSFERDATE = "transferdate";
	
	//子流程分录
	String ENTRYSUBFLOW = "entrysubflow";
	/**
	 * The contract quantity and amount keys (contractqty, contractamt and contracttaxamt) share
	 * the contract stem but differ from the plain contract key.
	 */
	String CONTRACTQTY = "contractqty";
	String CONTRACTAMT = "contractamt";
	String CONTRACTTAXAMT = "contracttaxamt";
	String SUBBIZOBJECT = "subbizobject";
	/**
	 * ENTRY_MAINFLOW holds the same string as ENTRYMAINFLOW, and ENTRY_SUBFLOW on the next line
	 * holds the same string as ENTRYSUBFLOW. Either name of each pair reaches one key.
	 */
	String ENTRY_MAINFLOW = "entrymainflow";
	String ENTRY_SUBFLOW = "entrysubflow";
	
	/**
	 * subisflowchart is the sub- partner of isflowchart.
	 */
	String ISFLOWCHART = "isflowchart";
	String SUBISFLOWCHART = "subisflowchart";
	String NEXTNODE = "nextnode";
	String TENDERID = "tenderid";
	String QUOTEID = "quoteid";
	
	/**
	 * subflowbizstatus is distinct from flowbizstatus.
	 */
	String SUBFLOWBIZSTATUS = "subflowbizstatus";
	//基础资料id
	String FBASEDATAID = "fbasedataid";
	
	String CONTRACTTYPE = "contracttype";
	//计价单位
	String PRICE_UOM = "price_uom";
	//计价精度
	String PRICEPRECISION = "priceprecision";
	/**
	 * taxtype is the field key. The tax codes that follow are "1", "2" and "3".
	 */
	String TAXTYPE = "taxtype";
	//含税
	String TAXTYPE_TAX = "1";
	//不含税
	String TAXTYPE_NOTAX = "2";
	//价内税
	String TAXTYPE_TAX_INNER = "3";
	
	/**
	 * Digit string, not a long. Turn a numeric id into text before comparing it with this value.
	 */
	String BIZ_TYPE_ID = "422857170485263360";
	String ISQUOTEBIDOPEN = "isquotebidopen";
	/**
	 * Mixed-case value isQuickPurchase, separate from isquickpur.
	 */
	String ISQUICKPURCHASE = "isQuickPurchase";

	String SCENEITEM = "sceneitem";
	String FID = "fid";
	String ISDECISION = "isdecision";
	String FILTERGRIDAP = "filtergridap";
	/**
	 * Same string as PLUGIN_NAME declared earlier, so both names reach one key.
	 */
	String PLUGINNAME = "pluginname";
	String BASEDATA = "basedata";
	String FIELDID = "fieldid";
	String MATCHFIELD = "matchfield";
	/**
	 * desc is a bare key; description, declared earlier, is a different one.
	 */
	String DESC = "desc";

	// 采购清单模板
	String ENTRY = "entry";
	/**
	 * purlisttpl and the srcflowconfig key below are entity-level names, not field keys.
	 */
	String PUR_LIST_TPL = "purlisttpl";
	// 寻源流程配置
	String SRC_FLOW_CONFIG = "srcflowconfig";

	/**
	 * qfilter and qfilters differ only by the plural s.
	 */
	String QFILTER = "qfilter";
	String QFILTERS = "qfilters";

	String ENTRYENABLE = "entryenable";
	// 保证金余额汇总
	String SURPLUSTYPE = "surplustype";
	/**
	 * The surplus-summary keys all start with sum, from sumreceipt to sumuse. They are independent
	 * of each other.
	 */
	String CARRYOVERAMOUNT = "carryoveramount";
	String CARRYOVERDATE = "carryoverdate";
	String SUMRECEIPT = "sumreceipt";
	String SUMRETURN = "sumreturn";
	String SUMTRANSFER = "sumtransfer";
	String SUMCARRYOVER = "sumcarryover";
	String SUMADJUST = "sumadjust";
	String SUMUSE = "sumuse";
	String ISEXEMPT = "isexempt";
	String CONTEXT = "context";
	/**
	 * supplier_status contains an underscore, unlike most status keys here.
	 */
	String SUPPLIER_STATUS = "supplier_status";

	// 供应商画像
	String DISPLAYFIELDS = "displayfields";
	/**
	 * regauditstatus is distinct from auditstatus declared later.
	 */
	String REGAUDITSTATUS = "regauditstatus";
	
	//专家字段开始
	String EXPERT = "expert";
	/**
	 * The expert keys share the expert stem but are separate fields. indexclass, which closes the
	 * group, does not share it.
	 */
	String EXPERTNAME = "expertname";
	String EXPERTUSER = "expertuser";
	String EXPERTSOURCE = "expertsource";
	String EXPERTTYPE = "experttype";
	String EXPERTLEVEL = "expertlevel";
	String EXPERTORG = "expertorg";
	String INDEXCLASS = "indexclass";
	//专家字段结束

	String EXPERTCOUNT = "expertcount";
	/**
	 * currentrow, indextypeid, enable and price are unrelated bare keys.
	 */
	String CURRENTROW = "currentrow";
	String INDEXTYPEID = "indextypeid";
	String ENABLE = "enable";
	String PRICE = "price";

	// 采购清单缓存标识
	String PRE_PUR_LIST_CACHE_KEY = "prepurlistcache";
	// 轮次相关字段
	String TURNSOPENDATE = "turnsopendate";
	String TURNSBIDTIME = "turnsbidtime";
	String TURNSBIDSTATUS = "turnsbidstatus";
	String BIDNUMBER = "bidnumber";
	String BILLSTATUS = "billstatus";
	/**
	 * bos_list is separate from the other list-like keys here.
	 */
	String BOS_LIST = "bos_list";
	// 轮次信息分录
	String ENTRYENTITYTURNS = "entryentityturns";
	//通知供应商操作
	String NOTICESUP_ACTION = "noticesup_action";
	// 轮次:qty cfmqty precfmqty viebill
	String QTY = "qty";
	/**
	 * cfmqty and precfmqty differ by the pre prefix. viebill is an unrelated key.
	 */
	String CFMQTY = "cfmqty";
	String PRECFMQTY = "precfmqty";
	String VIEBILL = "viebill";
	
	//轮次字段
	String LABTURNS = "labturns";
	/**
	 * labtaxtype follows the lab prefix used by labturns and labvieturns.
	 */
	String LABTAXTYPE = "labtaxtype";
	//最新报价字段
	String TAXPRICE = "taxprice";
	/**
	 * The last* keys (lastprice, lasttaxprice, lastcurrency, lasttaxitem) mirror the untaxed and
	 * taxed price keys. Each is a separate field.
	 */
	String LASTPRICE = "lastprice";
	String LASTTAXPRICE = "lasttaxprice";
	String LASTCURRENCY = "lastcurrency";
	String TAXITEM = "taxitem";
	String TAXRATE = "taxrate";
	String LASTTAXITEM = "lasttaxitem";
	String TAXAMOUNT = "taxamount";
	/**
	 * The loc- keys are local-currency versions of price and amount, with four distinct strings.
	 */
	String LOCPRICE = "locprice";
	String LOCTAXPRICE = "loctaxprice";
	String LOCAMOUNT = "locamount";
	String LOCTAXAMOUNT = "loctaxamount";
	String SRCENTRYID = "srcentryid";
	String ORDER = "order";
	/**
	 * negturns and vieturns are counters for different processes; both are separate from turns.
	 */
	String NEGTURNS = "negturns";
	String OPTIMALPRICE = "optimalprice";
	String OPTIMALTAXPRICE = "optimaltaxprice";
	String VIETURNS = "vieturns";
	String LABVIETURNS = "labvieturns";

	//竞价结束后报价时，是否刷新排名
	String ISOPENRANK = "isopenrank";
	//竞价技术方案
	String VIETECHSCHEME = "vietechscheme";
	// 数据库
	String VIETECHSCHEME_DB = "1";
	// Redis
	String VIETECHSCHEME_REDIS = "2";
	// Redis + MQ
	String VIETECHSCHEME_REDIS_MQ = "3";
	/**
	 * tndrefreshtimes and srcrefreshtimes differ by their leading three letters only.
	 */
	String TNDREFRESHTIMES = "tndrefreshtimes";
	String SRCREFRESHTIMES = "srcrefreshtimes";
	String AUTOSAVETIMES = "autosavetimes";
	String OPTIMALQUOTE = "optimalquote";

	/**
	 * supplierquote and optimalsupplier are unrelated to the optimalquote key just above.
	 */
	String SUPPLIERQUOTE = "supplierquote";
	String OPTIMALSUPPLIER = "optimalsupplier";

	/**
	 * ischanged, historyprice and historytaxprice are separate keys.
	 */
	String ISCHANGED = "ischanged";
	String HISTORYPRICE = "historyprice";
	String HISTORYTAXPRICE = "historytaxprice";

	// 一票否决字段
	String SCORERVETO = "scorerveto";
	// 是否扣分
	String ISDEDUCT = "isdeduct";
	// 是否公式
	String ISFORMULA = "isformula";
	// 一票否决
	String VETO = "veto";
	// 公式
	String FORMULA = "formula";
	// 已评分数量
	String SCOREDCOUNT = "scoredCount";
	// 是否拷贝专家分数
	String ISCOPY = "iscopy";
	// 是否自动评分
	String ISAUTOSCORE = "isautoscore";
	// 子指标
	String SUBINDEX = "subindex";
	// 是否缺失供应商报价
	String ISSUABNORMAL = "issuabnormal";
	// 是否需求下推
	String ISDEMANDPUSH = "isdemandpush";
	/**
	 * vie_purlist carries an underscore, unlike purlist and purlists.
	 */
	String VIE_PURLIST = "vie_purlist";
	
	// 供应商增量发标
	String ADDSUPPLIER = "addsupplier";
	//专家是否到场
	String ISPRESENT = "ispresent";
	//专家是否签到
	String ISSIGNIN = "issignin";
	//专家签到时间
	String SIGNINTIME = "signintime";
	//是否允许修改评分
	String ISAUDITSCORE = "isauditscore";
	/**
	 * member stands alone. The two attachment keys after it repeat the values of ATTACHMENT_PANEL
	 * and ATTACHMENT_PANEL_AP.
	 */
	String MEMBER = "member";
	String ATTACHMENTPANEL = "attachmentpanel";
	String ATTACHMENTPANELAP = "attachmentpanelap";
	//投标文件
	String BIDDOC = "biddoc";
	
	//isv编码
	String ISV_ID = "isv_id";
	/**
	 * The ISV code is an exact, case-sensitive literal compared against the isv_id key above it.
	 */
	String ISV_KINGDEE = "kingdee";
	//排序业务字段
	String ORDERBY = "orderby";
	//修改节点标识
	String ISMODIFYNODE = "ismodifynode";
	
	//公告 
	//发布状态
	String PUBLISHSTATUS = "publishstatus";
	//公告   发布日期
	String PUBLISHDATE = "publishdate"; 
	//公告   发布人
	String PUBLISHER = "publisher";
	// 提价
	String INCREASEPRICE="increaseprice";
	// 消息
	String MESSAGE="message";
	// 接收人
	String RECEIVER="receiver";
	// 提前预警
	String EARLYWARN="earlywarn";
	// 编制人
	String COMPILER = "compiler";
	// 处理人
	String HANDLER = "handler";
	//自动确认
	String AUTOCONFIRM = "autoconfirm";
	//调整
	String ADJUST = "adjust";
	//通知标题
	String NOTICE_TITLE = "noticetitle";
	//通知模板
	String NOTICE_TPL = "noticetpl";
	//供应商范围
	String SUP_SCOPE = "supscope";
	
	//单据日期
	String BILL_DATE = "billdate";
	//到期日
	String DUE_DATE = "duedate";
	//来源单据编号
	String SRC_BILL_NO = "srcbillno";
	//来源单据类型
	String SRC_BILL_TYPE = "srcbilltype";
	//来源单据id
	String SRC_BILL_ID = "srcbillid";
	//是否默认
	String IS_DEFAULT = "isdefault";
	/**
	 * tenderside is a standalone key with no codes declared here.
	 */
	String TENDERSIDE = "tenderside";
	

	//插件编码
	String EXTPLUGIN = "extplugin";
	//供应商用户
	String SUPPLIERUSER = "supplieruser";
	//谈判
	String NEGOTIATE = "negotiate";
	/**
	 * lastupdateuser and lastupdatetime form a user and time pair.
	 */
	String LAST_UPDATE_USER = "lastupdateuser";
	String LAST_UPDATE_TIME = "lastupdatetime";
	//是否通知
	String ISNOTICE = "isnotice";

	//参数分录
	String ENTRYENTITY_PARA = "entryentity_para";
	/**
	 * The parameter keys are parameter, paramname, paramtype, ismustinput and paramvalue.
	 * ismustinput differs from the later mustinput.
	 */
	String PARAMETER="parameter";
	String PARAMNAME="paramname";
	String PARAMTYPE="paramtype";
	String ISMUSTINPUT="ismustinput";
	String PARAMVALUE="paramvalue";
	//基础资料名称
	String BASEDATAINFO="basedatainfo";
	// 偏移次数
	String OFFSETTIMES = "offsettimes";
	// 默认值
	String DEFAULTVALUE = "defaultvalue";
	//原因
	String REASON = "reason";
	/**
	 * award is distinct from expertaward declared later.
	 */
	String AWARD = "award";

	String BILLNO = "billno";
	/**
	 * clarifytime differs from clarify and isclarify.
	 */
	String CLARIFYTIME = "clarifytime";

	String NEWREPLYDATE = "newreplydate";

	/**
	 * biddetail and bidsummary differ from bidsum.
	 */
	String BIDDETAIL = "biddetail";
	String BIDSUMMARY = "bidsummary";
 
	/* 订单相关字段 */
	// 订单数量、订单金额、订单含税金额
	String ORDERQTY = "orderqty";
	/**
	 * orderqty, orderamt and ordertaxamt hold quantity, amount and taxed amount under separate
	 * keys.
	 */
	String ORDERAMT = "orderamt";
	String ORDERTAXAMT = "ordertaxamt";
	
	/* 价格库、寻源协议 */
	String ISPRICELIST = "ispricelist";
	/**
	 * ispricelist and issourcelist are two independent flags.
	 */
	String ISSOURCELIST = "issourcelist";
	String PROTOCOLQTY = "protocolqty";
	String QTYFROM = "qtyfrom";
	String QTYTO = "qtyto";
	// 阶梯数量、价格
	String TIEREDQTYFROM = "tieredqtyfrom";
	/**
	 * The tiered keys form from/to, price and taxed price groups. Each is its own field.
	 */
	String TIEREDQTYTO = "tieredqtyto";
	String TIEREDPRICE = "tieredprice";
	String TIEREDTAXPRICE = "tieredtaxprice";
	// 阶梯备注
	String TIEREDNOTE = "tierednote";
	// 阶梯项目
	String TIEREDPROJECT = "tieredproject";
	// 阶梯单位
	String TIEREDUNIT = "tieredunit";
	// 阶梯币别
	String TIEREDCURR = "tieredcurr";
	// 阶梯类型
	String TIEREDTYPE = "tieredtype";
	//无阶梯
	String TIEREDTYPE_NON = "1";
	//主实体分录
	String TIEREDTYPE_ENTRY = "2";
	//子分录
	String TIEREDTYPE_SUBENTRY = "3";
	//需求来源
	String REQSOURCE = "reqsource";
	//源单编号
	String SRCBILLNO = "srcbillno";
	//价格库编号
	String PRICELISTNO = "pricelistno";
	//价格库id
	String PRICELISTID = "pricelistid";
	//寻源协议单编号
	String SOURCELISTNO = "sourcelistno";
	//寻源协议单id
	String SOURCELISTID = "sourcelistid";
	//分录字段
	String TIEREDADVCONAP = "tieredadvconap";
	/**
	 * subentryentity differs from entryentity and subentry_node.
	 */
	String SUBENTRYENTITY = "subentryentity";
	

	/**
	 * The three notice flags (isbidnotice, iswinnotice, isendnotice) are independent keys.
	 */
	String ISBIDNOTICE = "isbidnotice";
	String ISWINNOTICE = "iswinnotice";
	String ISENDNOTICE = "isendnotice";
	String OPENSTATUS = "openstatus";
	
	/**
	 * isautoopen, materialmodel, senddate and supreplydate are unrelated keys.
	 */
	String ISAUTOOPEN = "isautoopen";
	String MATERIALMODEL = "materialmodel";
	String SENDDATE = "senddate";
	String SUPREPLYDATE = "supreplydate";

	/**
	 * Same string as SRC_BILL_TYPE declared earlier, so both names reach one key.
	 */
	String SRCBILLTYPE = "srcbilltype";
	String PAGEID = "pageid";

	String EXPERTTYPES = "experttypes";

	/**
	 * Same string as PLANOPENDATE declared later, so both names reach one key.
	 */
	String PLAN_OPEN_DATE = "planopendate";

	//是否补货
	String ISREPLENISH = "isreplenish";

	/**
	 * ENTRY_ORG holds entryorg while ENTRYORG below holds entry_org. Pick the constant by its
	 * value, not by where the underscore sits in its name.
	 */
	String ENTRY_ORG = "entryorg";

	String ENTRYORG="entry_org";
	
	/**
	 * isobjectpool through isautopublish are separate flags and operation keys with no code values
	 * declared for them.
	 */
	String ISOBJECTPOOL = "isobjectpool";
	String QUERYNEWQUOTE = "querynewquote";
	String QUERYALLQUOTE = "queryallquote";
	String QUERYANALYSE = "queryanalyse";
	String QUOTETENDENCY = "quotetendency";
	String ISAUTONEXTNODE = "isautonextnode";
	String ISAUTOCLOSE = "isautoclose";
	String ISAUTOPUBLISH = "isautopublish";
	/**
	 * Same string as APTITUDENAME declared later, so both names reach one key.
	 */
	String APTITUDE_NAME = "aptitudename";
	//新增评分模板
	String NEWSCHEME = "newscheme";
	//新增专家
	String NEWSCORER = "newscorer";

	/**
	 * supplierscope is distinct from supscope declared earlier.
	 */
	String SUPPLIERSCOPE = "supplierscope";

	// 供应商沟通
	String SRCBILLID = "srcbillid";
	String CONTENT = "content";
	String RESPONDER = "responder";
	String REPLYTIME = "replytime";
	String REPLYCONTENT = "replycontent";
	/**
	 * origin is the field key, and the codes that follow are "1", "2" and "3".
	 */
	String ORIGIN = "origin";
	// 需方
	String ORIGIN_PUR = "1";
	// 供方
	String ORIGIN_SUP = "2";
	// 双方
	String ORIGIN_BOTH = "3";
	// 是否手工评分任务
	String ISMANUALSCORETASK = "ismanualscoretask";

	/**
	 * ispaydocfee differs from ispayfee.
	 */
	String ISPAYDOCFEE = "ispaydocfee";

	/**
	 * Same string as ATTACHMENTPANELAP declared earlier. entryap on the next line is an unrelated
	 * key.
	 */
	String ATTACHMENT_PANEL_AP = "attachmentpanelap";
	String ENTRY_AP = "entryap";

	// 文件对接
	String BILL_ATTACHMENTS = "billattachments";
	/**
	 * The attachment keys come in plural and singular forms, such as entryattachments and
	 * entryattach. Each form is a distinct key.
	 */
	String ENTRY_ATTACHMENTS = "entryattachments";
	String REPORT_ATTACHMENTS = "reportattachments";
	String BILL_ATTACH = "billattach";
	String ENTRY_ATTACH = "entryattach";
	String REPORT_ATTACH = "reportattach";
	String FILESCHEME = "filescheme";
	String KEYFIELD = "keyfield";
	String TYPE = "type";
	/**
	 * serverip, serverport and username are field keys only; no address or account value is stored
	 * here.
	 */
	String SERVERIP = "serverip";
	String SERVERPORT = "serverport";
	String USERNAME = "username";
	String FILTERTYPE = "filtertype";
	String PKEYFIELD = "pkeyfield";
	String EXTFILTER = "extfilter";
	String FILEMETHOD = "filemethod";
	String FILEOBJECT = "fileobject";
	String FILECATALOGUE = "filecatalogue";
	String FILEOBJECTDATA = "fileobjectdata";
	String FILEATTACH = "fileattach";
	String FORMID = "formid";
	/**
	 * sub is also the value of SUB declared later, so both names give the same string.
	 */
	String PREFIX_SUB = "sub";

	/**
	 * Same string as ENTRYNODE declared earlier. subentrynode on the next line is a different key.
	 */
	String ENTRY_NODE = "entrynode";
	String SUBENTRY_NODE = "subentrynode";
	// 链接地址
	String URL = "url";
	/**
	 * fileurl differs from url and relativeUrl.
	 */
	String FILEURL = "fileurl";
	// 是否已归档
	String ISARCHIVED="isarchived";
	// 物料
	String MATERIAL="material";
	/**
	 * materialid is distinct from material and materialmodel.
	 */
	String MATERIALID = "materialid";
	// 分录所在实体
	String ENTRYENTITY_FIELD = "entryentity_field";
	/* 搜索栏实体 */
	// 查询字段
	String QUERYFIELD = "queryfield";
	// 匹配类型
	String MATCHTYPE = "matchtype";
	// 是否启用
	String FIELDENABLE = "fieldenable";
	// 查询字段类型
	String QUERYFIELDTYPE="queryfieldtype";
	// 报价字段类型
	String VALUEFIELDTYPE="valuefieldtype";
	// 查询字段名称
	String QUERYFIELDNAME="queryfieldname";
	// 采购执行大厅页签标识
	String PRO = "pro";
	// 采购执行大厅页签类型
	String PROTYPE = "protype"; 
	// 待办任务
	String TODOTASK = "todotask";
	// 已办任务
	String DONETASK = "donetask";
	// 关闭的任务
	String CLOSETASK = "closetask";
	// 竞价模式
	String VIEPATTERN = "viepattern";
	/**
	 * The bid-pattern codes are "1", "2" and "3". They belong to the viepattern field only.
	 */
	String VIEPATTERN_PRICE = "1";
	String VIEPATTERN_RATIO = "2";
	String VIEPATTERN_DIFFER = "3";
	// 竞价比
	String VIERATIO = "vieratio";
	// 竞价差
	String VIEDIFFER = "viediffer";
	// 竞价比最小值
	String VIEFROM = "viefrom";
	// 竞价比最大值
	String VIETO = "vieto";
	// 上轮竞价比
	String LASTVIERATIO = "lastvieratio";
	// 上轮差值
	String LASTVIEDIFFER = "lastviediffer";
	// 是否区域控制
	String ISREGIONCONTROL = "isregioncontrol";
	/**
	 * new is a bare key; isnew and newproject are different strings.
	 */
	String NEW = "new";
	// 计划开标时间
	String PLANOPENDATE = "planopendate";
	// 开标方式
	String OPENTYPE_ALL_MANUAL = "1";
	/**
	 * The opening-mode codes "1" to "4" and "9" overlap the later OPENTYPE_APT, OPENTYPE_TEC and
	 * OPENTYPE_BIZ, which are also "1", "2" and "3". "2" means the tec-and-biz mode in one set and
	 * tec opening in the other.
	 */
	String OPENTYPE_TEC_BIZ = "2";
	String OPENTYPE_AUTO = "3";
	String OPENTYPE_PARALLEL = "4";
	String OPENTYPE_AT_ONCE = "9";
	// 终止节点
	String TERMINALNODE = "terminalnode";
	/* 变更来源
	申请、需求 */
	String CHANGESOURCE = "changesource";
	/**
	 * The change-source codes are "1" to "3". apply and demand, which follow, are field keys
	 * rather than codes.
	 */
	String CHANGESOURCE_APPLY = "1";
	String CHANGESOURCE_DEMAND = "2";
	String CHANGESOURCE_PROJECT = "3";
	String APPLY = "apply";
	String DEMAND = "demand";
	// 批次号
	String BATCHNUMBER = "batchnumber";
	// 汇率表
	String EXRATE_TABLE = "exratetable";
	/**
	 * exratetable_id follows the _id suffix pattern beside exratetable.
	 */
	String EXRATE_TABLE_ID = "exratetable_id";
	// 汇率日期
	String EXRATE_DATE = "exratedate";
	// 汇率
	String EXRATE = "exrate";
	// 报价
	String QUOTATION = "quotation";
	// 比例划分方式
	String RATIOTYPE = "ratiotype";
	// 人工输入
	String RATIOTYPE_MANUAL = "1";
	// 按项目分配
	String RATIOTYPE_AUTO_PROJECT = "2";
	// 按包分配
	String RATIOTYPE_AUTO_PACKAGE = "3";
	// 按采购清单分配
	String RATIOTYPE_AUTO_PURLIST = "4";
	// 无需分配
	String RATIOTYPE_NONE = "9";
	// 尾差分配原则
	String SURPLUSRATIO = "surplusratio";
	// 首位优先
	String SURPLUSRATIO_FIRST = "1";
	// 按比例分配
	String SURPLUSRATIO_WEIGHT = "2";
	// 平分
	String SURPLUSRATIO_AVERAGE = "3";
	// 不分配
	String SURPLUSRATIO_NONE = "9";
	// 是否符合采购策略配置
	String ISFITTED = "isfitted";
	// 指标，用于指标选择器实体
	String INDEX = "index";
	// 指标标识
	String INDEXID = "indexid";
	// 评标方案类型
	String SCHEMETYPE = "schemetype";
	// 评分方案
	String SCHEMETYPE_SCORE = "1";
	// 资格性
	String SCHEMETYPE_APTITUDE = "2";
	// 对比
	String SCHEMETYPE_COMPARE = "3";
	// 专家评审
	String SCHEMETYPE_EXPERT = "4";
	// 成本单位
	String BASE_UNIT = "baseunit";
	// 成本数量
	String BASE_QTY = "baseqty";
	// 定标成本数量
	String CFM_BASE_QTY = "cfmbaseqty";
	// 报价单位
	String UNIT = "unit";
	// 是否资格评审
	String ISAPTITUDE = "isaptitude";
	// 是否二次资格评审
	String ISAPTITUDE2 = "isaptitude2";
	// 资格评审类型
	String APTITUDETYPE = "aptitudetype";
	// 备注
	String APTITUDENOTE = "aptitudenote";
	// 对比选项
	String COMPOBJ = "compobj";
	// 对比行
	String COMPROW = "comprow";
	// 线下标识
	String ISOFFLINE = "isoffline";
	// 日期字段
	String DATEFIELD = "datefield";

	// 计算按钮
	String BAR_CALCULATE = "bar_calculate";
	// 交货期
	String DELIVERDATE = "deliverdate";
	// 评分方案
	String SCHEME = "scheme";
	/**
	 * valuetype is separate from valuefieldtype.
	 */
	String VALUETYPE = "valuetype";
	// 是否在线
	String ISONLINE = "isonline";
	// 文本值
	String TXTVALUE = "txtvalue";
	// 模板类型
	String TPLTYPE="tpltype";
	// 通知供应商
	String TPLTYPE_NOTICE="1";
	// 函件
	String TPLTYPE_LETTERS="2";
	// 消息
	String TPLTYPE_MESSAGE="3";
	// 采购方单据
	String TPLTYPE_DOC_PUR="4";
	// 供应商单据
	String TPLTYPE_DOC_SUP="5";
	/**
	 * richtexteditorap is a control key distinct from the file and filename keys that follow.
	 */
	String RICHTEXTEDITORAP = "richtexteditorap";
	// 富文本实体标识
	String FILE = "file";
	// 富文本文件名称
	String FILENAME = "filename";
	// 标书模板
	String BIDDOCTPL = "biddoctpl";
	/**
	 * _tag starts with an underscore, which suggests it is meant as a suffix. Appended to a key
	 * such as param it gives param_tag, the value of PARAM_TAG declared later.
	 */
	String _TAG = "_tag";
	String PDS = "pds";
	// 表单UID
	String UID = "uid";

	/**
	 * maxscore and minscore differ from itemmaxscore and itemminscore declared later.
	 */
	String MAXSCORE = "maxscore";

	String MINSCORE = "minscore";
	// 是否按项目
	String ISBYPROJECT = "isbyproject";
	// 指标内码
	String SRCINDEXID = "srcindexid";
	/**
	 * isopinion is a standalone flag.
	 */
	String ISOPINION = "isopinion";
	// 是否资格开标
	String ISAPTOPEN = "isaptopen";
	/**
	 * aptopendate and aptopenuser form the qualification user and date pair, matching the tec and
	 * biz pairs.
	 */
	String APTOPENDATE = "aptopendate";
	String APTOPENUSER = "aptopenuser";

	/**
	 * score_entry carries an underscore, unlike most entry keys.
	 */
	String SCORE_ENTRY = "score_entry";
	// 是否采购代理
	String ISPURAGENT = "ispuragent";
	// 是否非负
	String ISNONNEGATIVE = "isnonnegative";
	// 评分参数2
	String SCOREPARA2 = "scorepara2";
	// 是否启用扩展节点
	String ISENABLEEXTNODE = "isenableextnode";
	// 寻源公告查询标
	String QUERYNOTICE = "querynotice";

	// 是否隐藏供应商
	String ISHIDESUPPLIER = "ishidesupplier";
	// 供应商编码字段
	String SUPPLIERCODE = "suppliercode";

	// 方案得分
	String SCHEMESCORE = "schemescore";
	// 预计合同额
	String PREAMOUNT = "preamount";
	// 预计合同额(含税)
	String PRETAXAMOUNT = "pretaxamount";
	// 预中标比例
	String PREORDERRATIO1 = "preorderratio1";
	// 供应商开标方式
	String SUPOPENTYPE = "supopentype";
	// 是否满足后续规则1-资格评审推送
	String ISAPTPUSH = "isaptpush";
	// 是否满足后续规则2-资格评审推送
	String ISAPTPUSH2 = "isaptpush2";
	// 是否满足后续规则3-定标环节推送规则
	String ISBIDPUSH = "isbidpush";
	/**
	 * base and cancel are bare keys, while param_tag, basedatavalue and basedatatype follow as
	 * separate fields.
	 */
	String BASE = "base";
	String CANCEL = "cancel";
	String PARAM_TAG = "param_tag";
	String BASEDATAVALUE = "basedatavalue";
	String BASEDATATYPE = "basedatatype";
	/**
	 * Mixed-case value returnData. paramCallBack on the next line is also mixed case.
	 */
	String RETURNDATA = "returnData";
	String PARAMCALLBACK = "paramCallBack";
	// 基础资料缓存entitykey标识
	String CACHE_KEY_BASE_ENTITY = "baseentitynumber";
	/**
	 * note, comboinfo, combovalue, applytime and visible are unrelated keys.
	 */
	String NOTE = "note";
	String COMBO_INFO = "comboinfo";
	String COMBOVALUE = "combovalue";
	String APPLYTIME = "applytime";
	String VISIBLE = "visible";
	// 技术、商务、资格
	String TEC = "tec";
	/**
	 * tec, biz and apt are short stems, and the scheme keys that follow append scheme to them. For
	 * example tec + scheme gives tecscheme.
	 */
	String BIZ = "biz";
	String APT = "apt";
	String TECSCHEME = "tecscheme";
	String BIZSCHEME = "bizscheme";
	String APTSCHEME = "aptscheme";
	/**
	 * opennum, openrole and openpass form a group, as do the encryptnum, encryptrole and
	 * decryptpass keys below.
	 */
	String OPENNUM = "opennum";
	String OPENROLE = "openrole";
	String OPENPASS = "openpass";
	// 是否按包开标
	String ISOPENBYPKG = "isopenbypkg";
	// 加密人数
	String ENCRYPTNUM = "encryptnum";
	// 加密角色
	String ENCRYPTROLE = "encryptrole";
	// 解密密码
	String DECRYPTPASS = "decryptpass";
	/**
	 * isencryptbypkg parallels isopenbypkg above as a separate flag.
	 */
	String ISENCRYPTBYPKG = "isencryptbypkg";
	// 供应商加密人数
	String SUPENCRYPTNUM = "supencryptnum";
	// 供应商解密密码
	String SUPDECRYPTPASS = "supdecryptpass";
	// 资格开标
	String OPENTYPE_APT = "1";
	// 技术开标
	String OPENTYPE_TEC = "2";
	// 商务开标
	String OPENTYPE_BIZ = "3";
	/**
	 * The encrypt and decrypt keys pair a flag with a date, as in isencrypt with encryptdate and
	 * isdecrypt with decryptdate.
	 */
	String ISOPENCONTROL = "isopencontrol";
	String ENTITYID = "entityid";
	String ISENCRYPT = "isencrypt";
	String ENCRYPTDATE = "encryptdate";
	String ISDECRYPT = "isdecrypt";
	String DECRYPTDATE = "decryptdate";
	String ENCRYPTCODE = "encryptcode";
	// 开标控制
	String ISBIDOPEN = "isbidopen";
	/**
	 * bidopendate pairs with the isbidopen flag above it.
	 */
	String BIDOPENDATE = "bidopendate";
	String SOURCEBILL = "sourcebill";
	String TARGETBILL = "targetbill";
	String SOURCEFIELD = "sourcefield";
	String TARGETFIELD = "targetfield";

	/**
	 * Same string as DECISIONTYPE declared earlier.
	 */
	String DECISION_TYPE = "decisiontype";
	String ISREPEATED = "isrepeated";
	/**
	 * enrollsupplier is distinct from enroll and isenroll.
	 */
	String ENROLL_SUPPLIER = "enrollsupplier";
	// 谈判过滤方案编码
	String NEGFILTERNUMBER = "negotiate001";
	// 终止竞价
	String ISTERMINATE = "isterminate";
	/**
	 * terminatedate pairs with the isterminate flag above it.
	 */
	String TERMINATEDATE = "terminatedate";

	// 是否竞价发布
	String ISVIEPUBLISH = "isviepublish";
	// 是否招标发布
	String ISBIDPUBLISH = "isbidpublish";
	// 当前排名
	String CURRENTRANK = "currentrank";
	/**
	 * purlistid0 differs from purlistid by its trailing digit.
	 */
	String PURLISTID0 = "purlistid0";
	//手动选择供应商
	String ISMANUALSELECT = "ismanualselect";
	/**
	 * srcentitykey is separate from entitykey and pentitykey.
	 */
	String SRCENTITYKEY = "srcentitykey";

	// 过滤字段
	String FILTERFIELD = "filterfield";
	//成本项目
	String COSTITEM = "costitem";
	//成本项目类别
	String COSTITEMCLASS = "costitemclass";
	// 成本明细模板
	String COSTDETAILTPL = "costdetailtpl";
	// 寻源流程
	String SOURCEFLOW = "sourceflow";
	// 成本明细
	String COSTDETAIL = "costdetail";
	// 表单设计器
	String IDE_FORMDESIGNER="ide_formdesigner";
	/**
	 * The sub- quantity, price and amount keys form their own set next to the plain ones.
	 */
	String CURRENCYID = "currencyid";
	String SUBQTY = "subqty";
	String SUBPRICE = "subprice";
	String SUBTAXPRICE = "subtaxprice";
	String SUBAMOUNT = "subamount";
	String SUBTAXAMOUNT = "subtaxamount";
	// 追溯关系
	String TREEENTRYENTITY = "treeentryentity";
	/**
	 * Same string as PREFIX_SUB declared earlier.
	 */
	String SUB = "sub";
	String SUMAMOUNT = "sumamount";
	String SUMTAXAMOUNT = "sumtaxamount";
	String SUMQTY = "sumqty";
	/**
	 * parententryid differs from parentid and entryparentid.
	 */
	String PARENTENTRYID = "parententryid";
	String PID = "pid";
	String IS_ALLOW_OPERATE = "isallowoperate";
	// 提交方式
	String SUBMITTYPE = "submittype";
	// 排序字段ID
	String ORDERBYID = "orderbyid";
	/**
	 * unenroll is a separate key from enroll and the enrollquery key that follows.
	 */
	String UNENROLL = "unenroll";
	// 报名查询
	String ENROLLQUERY = "enrollquery";
	// 最小打分
	String ITEMMINSCORE = "itemminscore";
	// 最大打分
	String ITEMMAXSCORE = "itemmaxscore";
	// 子项数量
	String CHILDCOUNT = "childcount";
	// 最小/基准得分比例
	String MINSCORERATIO = "minscoreratio";
	String BASESCORERATIO = "basescoreratio";
	/**
	 * calc_amount carries an underscore and does not match calcvalue.
	 */
	String CALC_AMOUNT = "calc_amount";
	// 报名确认
	String ITEMPROJECT = "itemproject";
	/**
	 * enrollpackage and enrollparentid follow the enroll prefix and are distinct from package and
	 * parentid.
	 */
	String ENROLLPACKAGE = "enrollpackage";
	String ENROLLPARENTID = "enrollparentid";
	String SOURCEBILLID = "sourcebillid";
	String SOURCEENTRYID = "sourceentryid";
	String BIZOPERATELOG = "bizoperatelog";
	String CREATOR = "creator";
	String CREATETIME = "createtime";
	String USER = "user";
	String BIZUSER = "bizuser";
	String TITLE = "title";
	String OPTYPE = "optype";
	String DEMANDSTATUS =  "demandstatus";
	String DEMANDQTY =  "demandqty";
	/**
	 * entryid is a plain key, separate from the various *_entryid keys.
	 */
	String ENTRYID="entryid";
	String SRCINDEXLIBID="srcindexlibid";
	// 预览模板
	String PREVIEW_TEMPLATEID="preview_templateid";
	// 评分提交
	String SCORE_SUBMIT = "scoresubmit";
	// 评价
	/* 评价日期 */
	String EVALUATEDATE = "evaluatedate";
	/* 评价类型，评分、等级 */
	String EVALUATETYPE = "evaluatetype";
	/* 分数区间from */
	String EVALUATEFROM = "evaluatefrom";
	/* 分数区间to */
	String EVALUATETO = "evaluateto";
	/* 评分 */
	String EVALUATESCORE = "evaluatescore";
	/* 评分等级 */
	String EVALUATEGRADE = "evaluategrade";
	/* 暂停日期from */
	String PAUSEFROM = "pausefrom";
	/* 暂停日期to */
	String PAUSETO = "pauseto";

	/* 资格证书名称 */
	String APTITUDENAME = "aptitudename";
	/* 发证机关 */
	String ISSUEORG = "issueorg";
	/* 证书编号 */
	String APTITUDENUMBER = "aptitudenumber";
	/* 资格等级 */
	String APTITUDEGRADE = "aptitudegrade";
	/* 发证日期 */
	String ISSUEDATE = "issuedate";
	/* 有效期至 */
	String DATETO = "dateto";
	/* 核查日期 */
	String CHECKDATE = "checkdate";

	/* 专家是否打分标识 */
	String SCORERSCORED = "scorerscored";
	/**
	 * entry_aptitude carries an underscore, unlike entryenroll or entrynode.
	 */
	String ENTRY_APTITUDE = "entry_aptitude";
	String SUBRATIO = "subratio";
	String SUMRATIO = "sumratio";
	String BASEVALUE = "basevalue";
	/**
	 * newprojectcreator and newbidder are the new- partners of projectcreator and bidder.
	 */
	String NEWPROJECTCREATOR = "newprojectcreator";
	String NEWBIDDER = "newbidder";
	
	String COUNT = "count";
	
	/**
	 * count2 differs from count by the trailing digit.
	 */
	String COUNT2 = "count2";
	String CHGSRCBILLID = "chgsrcbillid";
	// 决策事项
	String DECISIONITEM = "decisionitem";
	/**
	 * _id starts with an underscore, so appended to a stem such as package it gives package_id,
	 * the same string as PACKAGE_ID.
	 */
	String _ID = "_id";
	String REQUESTNAME = "requestname";
	String SELECT_IDS = "select_ids";
	String HANDLE_IDS = "handle_ids";
	/* 预置参数 begin */
	String _SELECT = "_select";
	/**
	 * The preset parameters (_select, _input, _verify, _handle, _page, _init) all start with an
	 * underscore, like the other suffix-style values.
	 */
	String _INPUT = "_input";
	String _VERIFY = "_verify";
	String _HANDLE = "_handle";
	String _PAGE = "_page";
	String _INIT = "_init";
	/* 预置参数 end */
	String REQTYPE = "reqtype";
	/* 计划类型 */
	String PLANTYPE = "plantype";
	// 请求对象
	String REQOBJ = "reqobj";
	// 请求组织
	String REQORG = "reqorg";
	/* 是否自动刷新 */
	String ISAUTOREFRESH = "isautorefresh";
	/* 寻源参数 */
	String PRM = "prm";
	/* 插件事件 */
	String INIT = "init";
	/**
	 * init, convert, process, after and save are bare lower-case words used as event keys.
	 */
	String CONVERT = "convert";
	String PROCESS = "process";
	String AFTER = "after";
	String SAVE = "save";
	/* 寻源组件 */
	String ATTACH = "attach";
	/**
	 * These component values start with an underscore. Appending one to a base key gives, for
	 * example, project + _f7 = project_f7, which is a different string from PROJECTF7 (projectf7).
	 */
	String _CHG = "_chg";
	String _F7 = "_f7";
	String _LIST = "_list";
	// 本位币
	String LOCCURRENCY = "loccurrency";
	/**
	 * Both values start with a capital L, as in Locsumamount. A lower-case locsumamount would not
	 * match.
	 */
	String LOCSUMAMOUNT = "Locsumamount";
	String LOCSUMTAXAMOUNT = "Locsumtaxamount";
	// 任务中心：处理人+协同人
	String HANDLERS = "handlers";
	/**
	 * partners is the plural key beside handlers; agents appears later as another plural.
	 */
	String PARTNERS = "partners";
	/* 报名附件 */
	String ENROLLBIDATTACH = "enrollbidattach";
	/**
	 * newratiotype is distinct from ratiotype.
	 */
	String NEWRATIOTYPE = "newratiotype";
	/* 是否需要签到 */
	String NEEDSIGNIN = "needsignin";
	/* 是否发送通知 */
	String NEEDMESSAGE = "needmessage";

	// 是否限制用户
	String ISUSERLIMIT = "isuserlimit";
	/**
	 * fileclass differs from fileclassid declared later.
	 */
	String FILECLASS = "fileclass";
	// 凭证
	String VOUCHER = "voucher";
	// 错误信息
	String ERROR = "error";
	String TASKHANDLEOP = "taskhandleop";
	/**
	 * isbydecision is separate from isdecision and isdecisionresult.
	 */
	String ISBYDECISION = "isbydecision";
	// 成交金额
	String CFM_AMOUNT = "price4";
	// 成交含税金额
	String CFM_TAXAMOUNT = "price5";
	// 本位币成交金额
	String CFM_LOCAMOUNT = "price6";
	// 本位币成交含税金额
	String CFM_LOCTAXAMOUNT = "price7";


	/**
	 * changetype2, sourcetype2 and srctype2 are the digit-suffixed partners of their unsuffixed
	 * keys.
	 */
	String CHANGETYPE = "changetype";
	String CHANGETYPE2 = "changetype2";
	String SOURCETYPE2 = "sourcetype2";
	String SRCTYPE2 = "srctype2";
	/**
	 * addtimenum and addtimecount differ from addtime.
	 */
	String ADDTIMENUM = "addtimenum";
	String ADDTIMECOUNT = "addtimecount";

	// 评分项类型
	// 文本
	String TEXTTYPE = "texttype";
	// 整数
	String INTEGERTYPE = "integertype";
	// 长整数
	String BIGINTTYPE = "biginttype";
	// 小数
	String DECIMALTYPE = "decimaltype";
	// 日期
	String DATETYPE = "datetype";
	// 日期时间
	String DATETIMETYPE = "datetimetype";
	// 时间
	String TIMETYPE = "timetype";
	// 布尔
	String BOOLEANTYPE = "booleantype";
	// 下拉
	String COMBOTYPE = "combotype";
	// 是
	String TRUE = ResManager.loadKDString("是", "SrcCommonConstant_0", "scm-pds-common");
	// 否
	String FALSE = ResManager.loadKDString("否", "SrcCommonConstant_1", "scm-pds-common");
	// 业务项
	String BIZITEM = "bizitem";
	// 回复
	String REPLY = "reply";
	// 回复值
	String REPLYVALUE = "replyvalue";
	// 请求
	String REQUEST = "request";
	// 值
	String VALUE = "value";
	// boolean属性值
	String BOOLEAN = "boolean";

	// 子分录实体
	String ITEMENTITY = "itementity";
	// 明细分析
	String ITEMANALYSE = "itemanalyse";
	// 变更分析
	String CHANGEANALYSE = "changeanalyse";

	// 新项目名称
	String NEWBIDNAME = "newbidname";

	/**
	 * demandvalue is separate from demandqty and demandstatus.
	 */
	String DEMANDVALUE = "demandvalue";
	// 采购清单是否比价
	String ISPURLISTCOMP = "ispurlistcomp";

	/**
	 * suppliers is the plural key beside supplier.
	 */
	String SUPPLIERS = "suppliers";

	/**
	 * defaultvalueconfig is distinct from defaultvalue.
	 */
	String DEFAULTVALUECONFIG = "defaultvalueconfig";
	// 谈判方案
	String NEGSCHEME = "negscheme";

	/**
	 * urgescheme is a standalone key; bizurge is declared later.
	 */
	String URGESCHEME = "urgescheme";

	String ISDOWNLOAD = "isdownload";
		
	/**
	 * isupload pairs in name with isdownload above but is a separate flag.
	 */
	String ISUPLOAD = "isupload";
	String PRE = "pre";
	/**
	 * subisaudit is a standalone flag with no unsuffixed partner declared here.
	 */
	String SUBISAUDIT = "subisaudit";
	/* 是否多场景 */
	String ISMULTISCENE = "ismultiscene";
	// 供应商风险数量
	String ENROLLRISKNUM = "enrollrisknum";
	// 风险数量
	String RISKNUM = "risknum";
	// 供应商风险备注
	String ENROLLRISKREMARK = "enrollriskremark";
	// 风险备注
	String RISKREMARK = "riskremark";
	// 查询风险
	String QUERYRISK = "queryrisk";
	/**
	 * issupautoencrypt is the supplier-side partner of isautoencrypt.
	 */
	String ISAUTOENCRYPT = "isautoencrypt";
	String ISSUPAUTOENCRYPT = "issupautoencrypt";

	/* 业务催办 */
	String BIZURGE = "bizurge";
	/* 发送消息 */
	String SENDMESSAGE = "sendmessage";
	// 传递消息
	String SENDMSG = "sendmsg";
	// 备注
	String REMARK="remark";
	/**
	 * last and ispreproject are unrelated keys.
	 */
	String LAST = "last";
	String ISPREPROJECT = "ispreproject";
	/* 优先级、评估顺序、简称、简拼 */
	String PRIORITY = "priority";
	/**
	 * assessorder, simplename and simplepinyin are plain keys under the same heading as priority.
	 */
	String ASSESSORDER = "assessorder";
	String SIMPLENAME = "simplename";
	String SIMPLEPINYIN = "simplepinyin";
	/* 计划方案、计划项、开始日期、结束日期 */
	String PLANSCHEME = "planscheme";
	String PLANITEM = "planitem";
	String BEGINDATE = "begindate";
	String ENDDATE = "enddate";
	/**
	 * The value is plansheme2. Lookups must use that spelling, while begindate2, enddate2 and
	 * hours2 keep the 2 suffix of their stems.
	 */
	String PLANSHEME2 = "plansheme2";
	String PLANITEM2 = "planitem2";
	String BEGINDATE2 = "begindate2";
	String ENDDATE2 = "enddate2";
	String HOURS2 = "hours2";
	/**
	 * timediff and plandiff differ by their first part only.
	 */
	String TIMEDIFF = "timediff";
	String PLANDIFF = "plandiff";
	// 变更
	String BIDCHANGE = "bidchange";
	// 证件号码
	String IDNUMBER = "idnumber";
	// 电话
	String TELEPHONE = "telephone";
	// 澄清
	String CLARIFY = "clarify";
	/**
	 * evaluate, datefrom, evaluatetask and isevaluatepush are separate keys.
	 */
	String EVALUATE = "evaluate";
	String DATEFROM = "datefrom";
	String EVALUATETASK = "evaluatetask";
	String ISEVALUATEPUSH = "isevaluatepush";
	/* 等级方案 */
	String GRADESCHEME = "gradescheme";
	/* 期间 */
	String PERIOD = "period";
	/**
	 * mainorg is distinct from org and purorg.
	 */
	String MAINORG = "mainorg";
	// 比价单编号
	String COMPBILLNO = "compbillno";
	/**
	 * previewurl differs from url and fileurl.
	 */
	String PREVIEWURL = "previewurl";

	/**
	 * rate and diffrate are separate from exrate and taxrate.
	 */
	String RATE = "rate";
	String DIFFRATE = "diffrate";

	/**
	 * agent and agents are singular and plural keys, and agenttype is a third.
	 */
	String AGENT = "agent";
	String AGENTS = "agents";
	String AGENTTYPE = "agenttype";
	/**
	 * isreturnbid, entrystatus2, repeat and the later isrepeat are independent keys.
	 */
	String ISRETURNBID = "isreturnbid";
	String ENTRYSTATUS2 = "entrystatus2";
	/**
	 * Mixed-case value relativeUrl.
	 */
	String RELATIVEURL = "relativeUrl";
	String REPEAT = "repeat";
	/* 是否重复 */
	String ISREPEAT = "isrepeat";
	/**
	 * isallowrepeat differs from isrepeat. supplierentry and isfeeagent follow as separate keys.
	 */
	String ISALLOWREPEAT = "isallowrepeat";
	String SUPPLIERENTRY = "supplierentry";
	String ISFEEAGENT = "isfeeagent";
	// 主数据
	String MAINDATA = "maindata";
	/**
	 * bdsupplier, bdsupplierid and itemtype are standalone keys.
	 */
	String BDSUPPLIER = "bdsupplier";
	String BDSUPPLIERID = "bdsupplierid";
	String ITEMTYPE = "itemtype";
	// 签约起始日期
	String SIGNDATEFROM = "signdatefrom";
	// 签约截止日期
	String SIGNDATETO = "signdateto";
	/**
	 * finishdate stands apart from the signdatefrom and signdateto pair above.
	 */
	String FINISHDATE = "finishdate";

	// 专家履职
	String EXPERTAWARD = "expertaward";
	/**
	 * The expert duty keys (expertpunish, experttrain, expertattend, expertleave, expertwork)
	 * share the expert prefix with expertaward.
	 */
	String EXPERTPUNISH = "expertpunish";
	String EXPERTTRAIN = "experttrain";
	String EXPERTATTEND = "expertattend";
	String EXPERTLEAVE = "expertleave";
	String EXPERTWORK = "expertwork";
	// 资质附件
	String APTITUDE_FJ = "aptitude_fj";

	/*是否系统预置方案*/
	String ISSYSPRESET = "issyspreset";

	/**
	 * schemeid and proscheme are distinct from scheme and pkgscheme.
	 */
	String SCHEMEID = "schemeid";
	String PROSCHEME = "proscheme";
	// 寻源申请
	String SRCAPPLY = "srcapply";
	/**
	 * operatekey differs from opkey and operation.
	 */
	String OPERATEKEY = "operatekey";
	// 性别、出生日期
	String SEX = "sex";
	/**
	 * birthdate is a standalone key beside sex.
	 */
	String BIRTHDATE = "birthdate";
	// 审核状态
	String AUDITSTATUS = "auditstatus";
	/**
	 * 操作执行结果通知：executeResult 执行操作的结果信息，auditOpinion 执行结果描述，
	 * returnEdit 是否审批提交后返回编辑页面
	 */

	String EXECUTERESULT = "executeresult";
	/**
	 * The three result keys (executeresult, auditopinion, returnedit) are all lower case. The
	 * block comment above spells them in camel case, but lookups use the lower-case strings.
	 */
	String AUDITOPINION = "auditopinion";
	String RETURNEDIT = "returnedit";
	// 寻源字段标识
	String QUERYFILTER = "queryfilter";
	/**
	 * first is a bare key, and the first* keys after it give the first price and amount in untaxed
	 * and taxed form.
	 */
	String FIRST = "first";
	String FIRSTPRICE = "firstprice";
	String FIRSTTAXPRICE = "firsttaxprice";
	String FIRSTAMOUNT = "firstamount";
	String FIRSTTAXAMOUNT = "firsttaxamount";
	// 是否自助
	String ISSELFHELP = "isselfhelp";
	// 变更数据
	String SOURCEDATA = "sourcedata";
	/**
	 * oldvalue and newvalue hold the two sides of a change, while from and to are separate bare
	 * keys.
	 */
	String OLDVALUE = "oldvalue";
	String NEWVALUE = "newvalue";
	String ENTRYCHANGE = "entrychange";
	String FROM = "from";
	String TO = "to";
	// 资格答复
	String ISAPTITUDEREPLY = "isaptitudereply";
	/**
	 * aptitudedate, aptitudereply and aptitudereply_fj share the aptitude stem; the _fj suffix
	 * marks a distinct key.
	 */
	String APTITUDEDATE = "aptitudedate";
	String APTITUDEREPLY = "aptitudereply";
	String APTITUDEREPLY_FJ = "aptitudereply_fj";

	/**
	 * ispuraptitude and aptituderesult are separate from isaptitude.
	 */
	String ISPURAPTITUDE = "ispuraptitude";
	String APTITUDERESULT = "aptituderesult";
	// 系统类型额外校验使用
	String SYSTYPE = "systype";
	/**
	 * The constant name is short, but the value is the longer isskipsystypevalidate.
	 */
	String SKIPSYSTYPE = "isskipsystypevalidate";
	// 投标人数量
	String BIDERQTY = "biderqty";
	/**
	 * projectcreator and isneedcalc are unrelated keys.
	 */
	String PROJECTCREATOR = "projectcreator";
	String ISNEEDCALC = "isneedcalc";
	// 文档类型
	String FILETYPE = "filetype";
	/**
	 * filetypeid differs from filetype by the id suffix.
	 */
	String FILETYPEID = "filetypeid";
	// 文档分类
	String FILECLASSID = "fileclassid";
	// 是否评分任务
	String ISSCORETASK = "isscoretask";
	/**
	 * isbizitem is separate from the isbizitemcomp flag that follows.
	 */
	String ISBIZITEM = "isbizitem";
	// 商务是否比价
	String ISBIZITEMCOMP = "isbizitemcomp";
	/**
	 * maxtaxamount and the optimal-amount keys are distinct from maxprice and optimalprice.
	 */
	String MAXTAXAMOUNT = "maxtaxamount";
	String OPTIMALAMOUNT = "optimalamount";
	String OPTIMALTAXAMOUNT = "optimaltaxamount";
	/**
	 * pkgrank and prorank are package-level and project-level ranks with separate keys.
	 */
	String PKGRANK = "pkgrank";
	String PRORANK = "prorank";
	String PROAMOUNT = "proamount";
	String PROTAXAMOUNT = "protaxamount";
	/**
	 * tax, dctrate, actprice, acttaxprice and dctamount are independent keys.
	 */
	String TAX = "tax";
	String DCTRATE = "dctrate";
	String ACTPRICE = "actprice";
	String ACTTAXPRICE = "acttaxprice";
	String DCTAMOUNT = "dctamount";
	/**
	 * version, newproject, purlists and valuebizobject are unrelated keys.
	 */
	String VERSION = "version";
	String NEWPROJECT = "newproject";
	String PURLISTS = "purlists";
	String VALUEBIZOBJECT = "valuebizobject";

	/**
	 * basefield, objectfield, paramfield and titlefield share the field suffix but are
	 * independent.
	 */
	String BASEFIELD = "basefield";
	String OBJECTFIELD = "objectfield";
	String PARAMFIELD = "paramfield";
	String TITLEFIELD = "titlefield";
	String PICKSCHEME = "pickscheme";
	/**
	 * entryentity2 differs from entryentity by the digit.
	 */
	String ENTRYENTITY2 = "entryentity2";
	String ISOPENMODEL = "isopenmodel";
	String ISUNINVITE = "isuninvite";
	/**
	 * orglevel and categorylevel are separate level keys.
	 */
	String ORGLEVEL = "orglevel";
	String CATEGORYLEVEL = "categorylevel";
	String ISACCURATE = "isaccurate";
	/**
	 * purlistscope and purlistnote share the purlist stem; mustinput follows as a separate key
	 * from ismustinput.
	 */
	String PURLISTSCOPE = "purlistscope";
	String PURLISTNOTE = "purlistnote";
	String MUSTINPUT = "mustinput";

	/**
	 * isbypurlist parallels isbypackage and isbyproject as a separate flag.
	 */
	String ISBYPURLIST = "isbypurlist";
	//报名确认单挂载采购文件和报名文件字段
	String PURAPTATTACH = "puraptattach";
	/**
	 * supaptattach is the supplier-side partner of puraptattach.
	 */
	String SUPAPTATTACH = "supaptattach";
	/**
	 * masterid and isbymasterid form a key and flag pair.
	 */
	String MASTERID = "masterid";
	String ISBYMASTERID = "isbymasterid";
	/**
	 * orgfieldname and orgfieldid are separate name and id keys.
	 */
	String ORGFIELDNAME = "orgfieldname";
	String ORGFIELDID = "orgfieldid";
	/**
	 * isexemptapt differs from isexempt by the apt suffix.
	 */
	String ISEXEMPTAPT = "isexemptapt";
}

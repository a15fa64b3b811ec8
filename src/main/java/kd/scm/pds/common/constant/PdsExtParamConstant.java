/*
 * Holds the string keys of extended parameters: mostly is-prefixed switches, plus budget-control
 * settings, numeric values and twelve orderby keys. The values mix camelCase and lowercase, and
 * string lookups are case-sensitive, so each value must match its stored key exactly. The
 * upper-case constant names do not show the casing of the values they hold.
 */
package kd.scm.pds.common.constant;

public interface PdsExtParamConstant {
	String ISSHOWMESSAGEBEFORENOTIFY = "isShowMessageBeforeNotify";
	String REPLYTIME = "replytime";
	String OFFSETTIMES = "offsettimes";
	String EARLYWARN = "earlywarn";
	String ISRESOURCEAFTERPURLISTEND = "isResourceAfterPurlistEnd";
	String QUOTESUPPLIERNUM = "quoteSupplierNum";
	
	/**
	 * These values are camelCase even though the constant names are upper case; for example,
	 * BUDGETCONTROLRATIO holds budgetControlRatio.
	 */
	String BUDGETCONTROLRATIO = "budgetControlRatio";
	String BUDGETCONTROLTYPE = "budgetControlType";
	String BUDGETCONTROLDIMENSION = "budgetControlDimension";
	String WINSUPPLIERQTY = "winSupplierQty";
	String BUDGETCONTROLSOURCE = "budgetControlSource";

	/**
	 * Numbered variants share a base name plus a digit suffix: ISNEEDSUGGESTION has no suffix and
	 * is followed by 2 and 3.
	 */
	String ISNEEDSUGGESTION = "isneedsuggestion";
	String ISNEEDSUGGESTION2 = "isneedsuggestion2";
	String ISNEEDSUGGESTION3 = "isneedsuggestion3";
	String ISNEEDBIZOPENCONTROL = "isneedbizopencontrol";
	String ISVIESUBMITUNCHANGE = "isviesubmitunchange";

	String ISSCOREBYSUPPLIER = "isScoreBySupplier";
	String ISBATCHDECISION = "isbatchdecision";
	String ISHIDETENDERBEFOREOPEN = "ishidetenderbeforeopen";
	String ISSHOWPURLISTBEFOREPUBLISH = "isShowPurlistBeforePublish";
	String ISRECORDEXPERTSELECTLOG = "isRecordExpertSelectLog";
	String ISONEROWPEREXPERT = "isOneRowPerExpert";
	String ISRECORDSUPPLIERSELECTLOG = "isRecordSupplierSelectLog";
	String ISMANUALPUBLISHVIE = "isManualPublishVie";
	String ISMANUALPUBLISHBID = "isManualPublishBid";
	String ISENABLECOSTDETAIL = "isEnableCostDetail";
	String ISNEEDINDEXTYPECONTROL = "isNeedIndexTypeControl";
	/**
	 * ISRESETSUMTYPE and ISRESETSUMTYPE2 are separate keys, because the suffix is part of the
	 * value.
	 */
	String ISRESETSUMTYPE = "isresetsumtype";
	String ISRESETSUMTYPE2 = "isresetsumtype2";

	String ISAUTOPUBLISH = "isautopublish";					//自动发布直入围供应商
	String ISMANUALSCORETASK = "ismanualscoretask";			//管理员手工下发评分任务
	String ISBIDCOUNTBYTURNS = "isbidcountbyturns";			//询比定标价经过几轮报价
	String ISREGIONCONTROL = "isregioncontrol";				//启用询比大区

	/**
	 * Going by the trailing comments, the unsuffixed key serves package 1 and the numbered ones
	 * serve packages 2 to 4.
	 */
	String ISAUTOSETSCHEME = "isautosetscheme";				//自动设置包1供应商方案
	String ISAUTOSETSCHEME2 = "isautosetscheme2";			//自动设置包2供应商方案
	String ISAUTOSETSCHEME3 = "isautosetscheme3";			//自动设置包3供应商方案
	String ISAUTOSETSCHEME4 = "isautosetscheme4";			//自动设置包4供应商方案
	String ISSHOWPURLISTINFOBEFOREBIZOPE = "isShowPurlistInfoBeforeBizOpe";	//商务开标前显示采购清单
	String ISBIDCOUNTTYPE = "isbidcounttype";

	String ISAUTOEXEMPTPAYMENT = "isAutoExemptPayment";     //供应商没有报名、缴纳投标保证金、参与开标的，自动放弃收取保证金

	String ISSHOWPURLISTITEMBEFOREOPEN = "isShowPurlistItemBeforeOpen";//	商务开标前显示采购方案 
	String ISCREATEBIZINDEXBYQUOTEBILL = "isCreateBizIndexByQuoteBill"; // 自动从报价单生成商务指标
	String ISTENDERSUPPLIERFORQUESTION = "isTenderSupplierForQuestion"; //是否只有参与的供应商才可以发起问题
	String ISPUSHTECSCORETASKBYPURLIST = "isPushTecScoreTaskByPurlist"; //是否技术标开标后，按项目的评分专家配置推送专家评分任务
	String ISPUSHBIZSCORETASKBYPURLIST	= "isPushBizScoreTaskByPurlist"; //是否商务标开标后，按项目的评分专家配置推送专家评分任务
	String ISNEEDNEGOTIATECONTROL = "isNeedNegotiateControl"; // 是否需要谈判控制
	String BIDOPENCONTROLTYPE = "bidOpenControlType"; // 开标控制类型

	String ISSCOREBYSUPORDERTYPE	= "isScoreBySupOrderType"; //是否独立评分供应商序号类型
	String ISPRICECLARIFYAFTERBIDOPEN	= "isPriceClarifyAfterBidOpen"; //是否投标开标后再澄清
	String ISSCOREBYSUPSIMPLENAME	= "isScoreBySupSimpleName"; //是否独立评分供应商简写名

	String ISAGENTSCOREFORBIDASSESS = "isAgentScoreForBidAssess"; //是否委托评分的询比协商
	String ISMANUALCREATEPACKAGE = "isManualCreatePackage";       //是否允许手工新增采购清单的分包

	String ISAGENTSCOREFORAPTITUDE = "isAgentScoreForAptitude"; //是否委托评分的询比定标

	/**
	 * Its comment ties PRESENTRANKTYPE2 to package 4, while PRESENTRANKTYPE names no package.
	 */
	String PRESENTRANKTYPE = "presentRankType";								//类型：技术标排名
	String PRESENTRANKTYPE2	= "presentRankType2";							//类型：技术标排名百分比，包4
	String ISQUERYSCORERDETAIL = "isQueryScorerDetail"; 					//询比评分专家中可查评分明细

	String ISADDINVITESUPPLIER = "isAddInviteSupplier";						//询比协商中是否允许增加供应商

	/**
	 * isbidopencontrol, bidOpenControlType and isneedbizopencontrol differ in more than casing and
	 * are distinct keys.
	 */
	String ISBIDOPENCONTROL	= "isbidopencontrol";							//询比协商、询比定标开标时，是否需要开标控制登录
	String ISOPENBYSUPPLIER	= "isopenbysupplier";							//询比协商是否供应商确认开标
	String ISSUPPLIERSETTIEREDQTY = "isSupplierSetTieredQty";				//启用询比供应商设置阶梯量的控制

	String ISMANUALSELECTSUPPLIER = "isManualSelectSupplier";   //是否自动升级按手工选择的供应商进行升级

	String ISMANUALBIDBASEVALUE	= "isManualBidBaseValue";					//询比定标中是否允许修改竞价基准价
	/**
	 * MAXVALUE, MINVALUE and EXPERTCOUNT hold lowercase values without an is prefix, unlike the
	 * switches around them.
	 */
	String MAXVALUE	= "maxvalue";
	String ISAUTOCALCTHRESHOLD = "isautocalcthreshold";						//是否自动计算门槛价
	String EXPERTCOUNT = "expertcount";

	String MINVALUE	= "minvalue";
	/**
	 * The value isautoquerySup keeps a capital S, unlike the all-lowercase isautoquery.
	 */
	String ISAUTOQUERYSUP = "isautoquerySup";
	String ISAUTOQUERY = "isautoquery";
	/**
	 * ORDERBY001 to ORDERBY012 are all present but declared out of numeric order; the order does
	 * not matter because each is referenced by name.
	 */
	String ORDERBY006 = "orderby006";
	String ORDERBY007 = "orderby007";
	String ORDERBY008 = "orderby008";
	String ORDERBY009 = "orderby009";
	String ORDERBY010 = "orderby010";
	String ORDERBY002 = "orderby002";
	String ORDERBY012 = "orderby012";
	String ORDERBY003 = "orderby003";
	String ORDERBY001 = "orderby001";
	String ORDERBY011 = "orderby011";
	String ORDERBY004 = "orderby004";
	String ORDERBY005 = "orderby005";
}

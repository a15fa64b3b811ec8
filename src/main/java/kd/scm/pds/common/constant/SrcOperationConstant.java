/*
 * Defines the operation keys of the sourcing and bidding code as plain lower-case String
 * constants, with no methods and no state. Many actions come as a family: a base key, a bar_
 * variant that keeps the underscore and a tbl variant without one, as in quote, bar_quote and
 * tblquote. Each member of a family is its own string. Checked across the interface, no two
 * constants share a value. The values are compile-time constants that javac inlines into each
 * class that reads them, so edits take effect there only after recompiling.
 */
package kd.scm.pds.common.constant;

/**
 * Every field here is implicitly public static final. The mixed modifier orders used below, public
 * static final and public final static, mean the same thing.
 */
public interface SrcOperationConstant {

    // 招标操作
    public static final String TBLENROLL = "tblenroll"; // 报名
    /**
     * The bar_ keys keep their underscore in the literal, and op_negotiatesum is the only other
     * value with one. Constants such as SEND_MSG or ADD_NEGBILL drop the underscore of their names
     * from the value.
     */
    public static final String BAR_ENROLL = "bar_enroll";
    
    /**
     * reenroll is a separate literal, not tblenroll or bar_enroll with a prefix. reenrollquery
     * starts with it, so a startsWith test on reenroll also accepts the query key.
     */
    public final static String REENROLL = "reenroll"; // 根据审批单重新报名
    public final static String REENROLLQUERY = "reenrollquery"; // 根据审批单重新查询报名
    
    // 推荐供应商
    public final static String RECOMMEND = "recommend";
    /**
     * The un and auto forms are independent literals, and nothing here derives unrecommend from
     * recommend. The same holds for the later un pairs such as unpublish, unaudit, unsubmit and
     * unpushevaluate.
     */
    public static final String UNRECOMMEND = "unrecommend";
    public final static String AUTORECOMMEND = "autorecommend";

    // 新建分录行
    public static final String NEW = "new";
    /**
     * new is a leading substring of newentry, and BAR_NEW further down is yet another distinct
     * key.
     */
    public static final String NEWENTRY = "newentry";
    public static final String DELETEENTRY = "deleteentry";
    public static final String COPYENTRYROW = "copyentryrow";

    // 填充金额
    public final static String FILLAMOUNT = "fillamount";

    // 生成协议谈判单
    public static final String ADD_NEGBILL = "addnegbill";

    /**
     * autoaddnegbill contains addnegbill only as a suffix, so a startsWith test on the shorter key
     * does not match it.
     */
    public static final String AUTO_ADD_NEGBILL = "autoaddnegbill";

    // 查看协议谈判单
    public static final String VIEW_NEGBILL = "viewnegbill";

    // 查看审批流记录
    public static final String CHECKAPPROVALLOG = "checkapprovallog";

    // 查询本轮响应供应商
    public static final String VIEHALL = "viehall";
    /**
     * Some later families have only the bar_ and tbl members and no base key, for example
     * tblvieanalyse with bar_vieanalyse.
     */
    public static final String BAR_VIEHALL = "bar_viehall";
    public static final String TBLVIEHALL = "tblviehall";

    // 查看异常
    public static final String DEALEXCEPTION = "dealexception";

    // 待报名->查看全部
    public static final String VIEWALL = "viewall";

    public static final String BIDSTART = "bidstart";
    /**
     * The tbl partner of bidstart drops the bid part of the stem. The pair tblbidstart and
     * bar_bidstart further down keeps the full stem, so tblstart and tblbidstart are different
     * keys.
     */
    public static final String TBLSTART = "tblstart";
    public static final String TBLTERMINATE = "tblterminate";

    public static final String REFRESH = "refresh";

    /**
     * add is a leading substring of addnew, addnegbill and addtime, so a prefix check on it would
     * also match those keys.
     */
    public static final String ADD = "add";
    public static final String TBLADD = "tbladd";

    public static final String REDUCE = "reduce";
    public static final String TBLREDUCE = "tblreduce";

    public static final String COMMIT = "commit";
    public static final String TBLCOMMIT = "tblcommit";

    /**
     * batch begins batchfillentry, batchdecision, batchfilling, batchpublish and batchfillattach.
     * batchfilling is distinct from the other two batchfill keys despite the shared stem.
     */
    public static final String BATCH = "batch";
    public static final String TBLBATCH = "tblbatch";
    public static final String BAR_BATCH = "bar_batch";
    public static final String BATCHFILLENTRY = "batchfillentry";

    public static final String BATCHDECISION = "batchdecision";

    public static final String COPY = "copy";
    public static final String TBLCOPY = "tblcopy";

    // 澄清操作
    public static final String CLARIFY = "clarify";
    public static final String TBLCLARIFY = "tblclarify";
    public static final String BAR_CLARIFY = "bar_clarify";

    public static final String FILLRATIO = "fillratio";
    
    public static final String FILLABANDON = "fillabandon";

    public static final String USUALUSER = "usualuser";

    /**
     * save here, together with submit and refresh, equals the same-named key in TemplateConstant.
     * Either constant therefore yields the identical string.
     */
    public static final String SAVE = "save";
    public static final String CLOSE = "close";
    /**
     * projectMember is the only value in this interface with an upper-case letter. String equality
     * is case-sensitive, so projectmember does not match it.
     */
    public static final String PROJECTMEMBER = "projectMember";

    public static final String NOTIFY = "notify";

    public static final String ENTRUST = "entrust";

    // 自动打分
    public static final String AUTOSCORE = "autoscore";

    /**
     * changequery and bidchange both contain change, but only changequery starts with it. MYCHANGE
     * near the end is another separate key.
     */
    public static final String CHANGEQUERY = "changequery";
    public static final String CHANGE = "change";
    public static final String BIDCHANGE = "bidchange";

    public static final String TBLCLOSE = "tblclose";

    public static final String BAR_NEW = "bar_new";
    public static final String BAR_REFRESH = "bar_refresh";
    public static final String BAR_CLOSE = "bar_close";

    public static final String NEXTNODE = "nextnode";

    public static final String CONFIRM = "confirm";
    public static final String REJECT = "reject";
    public static final String RETURN = "return";
    public static final String TRANSFER = "transfer";

    /**
     * These bar_ keys, together with the plain and tbl keys around them, give three distinct
     * strings for each of confirm, reject, return and transfer.
     */
    public static final String BAR_CONFIRM = "bar_confirm";
    public static final String BAR_REJECT = "bar_reject";
    public static final String BAR_RETURN = "bar_return";
    public static final String BAR_TRANSFER = "bar_transfer";

    public static final String TBLCONFIRM = "tblconfirm";
    public static final String TBLREJECT = "tblreject";
    public static final String TBLRETURN = "tblreturn";
    public static final String TBLTRANSFER = "tbltransfer";

    // 选择供应商
    public static final String TBLDETAIL = "tbldetail";
    /**
     * tbldetail and tblinitial pair with detail and initial below, and none of these four has a
     * bar_ form.
     */
    public final static String TBLINITIAL = "tblinitial";

    public static final String DETAIL = "detail";
    public final static String INITIAL = "initial";

    // 操作-参与询比-竞标
    public static final String TENDER = "tender";
    public static final String BAR_TENDER = "bar_tender";
    public static final String TBLTENDER = "tbltender";

    // 操作-参与询比-报价
    public static final String QUOTE = "quote";
    public static final String BAR_QUOTE = "bar_quote";
    public static final String TBLQUOTE = "tblquote";

    // 供应商拒绝（拒绝参与询比）供应商——参与询比的操作
    public static final String REFUSE = "refuse";
    public static final String BAR_REFUSE = "bar_refuse";
    public static final String TBLREFUSE = "tblrefuse";

    // 供应商缴纳保证金
    public static final String PAYMENT = "payment";
    /**
     * The payment, carryover and exempt families each consist of a base, a bar_ and a tbl member.
     */
    public final static String BAR_PAYMENT = "bar_payment";
    public final static String TBLPAYMENT = "tblpayment";
    
    /**
     * 供应商拒绝参与询比后，寻源采购员对投标保证金，履约保证金的后续处理
     */
    public static final String CARRYOVER = "carryover";
    public static final String BAR_CARRYOVER = "bar_carryover";
    public static final String TBLCARRYOVER = "tblcarryover";

    public static final String EXEMPT = "exempt";
    public static final String BAR_EXEMPT = "bar_exempt";
    public static final String TBLEXEMPT = "tblexempt";

    // 查询供应商额度
    public static final String QUERYSURPLUS = "querysurplus";

    // 选择供应商
    public static final String INVITESUPPLIER = "invitesupplier";

    // 导出Excel
    public static final String EXPORT = "export";

    public static final String BATCHFILLING = "batchfilling";

    public static final String SUPPLIER = "supplier";

    // 注册
    public static final String REGISTER = "register";

    // 打分记录单
    public static final String SCORERPT = "scorerpt";

    // 从品类库中选择专家
    public static final String CATEGORY = "category";

    // 从专家库中选择专家
    public static final String EXPERT = "expert";

    // 从专家库中选择专家
    public static final String SELECTEXPERT = "selectexpert";

    // 供应商再单次响应
    public static final String TBLVIEAGAIN = "tblvieagain";
    public static final String BAR_VIEAGAIN = "bar_vieagain";
    public static final String VIEAGAIN = "vieagain";

    // 开始招标
    public static final String TBLBIDSTART = "tblbidstart";
    public static final String BAR_BIDSTART = "bar_bidstart";

    /**
     * From bid through inputprice the keys are single words with no bar_ or tbl counterpart.
     */
    public static final String BID = "bid";

    public static final String ENQUIRY = "enquiry";

    public static final String VIE = "vie";

    public static final String NEGOTIATE = "negotiate";

    /**
     * negotiate is a leading substring of negotiatesole, so only an exact match separates them.
     */
    public static final String NEGOTIATESOLE = "negotiatesole";
    public static final String SELLOFF = "selloff";

    public static final String ELECTRONIC_AUCTION = "electronicauction";

    public static final String DIRECTPUR = "directpur";
    
    public static final String NETPUR = "netpur";

    public static final String SCHEME_AWARD = "schemeaward";

    public static final String CONFIRM_PRICE = "confirmprice";
    
    public static final String INTERNAL_SALE = "internalsale";

    public static final String DELEGATE_BID = "delegatebid";

    public static final String INPUT_PRICE = "inputprice";

    public static final String BIDRESULT = "bidresult";
    
    /*标书*/
    public static final String SUBMIT = "submit";

    public static final String IMPORT = "import";

    public static final String ATTACHMENT = "attachment";

	/**
	 * analyse ends scoreanalyse, quoteanalyse, aptitudeanalyse and evaluateanalyse but begins none
	 * of them. An endsWith test on it would therefore match all four.
	 */
	public static final String ANALYSE = "analyse";
	public static final String SCORE_ANALYSE = "scoreanalyse";
	public static final String SCORE_HELPER = "scorehelper";

    public static final String ADD_NEW = "addnew";
    public static final String QUERY = "query";
    /**
     * deleteentry, declared near the top, starts with delete, and mydelete only ends with it.
     */
    public static final String DELETE = "delete";
    
    // 下一步
    public static final String NEXTSTEP = "nextstep";

    // 签到
    public static final String SIGNIN = "signin";

	// 办理
	public static final String HANDLE = "handle";

    // 终止供应商
    public static final String TERMINATE = "terminate";

    /**
     * sub is a leading substring of submit, so a prefix check on sub would accept the submit key.
     */
    public static final String SUB = "sub";

    public static final String ANSWER = "answer";
    
    public static final String PREPARE = "prepare";
    public static final String GETPRICE = "getprice";
    public static final String WRITEBACK = "writeback";
    //比价
    public static final String COMPARE = "compare";

    // 商务操作
    public static final String BUSINESSOP = "businessop";
    
    // 商务查询
    public static final String BUSINESSQUERY = "businessquery";

    /*合同*/
    public static final String ENABLE = "enable";
    public static final String DISABLE = "disable";
    public static final String SENDMSGTOSUP = "sendmsgtosup";
	/**
	 * sendmsg is a leading substring of sendmsgtosup above and of sendmsgtowinsup and
	 * sendmsgtofailsup further down. A startsWith test on it therefore matches all four keys.
	 */
	public static final String SEND_MSG = "sendmsg";
    public static final String SENDINVITE = "sendinvite";

    public static final String BIDOPEN = "bidopen";
    
    public static final String NEGOPEN = "negopen";
    
    /*开标异常*/
    public static final String SETOPENSTATUS = "setopenstatus";

    //重新计算分数
    public static final String RECALCULATE = "recalculate";

    /**
     * ratiocalculate and recalculate end with calculate, which is declared a little further down,
     * but neither starts with it.
     */
    public static final String RATIOCALCULATE = "ratiocalculate";
    
    /*退出*/
    public static final String EXIT = "exit";
    
    /*批量发布*/
    public static final String BATCHPUBLISH = "batchpublish";
    
    // 收藏
    public static final String REPLY = "reply";
    // 取消收藏
    public static final String UNREPLY = "unreply";
    
    // 计算
    public static final String CALCULATE = "calculate";

    // 采购方集结时间
    public static final String GATHER = "gather";

    // 归档
    public static final String ARCHIVE = "archive";

    // 查看标包分析
    public static final String TBLVIEANALYSE = "tblvieanalyse";
    public static final String BAR_VIEANALYSE = "bar_vieanalyse";

    //案例导入退出
    public static final String BAR_EXIT = "bar_exit";
    public static final String TBLEXIT = "tblexit";

    public static final String SAVEAS = "saveas";

    /*招标文件编制*/
    public final static String FILEMANAGE = "filemanage";
    public final static String CREATEPDF = "createpdf";
    
    /**
     * Each re key, here and in repushscore, is its own literal beside the base key rather than
     * something built from it.
     */
    public final static String PUSHAPTITUDE = "pushaptitude";
    public final static String REPUSHAPTITUDE = "repushaptitude";
    public final static String APTITUDEHELPER = "aptitudehelper";
    public final static String APTITUDEANALYSE = "aptitudeanalyse";
    public final static String COMPREFRESH = "comprefresh";
    public final static String PUSHSCORE = "pushscore";
    public final static String REPUSHSCORE = "repushscore";
    public final static String SCOREBYSUP = "scorebysup";
    public final static String REUPDATE = "reupdate";
    
    /**
     * tecopen, bizopen and aptopen share only the open ending with bidopen and negopen.
     */
    public final static String TECOPEN = "tecopen";
    public final static String BIZOPEN = "bizopen";
    public final static String APTOPEN = "aptopen";
    public final static String DECRYPT = "decrypt";
    
    /**
     * encrypt is a leading substring of encrypttask. supencrypttask and bidopentask share only the
     * task ending with it.
     */
    public final static String ENCRYPT = "encrypt";
    public final static String ENCRYPTTASK = "encrypttask";
    public final static String SUPENCRYPTTASK = "supencrypttask";
    public final static String BIDOPENTASK = "bidopentask";
    
    public final static String LOGQUERY = "logquery";
    
    public final static String VIEPUBLISH= "viepublish";
    public final static String BIDPUBLISH= "bidpublish";
    public final static String APTPUSH= "aptpush";
    /**
     * aptpush2 differs from aptpush only by the trailing digit, and aptpush is a prefix of it, the
     * same relation as confirm and confirm2 near the end.
     */
    public final static String APTPUSH2= "aptpush2";
    public final static String BIDPUSH= "bidpush";
    public final static String QUOTEANALYSE= "quoteanalyse";//报价分析
    public final static String SCORE_TASK_SEND_MSG = "scoretasksendmsg";//专家评分选择专家发送消息
    public final static String APTITUDE_AUDIT_SEND_MSG = "aptitudeauditsendmsg";
    public final static String APTITUDE_AUDIT2_SEND_MSG = "aptitudeaudit2sendmsg";
    public final static String EXTENDPARAM = "extendparam";//扩展配置
    
    /**
     * 竞标
     */
    public final static String COPYCOMPDATA = "copycompdata"; //拷贝组成部分数据
    public final static String RETURNBOND = "returnbond"; //退还保证金
    public final static String PRENOTICESUP = "prenoticesup"; //预通知供应商
    /**
     * noticesup is a suffix of prenoticesup, not a prefix.
     */
    public final static String NOTICESUP = "noticesup"; //通知供应商
    /**
     *  投标谈判
     */
    public final static String OP_NEGOTIATESUM = "op_negotiatesum"; //谈判汇总
    /**
     *  预览
     */
   public final static String PREVIEW = "preview";
   //供应商资格评分完毕
   public final static String TEC_ALL_SCORED="tecallscored";
   /**
    * The four all-scored values drop every underscore of their constant names, for example
    * TEC_ALL_SCORED becomes tecallscored.
    */
   public final static String BIZ_ALL_SCORED="bizallscored";
   
   //资格分析评分完毕
   public final static String APT_ALL_SCORED="aptallscored";
   
   //报价分析评分完毕
   public final static String APT2_ALL_SCORED="apt2allscored";
   //修改
   public final static String MODIFY="modify";
   
   /**
    * 定标
    */
   //向中标供应商发送消息
   public final static String SENDMSGTOWINSUP="sendmsgtowinsup";
   //向未中标供应商发送消息
   public final static String SENDMSGTOFAILSUP="sendmsgtofailsup";
   // 发送中标确认函
   public final static String SENDCONFIRMMSG = "sendconfirmmsg";
   // 发送未中标确认函
   public final static String SENDREFUSEMSG = "sendrefusemsg";
   // 联机查询
   public final static String ONLINEQUERY = "onlinequery";

    //重启
    public final static String RESTART = "restart";

	//暂停
	public final static String PAUSE = "pause";

	//终止
	public final static String FINISH = "finish";

	//延长截止时间
	public final static String DELAYTIME = "delaytime";
	
	//延长报价截止时间
	public final static String ADDTIME = "addtime";

	//催办
	public final static String URGEMESSAGE = "urgemessage";

	//业务催办
	public final static String BUSINESSURGE = "businessurge";

	/**
	* 价格澄清
	**/
    public final static String PRICECLARIFY = "priceclarify";

    /**
     * 业务查询
     */
    public final static String  BAR_BIZQUERY = "bar_bizquery";
	/**
	 * The bar_ and tbl keys here use the stem bizquery, while the plain key above is
	 * businessquery. No base key named bizquery exists.
	 */
	public final static String  TBLBIZQUERY = "tblbizquery";

	// 推送评标
	public final static String  PUSHEVALUATE = "pushevaluate";
	// 取消推送评标
	public final static String  UNPUSHEVALUATE = "unpushevaluate";

	public final static String  EVALUATEHELPER = "evaluatehelper";

	public final static String  EVALUATEANALYSE = "evaluateanalyse";
	//发送评标消息
	public final static String  SENDEVALUATEMSG = "sendevaluatemsg";

	public final static String  GETPURLIST = "getpurlist";

	public final static String  CREATEPACKAGE = "createpackage";

	public final static String  BATCHFILLATTACH = "batchfillattach";

	public final static String  CONFORMQUERY = "conformquery";
	
	public final static String  CONSULT = "consult";
	
	public final static String  PUSHPROJECT = "pushproject";
	
	public final static String  MYCHANGE  = "mychange";
	
	public final static String  MYDELETE = "mydelete";
	
	public final static String  UNSUBMIT = "unsubmit";//撤销提交
	
	public final static String  LOGIN = "login";//群聊登录
	
	public final static String  SUPINFO = "supinfo";//基本信息
	
	/**
	 * push begins pushandsave, pushaptitude, pushscore, pushevaluate and pushproject, so only an
	 * exact comparison isolates it.
	 */
	public final static String  AUDIT = "audit";
	
	public final static String  UNAUDIT = "unaudit";
	// 推送
	public final static String  PUSH = "push";
	// 推送并保存
	public final static String  PUSHANDSAVE = "pushandsave";
	// 发布
	public final static String  PUBLISH = "publish";
	// 重新发布
	public final static String  REPUBLISH = "republish";
	// 取消发布
	public final static String  UNPUBLISH = "unpublish";
	// 评标专家
	public final static String  PROJECTSCORER = "projectscorer";
	//复制历史项目
	public final static String  COPYHISTORY = "copyhistory";
	//分包摘牌单
	public final static String  CONFIRM2 = "confirm2";

	/**
	 * selectexpert above begins with select, so only an exact match separates the two.
	 */
	public final static String  SELECT = "select";

}

/*
 * Lists identifier strings, most prefixed tnd_ and four prefixed src_, with no methods or state.
 * The fields are implicitly public static final. As String literals they are compile-time
 * constants inlined into each class that reads them. Several tnd_ keys share a stem with an src_
 * key here or with a pds_ key in PdsMetadataConstant, yet every value is a distinct string.
 */
package kd.scm.pds.common.constant;

/**
 * 电子招标的元数据标识
 * 
 */
public interface TndMetadataConstant {

    public final static String TND_APPLY = "tnd_apply";

    public final static String TND_BIDENROLL = "tnd_bidenroll";

    public final static String TND_INVITELETTER = "tnd_inviteletter";

    /**
     * src_inviteletter shares its stem with tnd_inviteletter. The same tnd_ and src_ pairing
     * recurs for candidate, thankletter and winnotice, and the two members of each pair are
     * different strings.
     */
    public final static String SRC_INVITELETTER = "src_inviteletter";

    public final static String TND_REFUSEINVITE = "tnd_refuseinvite";

    public final static String TND_DOWNLOAD = "tnd_download";

    public final static String TND_QUOTE = "tnd_quote";

    /**
     * tnd_quote is a leading substring of tnd_quotebill, tnd_quotequery and tnd_quotetool, so only
     * exact comparison tells them apart.
     */
    public final static String TND_QUOTEBILL = "tnd_quotebill";

    public final static String TND_QUOTEQUERY = "tnd_quotequery";

    public final static String TND_QUOTETOOL = "tnd_quotetool";

    public final static String TND_TENDER = "tnd_tender";

    /**
     * tnd_tender likewise begins tnd_tenderbill and tnd_tenderbillf7.
     */
    public final static String TND_TENDERBILL = "tnd_tenderbill";

    public final static String TND_MULTIQUOTE = "tnd_multiquote";

    public final static String TND_NEGOTIATE = "tnd_negotiate";

    public final static String TND_NEGOTIATEBILL = "tnd_negotiatebill";

    public final static String TND_CANDIDATE = "tnd_candidate";

    public final static String SRC_CANDIDATE = "src_candidate";

    public final static String TND_THANKLETTER = "tnd_thankletter";
    
    public final static String SRC_THANKLETTER = "src_thankletter";
    
    public final static String TND_WINNOTICE = "tnd_winnotice";

    public final static String SRC_WINNOTICE = "src_winnotice";

    public final static String TND_CLARIFY = "tnd_clarify";

    public final static String TND_QUERY = "tnd_query";

    public final static String TND_QUESTION = "tnd_question";

    public final static String TND_REPLY = "tnd_reply";

    public final static String TND_PAYMANAGE = "tnd_paymanage";

    public final static String TND_PAYMENT = "tnd_payment";

    public final static String TND_INVITECONFIRM = "tnd_inviteconfirm";

    /**
     * 开标一览表模板
     */
    public final static String TND_BIDCARDTPL = "tnd_bidcardtpl";

    /**
     * 开标一览表-租成部分模板
     */
    public final static String TND_BIDBILLCOMPTPL = "tnd_bidbillcomptpl";

    /**
     * 开标一览表-租成部分模板明细
     */
    public final static String TND_BIDCARDENTRYTPL = "tnd_bidcardentrytpl";

    /**
     * 价格确认单
     */
    public final static String TND_PRICECONFIRM = "tnd_priceconfirm";

    /**
     * 价格确认单-确认
     */
    public final static String TND_PRICECONFIRM_CFM = "tnd_priceconfirm_cfm";
    
    /**
     * 招标文件申购清单
     */
    public final static String TND_BIDDOC_SRC = "tnd_biddoc_src";
    
    /**
     * 询比文件申购清单
     */
    public final static String TND_BIDDOC_TND = "tnd_biddoc_tnd";
    
    /**
     * 竞价单
     */
    public static final String TND_PROJECT = "tnd_project";
    /**
     * tnd_project_card and tnd_project_task keep underscores inside the stem, unlike most keys
     * here, and both start with tnd_project.
     */
    public static final String TND_PROJECT_CARD = "tnd_project_card";
    public static final String TND_PROJECT_TASK = "tnd_project_task";
    public static final String TND_VIE_ONLINE = "tnd_vie_online";
    public final static String TND_VIEANALYZE = "tnd_vieanalyze";
    public final static String TND_VIE_DETAILF7 = "tnd_vie_detailf7";
    public final static String TND_BIDCHANGE = "tnd_bidchange";
    public final static String TND_VIE_ATTACHMENT = "tnd_vie_attachment";
    public final static String TND_TENDERBILLF7 = "tnd_tenderbillf7";
    /**
     * tnd_supencryptdetail shares its stem with PDS_SUPENCRYPTDETAIL, as tnd_costdetail and
     * tnd_bizoperatelog do with their pds_ counterparts. The tnd_ and pds_ values never equal each
     * other.
     */
    public final static String TND_SUPENCRYPTDETAIL = "tnd_supencryptdetail";
    public final static String TND_BIDDOC_QUERY = "tnd_biddoc_query";
    public final static String TND_COSTDETAIL = "tnd_costdetail";
    public final static String TND_BIZOPERATELOG = "tnd_bizoperatelog";
    public final static String TND_VIEMESSAGE = "tnd_viemessage";
    /**
     * tnd_priceclarify shares its stem with the priceclarify operation key in
     * SrcOperationConstant, but that key carries no prefix, so the two strings differ.
     */
    public final static String TND_PRICECLARIFY = "tnd_priceclarify";

    //-------------
    /**
     * 专家新注册(standard of expert registration to action/level/information/extend)
     */
    public final static String TND_EXPERTREG = "tnd_expertreg";

    /**
     * 专家注册信息
     */
    public final static String TND_REGEXPERT = "tnd_regexpert";

    /**
     * 注册状态(专家)
     */
    public final static String TND_REGISTERSTATUS = "tnd_registerstatus";

    /**
     * 专家注册完毕
     */
    public final static String TND_REGFINISH = "tnd_regfinish";

    /**
     * 电子招标资格预审
     */
    public final static String TND_APTITUDE = "tnd_aptitude";
	
}

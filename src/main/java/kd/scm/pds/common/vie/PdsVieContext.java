/*
 * Carries the state of one bidding run between IPdsVieProcess plug-ins: project, turns, supplier
 * and view, the compete bill and its settings, and the quote maps that the plug-ins fill and read.
 * It is a plain mutable holder whose only logic is in two setters, which turn null into an empty
 * string. Nothing enforces an order of calls. A plug-in that reads quoteData or quoteRank must run
 * after one that sets them, because both start null.
 */
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 竞价上下文
 * <p>
 * Created through ExtPluginFactory under "PdsVieContext" with this class as the default, so it
 * needs its public no-argument constructor.
 */
public class PdsVieContext {

    /**
     * Zero until set, as is supplierId; a primitive long cannot tell unset apart from zero.
     */
    private long projectId;

    /**
     * Kept as text, like vieturns, so both stay null until set.
     */
    private String turns;

    private String vieturns;

    /**
     * Cache lifetime of the bidding-hall flags.
     */
    private int bidtimes;

    private long supplierId;

    private IFormView view;

    /**
     * The compete bill (src_competebill).
     */
    private DynamicObject vieBillObj;

    /**
     * "1": the purchase-list rows come from the form's entry.
     */
    private String vieTechScheme = "";

    /**
     * "1": only quotes of the current vieturns compete.
     */
    private String vie_purlist;

    /**
     * Starts as "" and setBidStatus maps null to "", so getBidStatus never returns null;
     * vieTechScheme follows the same rule.
     */
    private String bidStatus = "";

    /**
     * Starts at zero, but setReducePct stores its argument unchanged, null included.
     */
    private BigDecimal reducePct = BigDecimal.ZERO;

    private String reduceType;

    /**
     * Purchase-list id -> the newest quote of each supplier.
     */
    private Map<String, List<DynamicObject>> quoteData;

    /**
     * Purchase-list id -> supplier id -> quoted price (text).
     */
    private Map<String, Map<String, String>> quoteDataMap = new HashMap<>(16);

    /**
     * "purlist|supplier" -> rank data.
     */
    private Map<String, Map<String, Object>> quoteRank;

    /**
     * The accessors are named isBidCountByTurns and setBidCountByTurns; the value is false until
     * set.
     */
    private boolean isBidCountByTurns;

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getTurns() {
        return turns;
    }

    public void setTurns(String turns) {
        this.turns = turns;
    }

    public String getVieturns() {
        return vieturns;
    }

    public void setVieturns(String vieturns) {
        this.vieturns = vieturns;
    }

    public int getBidtimes() {
        return bidtimes;
    }

    public void setBidtimes(int bidtimes) {
        this.bidtimes = bidtimes;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public DynamicObject getVieBillObj() {
        return vieBillObj;
    }

    public void setVieBillObj(DynamicObject vieBillObj) {
        this.vieBillObj = vieBillObj;
    }

    public String getVieTechScheme() {
        return vieTechScheme;
    }

    public void setVieTechScheme(String vieTechScheme) {
        this.vieTechScheme = null == vieTechScheme ? "" : vieTechScheme;
    }

    public String getVie_purlist() {
        return vie_purlist;
    }

    /**
     * Stored as given, null included, unlike setVieTechScheme and setBidStatus.
     */
    public void setVie_purlist(String vie_purlist) {
        this.vie_purlist = vie_purlist;
    }

    public String getBidStatus() {
        return bidStatus;
    }

    public void setBidStatus(String bidStatus) {
        this.bidStatus = null == bidStatus ? "" : bidStatus;
    }

    public BigDecimal getReducePct() {
        return reducePct;
    }

    public void setReducePct(BigDecimal reducePct) {
        this.reducePct = reducePct;
    }

    public String getReduceType() {
        return reduceType;
    }

    public void setReduceType(String reduceType) {
        this.reduceType = reduceType;
    }

    public Map<String, List<DynamicObject>> getQuoteData() {
        return quoteData;
    }

    /**
     * quoteData has no initial map and stays null until this setter runs; quoteRank behaves the
     * same.
     */
    public void setQuoteData(Map<String, List<DynamicObject>> quoteData) {
        this.quoteData = quoteData;
    }

    /**
     * Returns the live map built at construction, so callers can add entries to it directly
     * without calling the setter.
     */
    public Map<String, Map<String, String>> getQuoteDataMap() {
        return quoteDataMap;
    }

    /**
     * Swaps in a new map, so entries put into the previous map are no longer seen through this
     * context.
     */
    public void setQuoteDataMap(Map<String, Map<String, String>> quoteDataMap) {
        this.quoteDataMap = quoteDataMap;
    }

    public Map<String, Map<String, Object>> getQuoteRank() {
        return quoteRank;
    }

    public void setQuoteRank(Map<String, Map<String, Object>> quoteRank) {
        this.quoteRank = quoteRank;
    }

    public boolean isBidCountByTurns() {
        return isBidCountByTurns;
    }

    public void setBidCountByTurns(boolean isBidCountByTurns) {
        this.isBidCountByTurns = isBidCountByTurns;
    }
}

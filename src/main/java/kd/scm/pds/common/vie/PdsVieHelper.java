/*
 * Runs the server side of a live bidding round for a sourcing project. It loads purchase lines and
 * the latest supplier quotes from the database, ranks the suppliers on each purchase line, and
 * copies prices, ranks, online status, messages and commit flags into a distributed cache shared
 * by all form sessions of the tenant. Most methods read the shared PdsVieContext (project id,
 * turns, vieturns, supplier id, the compete bill and the form view) and either write results back
 * into it or push them into the cache and form controls. A typical server pass calls
 * getQuoteDataFromDB to fill the context's quote data, then rankQuoteData, then updateRedis. Cache
 * keys join ids with '|' plus a suffix, so every writer and its reader must build the same key.
 */
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

/**
 * @description:磋商-竞价类方法
 */

public class PdsVieHelper {

    /**
     * Writes the "initial" flag for this project and vie round; isInitializeRedisCache builds the
     * identical key to read it. The context's bidtimes is passed as the cache timeout argument, so
     * the flag lives only that long.
     */
    public static void allowInitializeRedisCache(PdsVieContext context, String value) {
        String key = new StringBuilder().append(context.getProjectId()).append('|').append(context.getVieturns()).append('|').append("initial").toString();
        getInstance().put(key, value, context.getBidtimes());
    }

    /**
     * Every cache access in this class goes through this region, named from the current tenant id
     * plus "_pds", so entries of different tenants are kept apart.
     */
    public static DistributeSessionlessCache getInstance() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_pds");
    }

    /**
     * Same scheme as the initial flag but with the "refresh" suffix; isRefreshRedisCache reads it.
     */
    public static void allowRefreshRedisCache(PdsVieContext context, String value) {
        String key = new StringBuilder().append(context.getProjectId()).append('|').append(context.getVieturns()).append('|').append("refresh").toString();
        getInstance().put(key, value, context.getBidtimes());
    }

    /**
     * Builds the per-supplier ranking record that rankQuoteData stores under "purlist|supplier".
     * It holds the computed line rank, the package- and project-level rank and amounts copied from
     * the supplier's own quote row, the row that sorted first on the line (optimalQuote) and the
     * supplier's row itself.
     */
    public static HashMap<String, Object> createRankMap(int rank, DynamicObject optimalQuote, DynamicObject supplierQuote) {
        HashMap<String, Object> rankMap = new HashMap(4);
        rankMap.put("rank", rank);
        rankMap.put("pkgrank", supplierQuote.get("pkgrank"));
        rankMap.put("pkgamount", supplierQuote.get("pkgamount"));
        rankMap.put("pkgtaxamount", supplierQuote.get("pkgtaxamount"));
        rankMap.put("prorank", supplierQuote.get("prorank"));
        rankMap.put("proamount", supplierQuote.get("proamount"));
        rankMap.put("protaxamount", supplierQuote.get("protaxamount"));
        rankMap.put("optimalquote", optimalQuote);
        rankMap.put("supplierquote", supplierQuote);
        return rankMap;
    }

    /**
     * Obtains the context through the extension plugin factory, keyed by the class's simple and
     * full names, so callers get whatever implementation the factory resolves rather than a plain
     * new instance.
     */
    public static PdsVieContext getContextInstance() {
        return (PdsVieContext) ExtPluginFactory.getInstance().getExtPluginInstance(PdsVieContext.class.getSimpleName(), PdsVieContext.class.getName());
    }

    /**
     * Three outcomes: a null bill gives "1", a bill whose negotiatetype is "4" gives that bill's
     * own turns, and any other negotiation type gives "0".
     */
    public static String getLastNegTurns(DynamicObject negBillObj) {
        if (negBillObj != null) {
            if (negBillObj.getString("negotiatetype").equals("4")) {
                return negBillObj.getString("turns");
            }
            return "0";
        }
        return "1";
    }

    public static DynamicObject getLastNegTurnsObj(long projectId) {
        // Only audited negotiation bills of the project count; unaudited ones never become the
        // last round.
        QFilter qfilter = new QFilter("project", "=", projectId).and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        DynamicObjectCollection negObjs = QueryServiceHelper.query("src_negotiatebill", "negotiatetype,turns", qfilter.toArray());
        // Returns null when the project has no audited negotiation bill, which getLastNegTurns
        // maps to "1".
        if (null == negObjs || negObjs.size() == 0) {
            return null;
        }
        // Picks the bill with the largest integer turns, e.g. turns 1, 3, 2 gives the bill with
        // turns 3; the emptiness check above guarantees get() finds an element.
        return negObjs.stream().max((e1, e2) -> e1.getInt("turns") - e2.getInt("turns")).get();
    }

    /**
     * Scans the bill's "entryentityturns" rows. With turns null it returns the row with the
     * highest numeric vieturns across all turns; otherwise only rows whose turns equals the
     * argument are compared, and null comes back when none match. vieturns must parse as an
     * integer or parseInt throws.
     */
    public static DynamicObject getLastVieTurnsObj(DynamicObject vieBillObj, String turns) {
        if (vieBillObj == null) {
            return null;
        }
        DynamicObjectCollection vieTurnsObjs = vieBillObj.getDynamicObjectCollection("entryentityturns");
        if (null == vieTurnsObjs || vieTurnsObjs.size() == 0) {
            return null;
        }
        if (turns == null) {
            return vieTurnsObjs.stream().max(Comparator.comparingInt(e -> {
return Integer.parseInt(e.getString("vieturns"));
})).get();
        }
        // Example: rows (turns 1, vieturns 1), (1, 2), (2, 1) with turns "1" yields the (1, 2)
        // row; with turns "3" it yields null.
        return vieTurnsObjs.stream().filter(e -> e.getString("turns").equals(turns)).max(Comparator.comparingInt(e -> {
            return Integer.parseInt(e.getString("vieturns"));
        })).orElse(null);
    }

    public static String getLastVieTurns(long projectId, String turns) {
        // The compete bill is loaded by the project id itself as its primary key, so project and
        // compete bill share one id.
        DynamicObject vieBillObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(projectId), "src_competebill");
        DynamicObject turnsObj = getLastVieTurnsObj(vieBillObj, turns);
        if (null != turnsObj) {
            return turnsObj.getString("vieturns");
        }
        // With no compete bill or no matching round row, the first vie round constant is returned,
        // so callers always get a round value.
        return VieTurnsEnums.VIE01.getValue();
    }

    /**
     * Purchase lines of the project in one turns; the filter compares the turns as a string.
     */
    public static DynamicObjectCollection getPurchasePurlist(long projectId, String turns) {
        QFilter qfilter = new QFilter("project", "=", Long.valueOf(projectId)).and("turns", "=", turns);
        return getPurlist(qfilter);
    }

    /**
     * Queries every field DynamicObjectUtil lists for src_purlistf7, so both purchase-list getters
     * return rows with the same shape.
     */
    public static DynamicObjectCollection getPurlist(QFilter qfilter) {
        String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", true);
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, qfilter.toArray());
        return rows;
    }

    /**
     * Chooses the purchase lines to load quotes for. With vietechscheme "1" they come from the
     * rows currently on the form's "entryentity" grid; otherwise from the database, keeping only
     * lines of this project and turns that have a supplier and billtype "2".
     */
    public static Set<Long> getPurlistIds(PdsVieContext context) {
        DynamicObjectCollection purlistObjs = null;
        if (context.getVieTechScheme().equals("1")) {
            purlistObjs = context.getView().getModel().getEntryEntity("entryentity");
        } else {
            QFilter qfilter = new QFilter("project", "=", context.getProjectId()).and("supplier", ">", 0L).and("turns", "=", context.getTurns()).and("billtype", "=", "2");
            purlistObjs = QueryServiceHelper.query("src_purlistf7", "purlist.id", qfilter.toArray());
        }
        // An empty set makes the later "in" filter in getQuoteDataFromDB match no rows, so no
        // quote data is set.
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return Collections.emptySet();
        }
        // Collecting into a set drops duplicate purchase line ids, for example when several
        // suppliers' grid rows point at the same line.
        return (Set) purlistObjs.stream().map(e -> Long.valueOf(e.getLong("purlist.id"))).collect(Collectors.toSet());
    }

    /**
     * Reads "quoteid" from the form's custom show parameters; getQuoteBillMap treats an id of 0 as
     * no quote bill.
     */
    public static long getQuoteBillId(PdsVieContext context) {
        Map<String, Object> params = context.getView().getFormShowParameter().getCustomParams();
        long quoteBillId = PdsCommonUtils.object2Long(params.get("quoteid"));
        return quoteBillId;
    }

    /**
     * Returns null for id 0, for a missing quote bill and for a bill not marked iscompete, so a
     * non-null map means a bidding quote bill exists.
     */
    public static Map<String, Object> getQuoteBillMap(long billId) {
        if (billId == 0L) {
            return null;
        }
        DynamicObject quoBillObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(billId), "tnd_quotebill");
        if (quoBillObj == null) {
            return null;
        }
        if (!quoBillObj.getBoolean("iscompete")) {
            return null;
        }
        // The map carries project, supplier, bill id and turns as strings from the quote bill,
        // plus the current vie round looked up from the compete bill.
        Map<String, Object> resultMap = new HashMap(8);
        resultMap.put("projectid", quoBillObj.getString("project.id"));
        resultMap.put("supplierid", quoBillObj.getString("supplier.id"));
        resultMap.put("suppliername", quoBillObj.getString("supplier.name"));
        resultMap.put("billid", SrmCommonUtil.getPkValue(quoBillObj));
        resultMap.put("turns", quoBillObj.getString("turns"));
        // Null turns picks the highest vie round over all turns of the project, not only the quote
        // bill's own turns.
        String vieturns = getLastVieTurns(PdsCommonUtils.object2Long(Long.valueOf(quoBillObj.getLong("project.id"))), null);
        resultMap.put("vieturns", vieturns);
        return resultMap;
    }

    /**
     * Loads the newest quote of each supplier on each purchase line and stores them in the context
     * grouped by purchase line, which rankQuoteData and updateRedis then read. When no rows match,
     * the context's quote data is left as it was.
     */
    public static void getQuoteDataFromDB(PdsVieContext context) {
        Set<Long> purlistSet = getPurlistIds(context);
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("purlist", "in", purlistSet);
        // With vie_purlist "1" only quotes of the current vie round count; otherwise quotes from
        // every round compete.
        if ("1".equals(context.getVie_purlist())) {
            qfilter.and("vieturns", "=", context.getVieturns());
        }
        // Ordering by purlist, supplier, then quotedate descending puts each supplier's newest
        // quote first in its group, which the grouping below depends on.
        StringBuilder orderBy = new StringBuilder("purlist");
        orderBy.append(',');
        orderBy.append("supplier");
        orderBy.append(',');
        orderBy.append("quotedate").append(' ').append("desc");
        String selectfields = "id,purlist.package.id," + DynamicObjectUtil.getSelectfields("src_vie_detailf7", true);
        DynamicObjectCollection quoteRows = QueryServiceHelper.query("src_vie_detailf7", selectfields, qfilter.toArray(), orderBy.toString());
        if (quoteRows != null && quoteRows.size() > 0) {
            // groupingBy with toList keeps encounter order in this sequential stream, so get(0) is
            // the newest quote for that "purlist|supplier" pair. Example: supplier S on line P
            // quoted at 10:01 and 10:05; only the 10:05 row is kept.
            Map<String, DynamicObject> quoteDataMap = (Map) quoteRows.stream().collect(Collectors.groupingBy(e -> {
                return new StringBuilder().append(e.getString("purlist")).append('|').append(e.getString("supplier")).toString();
            }, Collectors.collectingAndThen(Collectors.toList(), value -> {
                return value.get(0);
            })));
            // Collects the ids of those newest rows so the second pass can filter the full result
            // down to them.
            Set<Long> entryIds = new HashSet(quoteDataMap.size());
            for (Map.Entry<String, DynamicObject> entry : quoteDataMap.entrySet()) {
                entryIds.add(Long.valueOf(entry.getValue().getLong("id")));
            }
            // Result shape is purlist id to a list holding one newest row per supplier, still in
            // supplier order from the query.
            Map<String, List<DynamicObject>> quoteData = (Map) quoteRows.stream().filter(e2 -> {
                return entryIds.contains(Long.valueOf(e2.getLong("id")));
            }).collect(Collectors.groupingBy(e3 -> {
                return e3.getString("purlist");
            }));
            context.setQuoteData(quoteData);
        }
    }

    /**
     * Returns remaining bidding time in milliseconds. A bill never paused counts down from
     * opendate over bidtime plus addtime minutes; a paused bill uses the stored bidrestoftime; a
     * resumed bill subtracts the time since the pause restart from that stored value. Any other
     * combination gives 0.
     */
    public static long getRestOfTime(PdsVieContext context) {
        String bidStatus = context.getBidStatus();
        int bidTime = context.getVieBillObj().getInt("bidtime");
        int addTime = context.getVieBillObj().getInt("addtime");
        long bidrestOfTime = context.getVieBillObj().getLong("bidrestoftime");
        Date openDate = context.getVieBillObj().getDate("opendate");
        Date pauseTime = context.getVieBillObj().getDate("pausetime");
        Date pauseRestartDate = context.getVieBillObj().getDate("pausestarttime");
        Date currTime = TimeServiceHelper.now();
        long restOfTime = 0L;
        // Example: bidtime 30, addtime 5, opened 20 minutes ago gives (35 - 20) * 60000 = 900000
        // ms; a negative result means time has run out.
        if (pauseTime == null) {
            restOfTime = (bidTime * 60 * 1000) + (addTime * 60 * 1000) - (currTime.getTime() - openDate.getTime());
        } else if (bidStatus.equals(SrcVieStatusEnums.PAUSED.getValue())) {
            restOfTime = bidrestOfTime;
        } else if (bidStatus.equals(SrcVieStatusEnums.BIDDING.getValue()) && pauseRestartDate != null) {
            // Example: 600000 ms stored at pause, restarted 4 minutes ago gives 600000 - 240000 =
            // 360000 ms.
            restOfTime = bidrestOfTime - (currTime.getTime() - pauseRestartDate.getTime());
        }
        return restOfTime;
    }

    /**
     * Purchase lines whose parentid matches the bill id; the id is compared as a string.
     */
    public static DynamicObjectCollection getSupplierPurlist(long billId) {
        QFilter qfilter = new QFilter("parentid", "=", String.valueOf(billId));
        return getPurlist(qfilter);
    }

    /**
     * Loads this supplier's quotes on all purchase lines of the project, newest first, grouped by
     * purchase line id. Each list's first element is the supplier's latest quote for that line;
     * null, not an empty map, is returned when the supplier has no quotes.
     */
    public static Map<String, List<DynamicObject>> getSupplierQuoteMap(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId()).and("supplier", "=", Long.valueOf(context.getSupplierId())).and("purlist", ">", 0L);
        String selectfields = DynamicObjectUtil.getSelectfields("src_vie_detailf7", true);
        DynamicObject[] quoteRows = BusinessDataServiceHelper.load("src_vie_detailf7", selectfields, qfilter.toArray(), "quotedate desc");
        if (quoteRows == null || quoteRows.length == 0) {
            return null;
        }
        return (Map) Arrays.asList(quoteRows).stream().collect(Collectors.groupingBy(e -> {
            return e.getString("purlist.id");
        }));
    }

    /**
     * Falls back to "1" when the bill has no taxtype; elsewhere "2" selects untaxed fields and
     * other values taxed ones.
     */
    public static String getTaxType(DynamicObject vieBillObj) {
        return PdsCommonUtils.object2String(vieBillObj.get("taxtype"), "1");
    }

    /**
     * Falls back to "1" when unset; elsewhere "2" means compare amounts and other values compare
     * unit prices.
     */
    public static String getDecisionType(DynamicObject vieBillObj) {
        return PdsCommonUtils.object2String(vieBillObj.get("decisiontype"), "1");
    }

    /**
     * Falls back to "3" when the bill has no sumtype.
     */
    public static String getSumType(DynamicObject vieBillObj) {
        return PdsCommonUtils.object2String(vieBillObj.get("sumtype"), "3");
    }

    /**
     * Checks existence first so a missing compete bill yields null rather than a load call on an
     * absent id.
     */
    public static DynamicObject getVieBillObj(long projectId) {
        if (QueryServiceHelper.exists("src_competebill", Long.valueOf(projectId))) {
            return BusinessDataServiceHelper.loadSingle(Long.valueOf(projectId), "src_competebill");
        }
        return null;
    }

    /**
     * True when the key is absent or holds "1"; any other stored value returns false until the
     * entry expires, so an absent flag allows initialization.
     */
    public static boolean isInitializeRedisCache(PdsVieContext context) {
        String key = new StringBuilder().append(context.getProjectId()).append('|').append(context.getVieturns()).append('|').append("initial").toString();
        if (getInstance().get(key) == null || ((String) getInstance().get(key)).equals("1")) {
            return Boolean.TRUE.booleanValue();
        }
        return Boolean.FALSE.booleanValue();
    }

    /**
     * Same rule as the initial flag: absent or "1" allows the refresh, any other value blocks it.
     */
    public static boolean isRefreshRedisCache(PdsVieContext context) {
        String key = new StringBuilder().append(context.getProjectId()).append('|').append(context.getVieturns()).append('|').append("refresh").toString();
        if (getInstance().get(key) == null || ((String) getInstance().get(key)).equals("1")) {
            return Boolean.TRUE.booleanValue();
        }
        return Boolean.FALSE.booleanValue();
    }

    /**
     * Rebuilds a form grid from rows of sourceEntity that match the filter, ordered by purchase
     * line then supplier. Values are copied for each grid property not listed in excFields, with
     * special handling for a few fields, then all rows are created in one batch. A null context
     * skips the discard marks and price defaults.
     */
    public static void loadVieEntryData(PdsVieContext context, IFormView targetView, String sourceEntity, QFilter sourceQfilter, Set<String> excFields, String entryentity) {
        AbstractFormDataModel model = (AbstractFormDataModel) targetView.getModel();
        // The grid is cleared before loading, so a filter that finds nothing leaves an empty grid.
        model.deleteEntryData(entryentity);
        String selectfields = DynamicObjectUtil.getSelectfields(sourceEntity, true);
        DynamicObject[] srouceRows = BusinessDataServiceHelper.load(sourceEntity, selectfields, new QFilter[]{sourceQfilter}, "purlist.id,supplier.id");
        if (srouceRows == null || srouceRows.length == 0) {
            return;
        }
        Set<Long> noDiscardSet = null;
        Set<Long> hasDiscardSet = null;
        // Discard sets are built only when the bill allows discarding and a supplier is known;
        // otherwise no row gets isquote or isdiscarded2.
        if (null != context && context.getVieBillObj().getBoolean("isdiscarded") && context.getSupplierId() > 0) {
            noDiscardSet = PdsPurlistUtils.getIsDiscardedPurilstIds(context.getProjectId(), context.getSupplierId(), false);
            hasDiscardSet = PdsPurlistUtils.getIsDiscardedPurilstIds(context.getProjectId(), context.getSupplierId(), true);
        }
        EntryGrid entryGrid = targetView.getControl(entryentity);
        List<String> properties = DynamicObjectUtil.getContainerProperties(entryGrid);
        TableValueSetter ts = new TableValueSetter(new String[0]);
        for (int i = 0; i < srouceRows.length; i++) {
            DynamicObject row = srouceRows[i];
            for (String pro : properties) {
                if (!excFields.contains(pro)) {
                    try {
                        // srcentryid stores the source row's primary key so each grid row can be
                        // traced back to the row it came from.
                        if (pro.equals("srcentryid")) {
                            ts.set("srcentryid", row.getPkValue(), i);
                        } else if (pro.equals("supplierip")) {
                            // supplierip is filled with the login IP of the current request, not a
                            // value from the source row.
                            ts.set("supplierip", PdsCommonUtils.getLoginIp(), i);
                        } else if (pro.equals("isonline")) {
                            // Reads the supplier already set on this row of the setter, so
                            // "supplier" must come before "isonline" in the grid's property order.
                            // It also overwrites the context's supplier id, which the discard
                            // marks below then use for this row.
                            long supplierId = PdsCommonUtils.object2Long(ts.get("supplier", i));
                            context.setSupplierId(supplierId);
                            String[] status = getSupplierOnlineStatus(context);
                            // getSupplierOnlineStatus returns "0" as its first element for an
                            // absent or offline supplier, so any other count shows the supplier
                            // online.
                            if ("0".equals(status[0])) {
                                ts.set("isonline", false, i);
                            } else {
                                ts.set("isonline", true, i);
                            }
                        } else if (row.get(pro) instanceof DynamicObject) {
                            ts.set(pro, row.getDynamicObject(pro).getPkValue(), i);
                        } else {
                            ts.set(pro, row.get(pro), i);
                        }
                    } catch (Exception e) {
                        BizLog.log(e.getMessage());
                    }
                }
            }
            if (context != null) {
                // A zero increaseprice on the source row is replaced by the context's reduce
                // percentage; reducetype is always taken from the context.
                if (row.getBigDecimal("increaseprice").compareTo(BigDecimal.ZERO) == 0) {
                    ts.set("increaseprice", context.getReducePct(), i);
                }
                ts.set("reducetype", context.getReduceType(), i);
            }
            if (null != context && context.getSupplierId() > 0) {
                Long purlistId = Long.valueOf(row.getLong("purlist.id"));
                // A line found in the not-discarded set gets isquote; isdiscarded2 is set only
                // when the line is absent from that set and present in the discarded one.
                if (null != noDiscardSet && noDiscardSet.contains(purlistId)) {
                    ts.set("isquote", true, i);
                } else if (null != hasDiscardSet && hasDiscardSet.contains(purlistId)) {
                    ts.set("isdiscarded2", true, i);
                }
            }
        }
        model.batchCreateNewEntryRow(entryentity, ts);
    }

    /**
     * Builds the quote field map and writes it as a hash under key; setQuoteFromCache reads it
     * back with the same key.
     */
    public static void putLastQuoteToCache(String key, DynamicObject purlistObj, boolean isDynamicObject) {
        Map<String, String> quoteCacheMap = getLastQuoteToCache(key, purlistObj, isDynamicObject);
        getInstance().put(key, quoteCacheMap);
    }

    /**
     * Every entry key is key + '|' + field, e.g. key "9|15|33" holds "9|15|33|price".
     * isDynamicObject true reads taxitem and currency as references via ".id" on loaded objects;
     * false reads them as plain columns, as in query rows. quotedate is stored as JSON so
     * setQuoteByQuoteMap can parse it back to a Date.
     */
    public static Map<String, String> getLastQuoteToCache(String key, DynamicObject purlistObj, boolean isDynamicObject) {
        Map<String, String> quoteCacheMap = new HashMap(16);
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("vieratio").toString(), purlistObj.getBigDecimal("vieratio").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("viediffer").toString(), purlistObj.getBigDecimal("viediffer").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("price").toString(), purlistObj.getBigDecimal("price").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("taxprice").toString(), purlistObj.getBigDecimal("taxprice").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("taxrate").toString(), purlistObj.getBigDecimal("taxrate").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("amount").toString(), purlistObj.getBigDecimal("amount").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("taxamount").toString(), purlistObj.getBigDecimal("taxamount").toString());
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("note").toString(), purlistObj.getString("note"));
        quoteCacheMap.put(new StringBuilder().append(key).append('|').append("quotedate").toString(), SerializationUtils.toJsonString(purlistObj.getDate("quotedate")));
        if (isDynamicObject) {
            quoteCacheMap.put(new StringBuilder().append(key).append('|').append("taxitem").toString(), purlistObj.getString("taxitem.id"));
            quoteCacheMap.put(new StringBuilder().append(key).append('|').append("currency").toString(), purlistObj.getString("currency.id"));
        } else {
            quoteCacheMap.put(new StringBuilder().append(key).append('|').append("taxitem").toString(), purlistObj.getString("taxitem"));
            quoteCacheMap.put(new StringBuilder().append(key).append('|').append("currency").toString(), purlistObj.getString("currency"));
        }
        return quoteCacheMap;
    }

    /**
     * Writes the three rank entries as a hash under key.
     */
    public static void putRankResultToCache(String key, int rank, String optimalSupplier, String optimalQuote) {
        Map<String, String> quoteRankCacheMap = getRankResultToCache(key, rank, optimalSupplier, optimalQuote);
        getInstance().put(key, quoteRankCacheMap);
    }

    /**
     * Entries are key + "|rank", "|optimalsupplier" and "|optimalquote"; rank is stored as its
     * decimal string.
     */
    public static Map<String, String> getRankResultToCache(String key, int rank, String optimalSupplier, String optimalQuote) {
        Map<String, String> quoteRankCacheMap = new HashMap(4);
        quoteRankCacheMap.put(new StringBuilder().append(key).append('|').append("rank").toString(), String.valueOf(rank));
        quoteRankCacheMap.put(new StringBuilder().append(key).append('|').append("optimalsupplier").toString(), optimalSupplier);
        quoteRankCacheMap.put(new StringBuilder().append(key).append('|').append("optimalquote").toString(), optimalQuote);
        return quoteRankCacheMap;
    }

    /**
     * Sorts the given list in place and returns the same list. Vie type "A" sorts ascending so the
     * lowest value comes first; every other type sorts descending. taxType "2" compares untaxed
     * local fields, others taxed; decisionType "2" compares amounts, others unit prices. Example:
     * type A, tax "2", decision "1", locprice 98, 95, 100 sorts to 95, 98, 100.
     */
    public static List<DynamicObject> rankQuoteData(List<DynamicObject> quoteData, final String vieType, final String taxType, final String decisionType) {
        List<DynamicObject> quoteDataList = quoteData;
        Collections.sort(quoteDataList, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                if (vieType.equals("A")) {
                    if (taxType.equals("2")) {
                        if ("2".equals(decisionType)) {
                            return o1.getBigDecimal("locamount").compareTo(o2.getBigDecimal("locamount"));
                        }
                        return o1.getBigDecimal("locprice").compareTo(o2.getBigDecimal("locprice"));
                    } else if ("2".equals(decisionType)) {
                        return o1.getBigDecimal("loctaxamount").compareTo(o2.getBigDecimal("loctaxamount"));
                    } else {
                        return o1.getBigDecimal("loctaxprice").compareTo(o2.getBigDecimal("loctaxprice"));
                    }
                } else if (taxType.equals("2")) {
                    if ("2".equals(decisionType)) {
                        return o2.getBigDecimal("locamount").compareTo(o1.getBigDecimal("locamount"));
                    }
                    return o2.getBigDecimal("locprice").compareTo(o1.getBigDecimal("locprice"));
                } else if ("2".equals(decisionType)) {
                    return o2.getBigDecimal("loctaxamount").compareTo(o1.getBigDecimal("loctaxamount"));
                } else {
                    return o2.getBigDecimal("loctaxprice").compareTo(o1.getBigDecimal("loctaxprice"));
                }
            }
        });
        return quoteDataList;
    }

    /**
     * Ranks each purchase line's quotes in the context and stores them under "purlist|supplier".
     * Non-discarded suppliers get ranks 1, 2, 3 in sorted order; discarded ones get rank 0 and do
     * not advance the counter. The optimal quote is always the first sorted row, whether discarded
     * or not.
     */
    public static void rankQuoteData(PdsVieContext context) {
        Map<String, List<DynamicObject>> quoteData = context.getQuoteData();
        if (quoteData == null || quoteData.size() == 0) {
            return;
        }
        Map<String, Map<String, Object>> quoteRank = new HashMap(8);
        for (Map.Entry<String, List<DynamicObject>> entry : quoteData.entrySet()) {
            // Reads vietype, taxtype and decisiontype straight from the bill, so the defaults of
            // getTaxType and getDecisionType do not apply here.
            List<DynamicObject> quoteList = rankQuoteData(entry.getValue(), context.getVieBillObj().getString("vietype"), context.getVieBillObj().getString("taxtype"), context.getVieBillObj().getString("decisiontype"));
            int rank = 1;
            for (int i = 0; i < quoteList.size(); i++) {
                String supplierId = quoteList.get(i).getString("supplier");
                if (quoteList.get(i).getBoolean("isdiscarded")) {
                    // Example: ascending rows A 90 (discarded), B 95, C 100 give A rank 0, B rank
                    // 1, C rank 2, with A's row as optimal quote for all three.
                    quoteRank.put(new StringBuilder().append(entry.getKey()).append('|').append(supplierId).toString(), createRankMap(0, quoteList.get(0), quoteList.get(i)));
                } else {
                    quoteRank.put(new StringBuilder().append(entry.getKey()).append('|').append(supplierId).toString(), createRankMap(rank, quoteList.get(0), quoteList.get(i)));
                    rank++;
                }
            }
        }
        context.setQuoteRank(quoteRank);
    }

    /**
     * Ranks cached supplier values per purchase line and writes every result into one hash under
     * the project's rank key. Each entry of the context's quote data map is a purchase line mapped
     * to supplier id and value string. Ranks run 1, 2, 3 in sorted order, with no discard
     * handling, and the first supplier becomes the optimal supplier and quote for every supplier
     * on that line.
     */
    public static void rankQuoteDataRedis(PdsVieContext context) {
        Map<String, String> quoteMap;
        Map<String, Map<String, String>> quoteDataMap = context.getQuoteDataMap();
        if (quoteDataMap == null || quoteDataMap.size() == 0) {
            return;
        }
        String rankCacheKey = getRankCacheKey(context);
        Map<String, String> rankCacheMap = new HashMap(8);
        for (Map.Entry<String, Map<String, String>> entry : quoteDataMap.entrySet()) {
            if (context.getVieBillObj().getString("vietype").equals("A")) {
                // Relies on the map returned by sortAscend or sortDescend iterating in sorted
                // order, since ranks follow iteration order.
                quoteMap = PdsCommonUtils.sortAscend(entry.getValue());
            } else {
                quoteMap = PdsCommonUtils.sortDescend(entry.getValue());
            }
            int rank = 1;
            String optimalSupplier = null;
            String optimalQuote = null;
            for (Map.Entry<String, String> supplierEntry : quoteMap.entrySet()) {
                if (optimalSupplier == null) {
                    optimalSupplier = supplierEntry.getKey();
                    optimalQuote = supplierEntry.getValue();
                }
                // Per-supplier key is projectId|purlist|supplier, with entries built by
                // getRankResultToCache under that prefix.
                String key = new StringBuilder().append(context.getProjectId()).append('|').append(entry.getKey()).append('|').append(supplierEntry.getKey()).toString();
                rankCacheMap.putAll(getRankResultToCache(key, rank, optimalSupplier, optimalQuote));
                rank++;
            }
        }
        getInstance().put(rankCacheKey, rankCacheMap);
    }

    /**
     * Sets the duration of the "autorefresh_cd" countdown control; the form must contain that
     * control.
     */
    public static void setAutoRefreshTimes(IFormView view, int times) {
        CountDown autorefreshCD = view.getControl("autorefresh_cd");
        autorefreshCD.setDuration(times);
    }

    /**
     * Reads the whole hash stored under key, as written by putLastQuoteToCache, and applies it to
     * one grid row.
     */
    public static void setQuoteFromCache(IDataModel model, String key, int rowIndex) {
        Map<String, String> quoteCacheMap = getInstance().getAll(key);
        setQuoteByQuoteMap(model, key, rowIndex, quoteCacheMap);
    }

    /**
     * Applies cached quote fields to the row; each field is written only when its "key|field"
     * entry exists, so a partial map leaves the other fields as they are. An empty or null map
     * changes nothing.
     */
    public static void setQuoteByQuoteMap(IDataModel model, String key, int rowIndex, Map<String, String> quoteCacheMap) {
        if (quoteCacheMap == null || quoteCacheMap.size() == 0) {
            return;
        }
        String vieratio = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("vieratio").toString());
        if (null != vieratio) {
            model.setValue("vieratio", vieratio, rowIndex);
        }
        String viediffer = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("viediffer").toString());
        if (null != viediffer) {
            model.setValue("viediffer", viediffer, rowIndex);
        }
        String price = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("price").toString());
        if (null != price) {
            model.setValue("price", price, rowIndex);
        }
        String taxprice = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("taxprice").toString());
        if (null != taxprice) {
            model.setValue("taxprice", taxprice, rowIndex);
        }
        String taxitem = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("taxitem").toString());
        if (null != taxitem) {
            model.setValue("taxitem", taxitem, rowIndex);
        }
        String taxrate = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("taxrate").toString());
        if (null != taxrate) {
            model.setValue("taxrate", taxrate, rowIndex);
        }
        String amount = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("amount").toString());
        if (null != amount) {
            model.setValue("amount", amount, rowIndex);
        }
        String taxamount = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("taxamount").toString());
        if (null != taxamount) {
            model.setValue("taxamount", taxamount, rowIndex);
        }
        String currency = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("currency").toString());
        if (null != currency) {
            model.setValue("currency", currency, rowIndex);
        }
        String note = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("note").toString());
        if (null != note) {
            model.setValue("note", note, rowIndex);
        }
        String quoteDate = quoteCacheMap.get(new StringBuilder().append(key).append('|').append("quotedate").toString());
        if (quoteDate != null) {
            // quotedate was stored as JSON by getLastQuoteToCache, so it is parsed back to a Date
            // before being set.
            model.setValue("quotedate", SerializationUtils.fromJsonString(quoteDate, Date.class), rowIndex);
        }
    }

    /**
     * Drives the "countdownap" control from the bid status. Outside bidding and paused it is
     * zeroed and paused. Otherwise the remaining time is shown, or, once time is up, the submit,
     * import, export and attachment controls are hidden and the countdown is left untouched.
     */
    public static void setRestOfTime(PdsVieContext context) {
        String bidStatus = context.getBidStatus();
        CountDown countdown = context.getView().getControl("countdownap");
        if (!bidStatus.equals(SrcVieStatusEnums.BIDDING.getValue()) && !bidStatus.equals(SrcVieStatusEnums.PAUSED.getValue())) {
            if (countdown != null) {
                countdown.setDuration(0);
                countdown.pause();
                return;
            }
            return;
        }
        long restOfTime = getRestOfTime(context);
        if (restOfTime <= 0) {
            context.getView().setVisible(Boolean.FALSE, new String[]{"submit", "import", "export", "attachment"});
        } else if (countdown != null) {
            // Milliseconds become whole seconds by integer division, e.g. 90500 ms shows as 90 s.
            countdown.setDuration((int) (restOfTime / 1000));
            // A paused round still shows its remaining time but the countdown does not run.
            if (bidStatus.equals(SrcVieStatusEnums.PAUSED.getValue())) {
                countdown.pause();
            }
        }
    }

    /**
     * Fills the form's bidding parameters. vietechscheme is forced to "1", which makes
     * getPurlistIds read purchase lines from the on-screen grid. The refresh and autosave times
     * are copied only when the parameter has a value, so form defaults remain otherwise.
     * submittype comes from the bill when set, else from the parameter, else "1".
     */
    public static void setVieParameter(IFormView view) {
        view.getModel().setValue("vietechscheme", "1");
        Object srcRefreshTimes = ParamUtil.getParamObj("0DUM2+6E41IA", "srcrefreshtimes");
        if (!Objects.isNull(srcRefreshTimes)) {
            view.getModel().setValue("srcrefreshtimes", srcRefreshTimes);
        }
        Object tndRefreshTimes = ParamUtil.getParamObj("0DUM2+6E41IA", "tndrefreshtimes");
        if (!Objects.isNull(tndRefreshTimes)) {
            view.getModel().setValue("tndrefreshtimes", tndRefreshTimes);
        }
        Object autoSaveTimes = ParamUtil.getParamObj("0DUM2+6E41IA", "autosavetimes");
        if (!Objects.isNull(autoSaveTimes)) {
            view.getModel().setValue("autosavetimes", autoSaveTimes);
        }
        String submitType = view.getModel().getDataEntity().getString("viebill.submittype");
        if (StringUtils.isBlank(submitType)) {
            submitType = PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "submittype"), "1");
        }
        view.getModel().setValue("submittype", submitType);
    }

    /**
     * Writes each purchase line's quotes from the context into the cache. The hash at
     * projectId|purlist maps supplier id to price string, and each supplier's full quote goes
     * under projectId|purlist|supplier. The existing hash is read first and updated, so suppliers
     * not in this batch keep their earlier cached price.
     */
    public static void updateRedis(PdsVieContext context) {
        Map<String, List<DynamicObject>> quoteData = context.getQuoteData();
        if (quoteData == null || quoteData.size() == 0) {
            return;
        }
        for (Map.Entry<String, List<DynamicObject>> entry : quoteData.entrySet()) {
            String key = new StringBuilder().append(context.getProjectId()).append('|').append(entry.getKey()).toString();
            Map<String, String> supRankPriceMap = getInstance().getAll(key);
            if (null == supRankPriceMap) {
                supRankPriceMap = new HashMap(16);
            }
            for (int i = 0; i < entry.getValue().size(); i++) {
                DynamicObject purlistObj = entry.getValue().get(i);
                String supplierId = purlistObj.getString("supplier");
                // taxtype "2" caches the untaxed locprice, any other value the taxed loctaxprice.
                // Example: supplier 33 with loctaxprice 113.00 stores "33" mapped to "113.00".
                if (context.getVieBillObj().getString("taxtype").equals("2")) {
                    supRankPriceMap.put(supplierId, purlistObj.getBigDecimal("locprice").toString());
                } else {
                    supRankPriceMap.put(supplierId, purlistObj.getBigDecimal("loctaxprice").toString());
                }
                // Passes false so taxitem and currency are read as plain columns, matching query
                // rows such as those from getQuoteDataFromDB.
                putLastQuoteToCache(new StringBuilder().append(key).append('|').append(supplierId).toString(), purlistObj, false);
            }
            getInstance().put(key, supRankPriceMap);
        }
    }

    /**
     * Appends one line when a positive price breaks a positive limit: tendency "1" flags prices
     * above the limit, "2" flags prices below it. Non-positive values are never checked. Example:
     * tendency "1", locprice 105.126, limit 100, precision 2 appends "seq-material: 105.13 >
     * 100.00;". The same builder is returned so calls can be chained and the caller can test its
     * length.
     */
    public static StringBuilder verifyLimitPrice(StringBuilder sb, String taxtype, String tendency, DynamicObject purlistObj, BigDecimal locprice, BigDecimal maxprice, int priceprecision) {
        if (locprice.compareTo(BigDecimal.ZERO) > 0 && maxprice.compareTo(BigDecimal.ZERO) > 0) {
            String symbol = null;
            if ("1".equals(tendency) && locprice.compareTo(maxprice) > 0) {
                symbol = " > ";
            }
            if ("2".equals(tendency) && locprice.compareTo(maxprice) < 0) {
                symbol = " < ";
            }
            if (null != symbol) {
                sb.append(purlistObj.getString("purlistseq"));
                sb.append('-');
                sb.append(purlistObj.getString("materialnane"));
                sb.append(": ");
                // Rounding mode 5 is BigDecimal.ROUND_HALF_DOWN, applied only to the displayed
                // numbers, not to the comparison.
                sb.append(locprice.setScale(priceprecision, 5));
                sb.append(symbol);
                sb.append(maxprice.setScale(priceprecision, 5));
                sb.append(';');
                sb.append('\n');
            }
        }
        return sb;
    }

    /**
     * Compares a new price with the supplier's earlier price. Tendency "1" flags a rise and any
     * other tendency flags a fall; equal prices are never flagged, and unlike verifyLimitPrice
     * zero values are compared too. The localized message holds the line sequence, material and
     * both prices rounded half-down to priceprecision.
     */
    public static StringBuilder verifyTendency(StringBuilder sb, String taxtype, String tendency, DynamicObject purlistObj, BigDecimal hisPrice, BigDecimal price, int priceprecision) {
        if ("1".equals(tendency)) {
            if (price.compareTo(hisPrice) > 0) {
                sb.append(String.format(ResManager.loadKDString("行%1$s %2$s: %3$s > %4$s;", "PdsVieHelper_18", "scm-pds-common", new Object[0]), purlistObj.getString("purlistseq"), purlistObj.getString("materialnane"), price.setScale(priceprecision, 5), hisPrice.setScale(priceprecision, 5)));
                sb.append("\n");
            }
        } else if (price.compareTo(hisPrice) < 0) {
            sb.append(String.format(ResManager.loadKDString("行%1$s %2$s: %3$s < %4$s;", "PdsVieHelper_19", "scm-pds-common", new Object[0]), purlistObj.getString("purlistseq"), purlistObj.getString("materialnane"), price.setScale(priceprecision, 5), hisPrice.setScale(priceprecision, 5)));
            sb.append("\n");
        }
        return sb;
    }

    /**
     * Key "lastQuotedData_<projectId>|<turns>", which is scoped to the turns but not to the vie
     * round.
     */
    public static String getLastQuoteCacheKey(PdsVieContext context) {
        StringBuilder projectCacheKey = new StringBuilder();
        projectCacheKey.append("lastQuotedData_");
        projectCacheKey.append(context.getProjectId());
        projectCacheKey.append("|");
        projectCacheKey.append(context.getTurns());
        return projectCacheKey.toString();
    }

    /**
     * Key "lastRankData_<projectId>" is per project only, so every rankQuoteDataRedis call writes
     * into the same hash regardless of turns or round.
     */
    public static String getRankCacheKey(PdsVieContext context) {
        StringBuilder projectCacheKey = new StringBuilder();
        projectCacheKey.append("lastRankData_");
        projectCacheKey.append(context.getProjectId());
        return projectCacheKey.toString();
    }

    /**
     * Returns the quote field the bidding compares. Pattern "1" uses price when taxType is "2" and
     * taxprice otherwise; "2" uses vieratio; "3" uses viediffer; any other pattern returns null.
     */
    public static String getVieValueField(String viePattern, String taxType) {
        String valueField = null;
        switch (viePattern) {
            case "1":
                if (taxType.equals("2")) {
                    valueField = "price";
                    break;
                } else {
                    valueField = "taxprice";
                    break;
                }
            case "2":
                valueField = "vieratio";
                break;
            case "3":
                valueField = "viediffer";
                break;
        }
        return valueField;
    }

    /**
     * Returns the bound field that applies. Pattern "1" with vie type "A" uses viefrom, with any
     * other type vieto; patterns "2" and "3" use vieto; any other pattern returns null.
     */
    public static String getVieRegionField(String viePattern, String vieType) {
        String regionField = null;
        switch (viePattern) {
            case "1":
                if (vieType.equals("A")) {
                    regionField = "viefrom";
                    break;
                } else {
                    regionField = "vieto";
                    break;
                }
            case "2":
                regionField = "vieto";
                break;
            case "3":
                regionField = "vieto";
                break;
        }
        return regionField;
    }

    /**
     * Returns localized labels under the keys viepattern, viefrom and vieto. Patterns "2" (ratio)
     * and "3" (difference) have their own labels; any other value, including "1", gets the unit
     * price labels, untaxed when taxType is "2" and taxed otherwise.
     */
    public static Map<String, String> getViePatternTitle(String viePatternType, String taxType) {
        String viePattern = "";
        String viefrom = "";
        String vieto = "";
        if (viePatternType.equals("2")) {
            viePattern = ResManager.loadKDString("按比率%竞价", "PdsVieHelper_1", "scm-pds-common", new Object[0]);
            viefrom = ResManager.loadKDString("比率从(>)", "PdsVieHelper_2", "scm-pds-common", new Object[0]);
            vieto = ResManager.loadKDString("比率至(<)", "PdsVieHelper_3", "scm-pds-common", new Object[0]);
        } else if (viePatternType.equals("3")) {
            viePattern = ResManager.loadKDString("按价差竞价", "PdsVieHelper_4", "scm-pds-common", new Object[0]);
            viefrom = ResManager.loadKDString("价差从(>)", "PdsVieHelper_5", "scm-pds-common", new Object[0]);
            vieto = ResManager.loadKDString("价差至(<)", "PdsVieHelper_6", "scm-pds-common", new Object[0]);
        } else {
            viePattern = ResManager.loadKDString("按单价竞价", "PdsVieHelper_7", "scm-pds-common", new Object[0]);
            if (taxType.equals("2")) {
                viefrom = ResManager.loadKDString("未税单价从(>)", "PdsVieHelper_10", "scm-pds-common", new Object[0]);
                vieto = ResManager.loadKDString("未税单价至(<)", "PdsVieHelper_11", "scm-pds-common", new Object[0]);
            } else {
                viefrom = ResManager.loadKDString("含税单价从(>)", "PdsVieHelper_12", "scm-pds-common", new Object[0]);
                vieto = ResManager.loadKDString("含税单价至(<)", "PdsVieHelper_13", "scm-pds-common", new Object[0]);
            }
        }
        Map<String, String> vieTitleMap = new HashMap(4);
        vieTitleMap.put("viepattern", viePattern);
        vieTitleMap.put("viefrom", viefrom);
        vieTitleMap.put("vieto", vieto);
        return vieTitleMap;
    }

    /**
     * Shows the supplier's bid count from its newest quote row in the project, fetched as a single
     * row. When the flow config's isbidcountbyturns parameter is true, only the current vie round
     * counts. The bidcount field is left as it was when the supplier has no quote.
     */
    public static void setBidCount(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId()).and("supplier", "=", Long.valueOf(context.getSupplierId()));
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getVieBillObj().getDynamicObject("srctype"));
        boolean isBidCountByTurns = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isbidcountbyturns", true, SrmCommonUtil.getPkValue(context.getVieBillObj())));
        if (isBidCountByTurns) {
            qfilter.and("vieturns", "=", context.getVieturns());
        }
        DynamicObjectCollection lastQuotes = QueryServiceHelper.query("src_vie_detailf7", "bidcount", qfilter.toArray(), "quotedate desc", 1);
        if (lastQuotes != null && lastQuotes.size() > 0) {
            context.getView().getModel().setValue("bidcount", Integer.valueOf(lastQuotes.get(0).getInt("bidcount")));
        }
    }

    /**
     * The bill's bidcount is the bid limit, and 0 means unlimited. Otherwise used bids come from
     * the project-level map keyed "supplier_project" and the remainder is clamped at 0. Example:
     * limit 5 with 3 used shows 2, and 7 used shows 0.
     */
    public static void setRestofBidCount(PdsVieContext context) {
        Label restofbidcount = context.getView().getControl("restofbidcount");
        int bidCount = context.getVieBillObj().getInt("bidcount");
        if (bidCount == 0) {
            restofbidcount.setText(ResManager.loadKDString("不限制", "PdsVieHelper_14", "scm-pds-common", new Object[0]));
            return;
        }
        int hasBidCount = getHasBidCountMapByProject(context).getOrDefault(new StringBuilder().append(context.getSupplierId()).append('_').append(context.getProjectId()).toString(), 0).intValue();
        int restBidcount = Math.max(bidCount - hasBidCount, 0);
        restofbidcount.setText(MessageFormat.format(ResManager.loadKDString("{0}次", "PdsVieHelper_15", "scm-pds-common", new Object[0]), Integer.valueOf(restBidcount)));
    }

    /**
     * Sets each grid row's remaining bids from the map keyed "supplierId_purlistId"; a missing key
     * counts as 0 used. rowIndex advances with the collection, so it matches grid row order.
     * Example: limit 4, used 6 stores 0.
     */
    public static void setRestBidCountByPurlist(PdsVieContext context, Map<String, Integer> hasBidCountMap) {
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        int rowIndex = 0;
        for (DynamicObject row : rows) {
            String key = new StringBuilder().append(row.getString("supplier.id")).append('_').append(row.getString("purlist.id")).toString();
            int hasBidCount = null == hasBidCountMap.get(key) ? 0 : hasBidCountMap.get(key).intValue();
            int restBidCount = context.getVieBillObj().getInt("bidcount") - hasBidCount;
            model.setValue("restofbidcount2", Integer.valueOf(restBidCount > 0 ? restBidCount : 0), rowIndex);
            rowIndex++;
        }
    }

    /**
     * Collects the suppliers taking part in a round. For the NEGOTIATE00 turns they come from the
     * bid-open supplier records of the project; for any other turns, from the quote bills of that
     * turns. Returns null, not an empty set, when no rows are found.
     */
    public static Set<Long> getAllVieSupplierIdSet(long projectId, String turns) {
        DynamicObjectCollection rows;
        if (QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns)) {
            QFilter qfilters = new QFilter("billid", "=", Long.valueOf(projectId));
            rows = QueryServiceHelper.query("src_bidopensupplier", "suppliertype,supplier.id", qfilters.toArray());
        } else {
            QFilter qfilters2 = new QFilter("project", "=", Long.valueOf(projectId));
            qfilters2.and("turns", "=", turns);
            rows = QueryServiceHelper.query("tnd_quotebill", "suppliertype,supplier.id", qfilters2.toArray());
        }
        if (null == rows || rows.size() == 0) {
            return null;
        }
        return (Set) rows.stream().map(e -> {
            return Long.valueOf(e.getLong("supplier.id"));
        }).collect(Collectors.toSet());
    }

    /**
     * Shared prefix projectId|turns|vieturns for the online, message and commit keys, so each is
     * scoped to one turns and one vie round.
     */
    private static String getSupplierVieKey(PdsVieContext context) {
        return new StringBuilder().append(context.getProjectId()).append('|').append(context.getTurns()).append('|').append(context.getVieturns()).toString();
    }

    public static String getSupplierVieOnlineKey(PdsVieContext context) {
        // Key of the hash that maps supplier id to online status for the round.
        return new StringBuilder().append(getSupplierVieKey(context)).append('|').append("isonline").toString();
    }

    // Cached status per supplier is "0" (offline) or "<count>_<status>"
    public static synchronized void setSupplierOnlineStatus(PdsVieContext context, String status, boolean isRefresh) {
        // static synchronized serializes this read-modify-write of the status hash among threads
        // of this process.
        String supplierId = String.valueOf(context.getSupplierId());
        String statusKey = getSupplierVieOnlineKey(context);
        Map<String, String> supplierMap = getAllSupplierOnlinetatusMap(statusKey);
        String newStatus = supplierMap.get(supplierId);
        // Going offline decrements the count, e.g. "2_x" becomes "1_x" and "1_x" becomes "0".
        // Nothing is written when the hash is empty or the supplier is not online; a value without
        // '_' becomes "0".
        if ("0".equals(status)) {
            if (null == supplierMap || supplierMap.size() == 0) {
                return;
            }
            if (null == newStatus || "0".equals(newStatus)) {
                return;
            }
            String[] newStatusArray = newStatus.split("\\_");
            if (newStatusArray.length > 1) {
                int count = Integer.parseInt(newStatusArray[0]) - 1;
                if (count <= 0) {
                    newStatus = "0";
                } else {
                    newStatus = String.valueOf(count) + '_' + newStatusArray[1];
                }
            } else {
                newStatus = "0";
            }
        } else if (null != newStatus && !"0".equals(newStatus)) {
            if (isRefresh) {
                return;
            }
            String[] newStatusArray2 = newStatus.split("\\_");
            if (newStatusArray2.length > 1) {
                int count2 = Integer.parseInt(newStatusArray2[0]) + 1;
                newStatus = String.valueOf(count2) + '_' + status;
            } else {
                newStatus = "1_" + status;
            }
        } else {
            // Absent or "0" starts a first connection at "1_" + status.
            newStatus = "1_" + status;
        }
        supplierMap.put(supplierId, newStatus);
        getInstance().put(statusKey, supplierMap);
    }

    /**
     * Returns [count, status]. An absent supplier or "0" gives ["0", ""]; "2_x" gives ["2", "x"];
     * a value without '_' gives ["1", value]. loadVieEntryData treats a first element of "0" as
     * offline.
     */
    public static String[] getSupplierOnlineStatus(PdsVieContext context) {
        String statusKey = getSupplierVieOnlineKey(context);
        String[] results = {"0", ""};
        Map<String, String> supplierMap = getAllSupplierOnlinetatusMap(statusKey);
        String status = supplierMap.get(String.valueOf(context.getSupplierId()));
        if (null != status && !"0".equals(status)) {
            String[] statusArray = status.split("\\_");
            if (statusArray.length <= 1) {
                results[0] = "1";
                results[1] = statusArray[0];
                return results;
            }
            results[0] = statusArray[0];
            results[1] = statusArray[1];
            return results;
        }
        return results;
    }

    /**
     * Never returns null; a missing hash becomes an empty mutable map, so callers can add entries
     * and write it back.
     */
    public static Map<String, String> getAllSupplierOnlinetatusMap(String statusKey) {
        Map<String, String> supplierMap = getInstance().getAll(statusKey);
        if (null == supplierMap) {
            supplierMap = new HashMap(16);
        }
        return supplierMap;
    }

    /**
     * Key of the hash that maps supplier id to a business log id for the round.
     */
    public static String getSupplierVieMessageKey(PdsVieContext context) {
        return new StringBuilder().append(getSupplierVieKey(context)).append('|').append("message").toString();
    }

    /**
     * Stores bizLogId for each given supplier, merging with entries already cached, so suppliers
     * not in the set keep their earlier value. A null or empty set writes nothing.
     */
    public static void setAllSupplierVieMessage(PdsVieContext context, Set<Long> supplierIds, long bizLogId) {
        if (null == supplierIds || supplierIds.size() == 0) {
            return;
        }
        String messageKey = getSupplierVieMessageKey(context);
        Map<String, String> messageMap = getInstance().getAll(messageKey);
        if (null == messageMap) {
            messageMap = new HashMap(16);
        }
        for (Long l : supplierIds) {
            messageMap.put(String.valueOf(l.longValue()), String.valueOf(bizLogId));
        }
        getInstance().put(messageKey, messageMap);
    }

    /**
     * Read-and-clear: returns the stored log id and sets the supplier's entry to "0", so a second
     * call returns "0". A supplier with no entry gets null back, yet "0" is still written for it.
     * Returns null without writing when the hash is empty.
     */
    public static synchronized Object getSupplierVieMessage(PdsVieContext context, long supplierId) {
        String messageKey = getSupplierVieMessageKey(context);
        Map<String, String> messageMap = getInstance().getAll(messageKey);
        if (null == messageMap || messageMap.size() == 0) {
            return null;
        }
        String bizLogId = messageMap.get(String.valueOf(supplierId));
        messageMap.put(String.valueOf(supplierId), "0");
        getInstance().put(messageKey, messageMap);
        return bizLogId;
    }

    /**
     * Maps "supplierId_projectId" to the highest bidcount among matching quote rows. Only the last
     * order field gets "desc", so rows sort by supplier, then project, then bidcount descending,
     * and the first row of each group has the maximum. Example: bidcounts 1, 3, 2 give 3. No rows
     * gives an immutable empty map.
     */
    public static Map<String, Integer> getHasBidCountMapByProject(PdsVieContext context) {
        String selectFields = "supplier.id,purlist.project.id,bidcount";
        String orderBy = new StringBuilder().append(selectFields).append(' ').append("desc").toString();
        DynamicObjectCollection rows = getHasBidCountRows(context, selectFields, orderBy);
        if (rows.size() == 0) {
            return Collections.emptyMap();
        }
        return (Map) rows.stream().collect(Collectors.groupingBy(e -> {
            return new StringBuilder().append(e.getString("supplier.id")).append('_').append(e.getString("purlist.project.id")).toString();
        }, Collectors.collectingAndThen(Collectors.toList(), value -> {
            return Integer.valueOf(value.get(0).getInt("bidcount"));
        })));
    }

    /**
     * Same maximum-per-group rule as the project version, keyed "supplierId_packageId".
     */
    public static Map<String, Integer> getHasBidCountMapByPackage(PdsVieContext context) {
        String selectFields = "supplier.id,purlist.package.id,bidcount";
        String orderBy = new StringBuilder().append(selectFields).append(' ').append("desc").toString();
        DynamicObjectCollection rows = getHasBidCountRows(context, selectFields, orderBy);
        if (rows.size() == 0) {
            return Collections.emptyMap();
        }
        return (Map) rows.stream().collect(Collectors.groupingBy(e -> {
            return new StringBuilder().append(e.getString("supplier.id")).append('_').append(e.getString("purlist.package.id")).toString();
        }, Collectors.collectingAndThen(Collectors.toList(), value -> {
            return Integer.valueOf(value.get(0).getInt("bidcount"));
        })));
    }

    /**
     * Same rule keyed "supplierId_purlistId"; setRestBidCountByPurlist looks up this key format.
     */
    public static Map<String, Integer> getHasBidCountMapByPurlist(PdsVieContext context) {
        String selectFields = "supplier.id,purlist.id,bidcount";
        String orderBy = new StringBuilder().append(selectFields).append(' ').append("desc").toString();
        DynamicObjectCollection rows = getHasBidCountRows(context, selectFields, orderBy);
        if (rows.size() == 0) {
            return Collections.emptyMap();
        }
        return (Map) rows.stream().collect(Collectors.groupingBy(e -> {
            return new StringBuilder().append(e.getString("supplier.id")).append('_').append(e.getString("purlist.id")).toString();
        }, Collectors.collectingAndThen(Collectors.toList(), value -> {
            return Integer.valueOf(value.get(0).getInt("bidcount"));
        })));
    }

    /**
     * Shared query for the three bid-count maps, with the filter from getHasBidCountQFilter.
     */
    public static DynamicObjectCollection getHasBidCountRows(PdsVieContext context, String selectFields, String orderBy) {
        QFilter qfilter = getHasBidCountQFilter(context);
        return QueryServiceHelper.query("src_vie_detailf7", selectFields, qfilter.toArray(), orderBy);
    }

    /**
     * The project is always filtered; a supplier id of 0 or less leaves suppliers unfiltered, so
     * the maps then cover all suppliers; round filtering applies only when bid counts are kept per
     * vie round.
     */
    public static QFilter getHasBidCountQFilter(PdsVieContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        if (context.getSupplierId() > 0) {
            qfilter.and("supplier", "=", Long.valueOf(context.getSupplierId()));
        }
        if (context.isBidCountByTurns()) {
            qfilter.and("vieturns", "=", context.getVieturns());
        }
        return qfilter;
    }

    /**
     * The commit key has no supplier id, so one flag covers the whole turns and vie round.
     */
    public static synchronized void setSupplierCommitData(PdsVieContext context, String status) {
        String commitKey = new StringBuilder().append(getSupplierVieKey(context)).append('|').append("commit").toString();
        getInstance().put(commitKey, status);
    }

    /**
     * An absent flag or "0" means not committed; any other stored value counts as committed.
     */
    public static boolean isSupplierCommitData(PdsVieContext context) {
        String commitKey = new StringBuilder().append(getSupplierVieKey(context)).append('|').append("commit").toString();
        String status = (String) getInstance().get(commitKey);
        if (null == status || "0".equals(status)) {
            return Boolean.FALSE.booleanValue();
        }
        return Boolean.TRUE.booleanValue();
    }

    /**
     * Returns the field id and localized name of the starting limit: decisionType "2" selects the
     * amount field, otherwise unit price; taxType "2" selects the untaxed variant, otherwise
     * taxed.
     */
    public static Map<String, String> getMaxPriceField(String decisionType, String taxType) {
        Map<String, String> maxPriceFieldMap = new HashMap(2);
        if ("2".equals(decisionType)) {
            if (taxType.equals("2")) {
                maxPriceFieldMap.put("fieldid", "maxamount");
                maxPriceFieldMap.put("fieldname", ResManager.loadKDString("未税起标金额", "PdsVieHelper_20", "scm-pds-common", new Object[0]));
            } else {
                maxPriceFieldMap.put("fieldid", "maxtaxamount");
                maxPriceFieldMap.put("fieldname", ResManager.loadKDString("含税起标金额", "PdsVieHelper_21", "scm-pds-common", new Object[0]));
            }
        } else if (taxType.equals("2")) {
            maxPriceFieldMap.put("fieldid", "maxprice");
            maxPriceFieldMap.put("fieldname", ResManager.loadKDString("未税起标单价", "PdsVieHelper_22", "scm-pds-common", new Object[0]));
        } else {
            maxPriceFieldMap.put("fieldid", "maxtaxprice");
            maxPriceFieldMap.put("fieldname", ResManager.loadKDString("含税起标单价", "PdsVieHelper_23", "scm-pds-common", new Object[0]));
        }
        return maxPriceFieldMap;
    }

    public static void calcSumAmountAndRank(PdsVieContext context) {
        // Runs every handler the plugin factory returns for PdsVieSumAndRankHandler, in list
        // order, each working on the same context, so later handlers see earlier handlers'
        // changes.
        List<IPdsVieProcess> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(PdsVieSumAndRankHandler.class.getSimpleName(), PdsVieSumAndRankHandler.class.getName());
        for (IPdsVieProcess handler : handlers) {
            handler.process(context);
        }
    }
}

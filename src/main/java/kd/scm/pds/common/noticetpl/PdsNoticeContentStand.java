/*
 * Fills a notice HTML template with data from a bill and its related entities. decorateContent
 * first runs the init data handler. Then, for each entity key used in the template, it parses the
 * current content with Jsoup and expands the second row of each table into one row per custom
 * table record or per bill entry. It also replaces {key} placeholders with custom head data and,
 * when an object exists for that key, passes the text to the context's content handler. Each pass
 * works on the previous pass's output. Entry rows can be narrowed by an extension filter named
 * from the template number and the entity key.
 */
package kd.scm.pds.common.noticetpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.noticetpl.context.PdsNoticeContentContext;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;
import kd.scm.pds.common.util.PdsNoticeTplUtil;
import kd.scm.pds.common.util.TemplateUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * 标准动态内容构造函数
 * 
 *
 */
public class PdsNoticeContentStand implements IPdsNoticeInterface{
	
	private static final long serialVersionUID = 1L;

	/**
     * 装饰模板字符串，将模板字符串中除了正文主题的数据取出替换
     * @param noticeTplContext
     * @return
     */
	@Override
    public String decorateContent(final PdsNoticeTplContext noticeTplContext){
		String contentTpl = noticeTplContext.getContentTpl();
        // A null or blank template returns "" before the init handler runs.
        if(null == contentTpl || contentTpl.trim().length() == 0){
            return "";
        }
        // Runs once per call, before any entity or table is processed.
        initHandleData(noticeTplContext);
        
        String content = contentTpl;
        DynamicObject billObj = null;
        String nodeEntityKey = noticeTplContext.getEntityKey();
        // 获取模板中使用交换参数的对象字符串
        Set<String> entityKeySet = getEntityKeySetByTpl(content);
        
        PdsNoticeContentContext contentContext = new PdsNoticeContentContext();
        
        for(String entityKey : entityKeySet){
            // The node's own entity uses the bill from the context. Any other key is resolved
            // through getCompData, which returns null when it cannot be found.
            if(!nodeEntityKey.equals(entityKey)){
                // 获取中间参数实体的数据
                billObj = getCompData(noticeTplContext,entityKey);
            }else {
                // 获取节点参与活动的实体
                billObj = noticeTplContext.getBillObj();
            }
            // The text is parsed again on every pass because content holds the output of the
            // previous entity's pass.
            Document dcument = Jsoup.parse(content);
            // <table> 表示表格; <tr> 表示行; <td> 表示表格中的一个单元格
            // 解析表格转换成一列一行,即可判断实体业务的字段
            Elements tableElements = dcument.select("table");
            for(Element tableEle : tableElements){
                Elements elements = tableEle.select("tr");
                // 如果表格里面就一行,或者没有行直接过滤不处理
                if(elements.size() <= 1){
                    continue;
                }
                // 只解析第二行动态内容
                Element element = elements.get(1);
                // Only the row at index 1 acts as a template. The header row at index 0 and any
                // rows after index 1 are left as they are.
                decorateTableContent(noticeTplContext,element, billObj,entityKey);
            }
            
            Map<String,String>  customDataMap = getCustomHeadData(noticeTplContext, entityKey);
            String replaceContent = dcument.body().html();
            if(customDataMap.size() > 0) {
            	// These placeholders are replaced before the content handler runs, so it never
            	// sees the keys that the custom data supplies.
            	replaceContent = replaceContent(customDataMap,replaceContent,false);
            }
            
            if(null != billObj){
                contentContext.setContentTpl(replaceContent)
                 .setCurrEntityKey(entityKey).setBillObj(billObj).setIsEntry(false);
                // 获取替换后的文本
                content = noticeTplContext.getContentHandle().handle(contentContext);
            }else {
            	// With no object for this key, only the custom head substitutions apply.
            	content = replaceContent;
            }
            
        }
        return content;
    }
    
	/** 
	 * 找到表格里面就有 billObj实体的数据,直接替换插入到table中,然后删除模板
	 * @param noticeTplContext
	 * @param rowElement
	 * @param billObj
	 * @param entityKey
	 */
	public void decorateTableContent(PdsNoticeTplContext noticeTplContext,Element rowElement,DynamicObject billObj,String entityKey){
		// 获取的当前存在参数的行元素的模板字符串
	    String rowHtml = rowElement.outerHtml();
	    // When a bill is present, its type name replaces the key that was passed in, and that name
	    // is used for the lookups and filters below.
	    entityKey = null == billObj ? entityKey : billObj.getDynamicObjectType().getName();
	    Set<String> tableEntityKeySet = getEntityKeySetByTpl(rowHtml);
	    // add returns true only when the key was absent, meaning the row uses no parameter of this
	    // entity; the row is then left untouched. Example: a row using only keys of entity pm_a,
	    // checked for pm_b, returns here.
	    if(tableEntityKeySet.add(entityKey)){
	    	// 行中未使用当前实体的参数直接过滤不处理
            return;
        }
	    
	    Set<String> entryEntityKeySet = getEntryKeySetByTpl(rowHtml);
	    String entryKey = null;
	    // A row that refers to more than one entry is left as it is. When it refers to none,
	    // entryKey stays null.
	    if(entryEntityKeySet.size() > 1){
	    	return;
	    }else {
	    	for(String entryEntityKey : entryEntityKeySet) {
		    	entryKey = entryEntityKey;
		    	break;
		    }
	    }
	    List<Map<String,String>> customTableDataList =getCustomTableData(noticeTplContext, entityKey, entryKey);
	    // Custom table data takes precedence over the bill's entries. Each before() inserts
	    // directly above the template row, so the output rows keep list order.
	    if(customTableDataList.size() > 0) {
	    	for(Map<String,String> customTableDataMap : customTableDataList) {
	    		String content = replaceContent(customTableDataMap,rowHtml,true);
		    	rowElement.before(content);
	    	}
	    }else if(null != billObj){
	    	// A null map means no extension filter applies and every entry is kept. Otherwise only
	    	// entries whose id came back from the filtered query are kept.
	    	Map<String, DynamicObject> entryIdMap = getEntryDataByExtFilter(noticeTplContext,billObj,entityKey,entryKey);
	    	// Null when the bill has no property with this key or its value is not a collection.
	    	// The template row then stays in the table.
	    	DynamicObjectCollection cols = getEntryData(billObj, entryKey);
		    if(null == cols){
	            return;
	        }
		    PdsNoticeContentContext contentContext = new PdsNoticeContentContext();
		    // 一行一行的循环初始化数据,以tr为标准新增下面行
	        int count = cols.size();
	        for(int i=0;i<count;i++){
	        	// Map keys are compared with the entry's primary key converted to a string.
	        	if(null == entryIdMap || null !=entryIdMap.get(String.valueOf(cols.get(i).getPkValue()))) {
	        		 contentContext.setContentTpl(rowHtml)
	                 .setCurrEntityKey(entityKey).setBillObj(cols.get(i)).setIsEntry(true);
	                String content = noticeTplContext.getContentHandle().handle(contentContext);
	                rowElement.before(content);	
	        	}
	        }
	    }
        // The template row is removed after expansion, so an empty custom list, or a bill with
        // zero matching entries, leaves no row for this table.
        rowElement.remove();
	}
	
	/**
	 * 获取扩展过滤条件数据
	 * @param noticeTplContext
	 * @param billObj
	 * @param entityKey
	 * @param entryKey
	 * @return
	 */
	private Map<String, DynamicObject> getEntryDataByExtFilter(PdsNoticeTplContext noticeTplContext,DynamicObject billObj,String entityKey,String entryKey) {
		String tplNumber = noticeTplContext.getNoticeTpl().getString("number");
		// Example: template number "T01" and entity "pur_order" give the filter number
		// "T01-pur_order".
		String filterNumber = tplNumber+"-"+entityKey;
		QFilter extFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", filterNumber, null, null);
		Map<String,DynamicObject> entryIdMap = null;
		if(null != extFilter) {
			StringBuilder selectFields = new StringBuilder("id");
			// Example: entryKey "entry" selects "id,entry.id as entryid". The id condition below
			// limits the results to this bill.
			selectFields.append(",").append(entryKey).append(".id as entryid");
			extFilter.and("id", "=", billObj.getPkValue());
			DynamicObjectCollection cols = QueryServiceHelper.query(entityKey, selectFields.toString(), extFilter.toArray());
			entryIdMap = DynamicObjectUtil.colsToMap(cols, "entryid");
		}
		return entryIdMap;
	}

	/**
	 * 获取表头信息补充数据
	 * @return
	 */
	public Map<String,String> getCustomHeadData(PdsNoticeTplContext noticeTplContext,String entityKey){
		Map<String,String> customData = null;
		if(null != noticeTplContext.getCustomDataHandle()){
			PdsNoticeCustomDataContext dataContext = new PdsNoticeCustomDataContext();
			dataContext.setNoticeTplContext(noticeTplContext).setEntityKey(entityKey);
			customData = noticeTplContext.getCustomDataHandle().getCustomHeadData(dataContext);
		}
		// Having no handler, or a null result from it, both become an empty map, so callers can
		// use the result without a null check.
		if(null == customData) {
			customData = Collections.emptyMap();
		}
		return customData;
	}
	
	/**
	 * 获取表格信息补充数据
	 * @return
	 */
	public List<Map<String,String>> getCustomTableData(PdsNoticeTplContext noticeTplContext,String entityKey,String entryKey){
		List<Map<String,String>> customTableData = null;
		if(null != noticeTplContext.getCustomDataHandle()){
			PdsNoticeCustomDataContext dataContext = new PdsNoticeCustomDataContext();
			dataContext.setNoticeTplContext(noticeTplContext)
			 .setEntityKey(entityKey).setEntryKey(entryKey);
			customTableData = noticeTplContext.getCustomDataHandle().getCustomTableData(dataContext);
		}
		if(null == customTableData) {
			customTableData = Collections.emptyList();
		}
		return customTableData;
	}
	
	public String replaceContent(Map<String,String> customData,String rowHtml,boolean isTable){
		for(Map.Entry<String,String> customDataEntry : customData.entrySet()) {
            String val = customDataEntry.getValue();
            // Each key replaces every occurrence of "{key}", and a null value becomes empty.
            // Example: {"price":"10"} turns "<td>{price}</td>" into "<td>10</td>".
            rowHtml = rowHtml.replace("{"+customDataEntry.getKey()+"}", null == val ? "" : val);
        }
		return rowHtml;
	}
	
	
    /**
     * 获取中间实体数据
     * @param compKey
     * @return
     */
    public DynamicObject getCompData(PdsNoticeTplContext noticeTplContext,String compKey){
        // 主参数业务实体
        DynamicObject billObj = noticeTplContext.getBillObj();
        DynamicObject compData = null;
        try {
            // Any exception is logged and null is returned, which makes decorateContent apply only
            // the custom substitutions for that key.
            compData = TemplateUtil.getCompData(billObj, compKey);
        }catch (Exception e){
        	BizLog.log("cont find compData : " + e.getMessage());
        }
        return compData;
    }
    
    /**
     * 获取实体分录数据
     * @param billObj
     * @param entryKey
     * @return
     */
    public DynamicObjectCollection getEntryData(DynamicObject billObj,String entryKey){
        DynamicObjectCollection cols = null;
        // The property is checked first, so a key the bill's type does not define simply yields
        // null.
        DynamicProperty pro = billObj.getDynamicObjectType().getProperty(entryKey);
        if(null != pro){
            Object data = billObj.get(entryKey);
            if(null != data && data instanceof DynamicObjectCollection) {
            	cols = billObj.getDynamicObjectCollection(entryKey);
            }
        }
        return cols;
    }
    
    /**
     * 获取模板中使用的实体的数据标识字符串
     * @return
     */
    public Set<String> getEntityKeySetByTpl(String contentTpl){
        return PdsNoticeTplUtil.getEntityKeySetByTpl(contentTpl);
    }
    
    /**
     * 获取模板中的分录字符串
     * @param contentTpl
     * @return
     */
    public Set<String> getEntryKeySetByTpl(String contentTpl){
        return PdsNoticeTplUtil.getEntryKeySetByTpl(contentTpl);
    }
    
    /**
     * 初始化数据即提前获取数据保存到缓存对象类
     * @param noticeTplContext
     */
    public void initHandleData(PdsNoticeTplContext noticeTplContext) {
    	IPdsNoticeTplInitDataHandle initHandle = (IPdsNoticeTplInitDataHandle) ExtPluginFactory.getInstance().
    			getExtPluginInstanceSingle(IPdsNoticeTplInitDataHandle.class.getSimpleName(), null);
    	// Falls back to the standard PdsNoticeInitDataHandle when no extension plugin is
    	// registered.
    	if(null == initHandle) {
    		initHandle = new PdsNoticeInitDataHandle();
    	}
    	initHandle.initData(noticeTplContext);
    }
	
}

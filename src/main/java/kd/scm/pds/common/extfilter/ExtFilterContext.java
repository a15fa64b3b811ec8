/*
 * Carries the state of one scheme-filter evaluation. SchemeFilterUtils fills in the configured
 * filter, ordering, entity type and parameters. Extension filter plugins then read and change it
 * through buildQFilter, and callers read the resulting filter. A plugin signals failure by
 * clearing the success flag, after which the assembled filter is dropped. All fields are plain
 * mutable values with no synchronisation.
 */
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class ExtFilterContext {
	/**
	 * 当前视图
	 */
	private IFormView view;
	/**
	 * 当前实体-项目
	 */
	private DynamicObject projectObj;
	/**
	 * 最终拼装的过滤条件
	 */
	private QFilter ultimateQFilter;
	
	/**
	 * 是否查询到数据
	 */
	private boolean isEmpty;
	
	/**
	 * 过滤条件规则
	 */
	private QFilter qfilter;

	/**
	 * 过滤条件描述信息
	 */
	private StringBuilder description;
	
	/**
	 * 参数集合
	 */
	private Map<String,Object> paramMap=new HashMap<String,Object>();
	
	/**
	 * 接口处理是否成功
	 */
	private boolean isSucced=true;
	
	/**
	 * 基础资料类型
	 */
	private String baseDataType;

	/**
	 * Scm主数据类型
	 */
	private String mainDataType;
	/**
	 * 基础资料名称
	 */
	private String baseDataName;
	/**
	 * 所有条件
	 */
	private StringBuilder allQFilter;
	/**
	 * 所有条件描述
	 */
	private StringBuilder allDescription;
	/**
	 * 随机数
	 */
	private int randomCount;
	/**
	 * 扩展过滤器编码
	 */
	private String number;
	
	/**
	 * 实体单据
	 */
	private DynamicObject billObj;
	/**
	 * Name of the form field that setSchemeDefaultValue reads and writes as the current scheme
	 * selection.
	 */
	private String schemeField;
	/**
	 * getSchemeQFilter sets this on every call, and SchemeFilterUtils calls length() on it
	 * afterwards. An empty value selects the default order "matchfield desc,number".
	 */
	private String orderBy;

	public IFormView getView() {
		return view;
	}
	public void setView(IFormView view) {
		this.view = view;
	}
	public DynamicObject getProjectObj() {
		return projectObj;
	}
	public void setProjectObj(DynamicObject projectObj) {
		this.projectObj = projectObj;
	}
	public QFilter getUltimateQFilter() {
		return ultimateQFilter;
	}
	public void setUltimateQFilter(QFilter ultimateQFilter) {
		this.ultimateQFilter = ultimateQFilter;
	}
	public boolean isEmpty() {
		return isEmpty;
	}
	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	/**
	 * This is the filter the scheme queries run with and the one plugins extend in buildQFilter.
	 */
	public QFilter getQfilter() {
		return qfilter;
	}
	public void setQfilter(QFilter qfilter) {
		this.qfilter = qfilter;
	}
	public StringBuilder getDescription() {
		return description;
	}
	public void setDescription(StringBuilder description) {
		this.description = description;
	}
	/**
	 * When the map has been set to null, a new empty map is returned on each call, so anything put
	 * into it is lost. In that case getSchemeQFilter's "filterfield" entry disappears and the id
	 * field falls back to "id".
	 */
	public Map<String, Object> getParamMap() {
		if(null==this.paramMap)
			return new HashMap<String,Object>();
		return paramMap;
	}
	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}
	/**
	 * Starts true. A plugin that sets it false makes getSchemeQFilter replace the filter with
	 * null, which every lookup then treats as no scheme found.
	 */
	public boolean isSucced() {
		return isSucced;
	}
	public void setSucced(boolean isSucced) {
		this.isSucced = isSucced;
	}
	/**
	 * Entity queried for candidate schemes, taken from the configuration's "entitykey".
	 * getAllSchemes returns null while it is unset.
	 */
	public String getBaseDataType() {
		return baseDataType;
	}
	public void setBaseDataType(String baseDataType) {
		this.baseDataType = baseDataType;
	}
	public String getBaseDataName() {
		return baseDataName;
	}
	public void setBaseDataName(String baseDataName) {
		this.baseDataName = baseDataName;
	}
	public StringBuilder getAllQFilter() {
		return allQFilter;
	}
	public void setAllQFilter(StringBuilder allQFilter) {
		this.allQFilter = allQFilter;
	}
	public StringBuilder getAllDescription() {
		return allDescription;
	}
	public void setAllDescription(StringBuilder allDescription) {
		this.allDescription = allDescription;
	}
	public int getRandomCount() {
		return randomCount;
	}
	public void setRandomCount(int randomCount) {
		this.randomCount = randomCount;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public DynamicObject getBillObj() {
		return billObj;
	}
	public void setBillObj(DynamicObject billObj) {
		this.billObj = billObj;
	}
	public String getSchemeField() {
		return schemeField;
	}
	public void setSchemeField(String schemeField) {
		this.schemeField = schemeField;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	public String getMainDataType() {
		return mainDataType;
	}
	public void setMainDataType(String mainDataType) {
		this.mainDataType = mainDataType;
	}
}

/*
 * Collects parsed sheet rows by row number and reads column keys from ${key} placeholders in the
 * header row, the row just above startImportRowIndex. Each row from the start index on is mapped
 * to a composite key built from the configured unique columns. Both maps fill lazily on first
 * lookup and are not rebuilt, so all rows, the start index and the unique columns must be set
 * before getColumnName or getColumnVal is first called.
 */
package kd.scm.pds.common.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.impt.SheetHandler;
import kd.scm.common.util.RegExpUtil;

public class DataImportSheetHandler extends SheetHandler {
	
	/**
	 * Row number to (column index to cell text), filled by handleRow.
	 */
	private Map<Integer, Map<Integer, String>> rows;
	private Map<Integer, String> columnKeyMap;
	/**
	 * Row number to the "_"-joined unique-column values; empty until setIndexColumnVal runs.
	 */
	private Map<Integer, String> columnKeyIndexMap;
	private List<String> importColumnKeyList;
	private String uniqueColumnName;
	private List<String> uniqueColumnList;
	/**
	 * Starts true and is cleared when a header cell lacks a placeholder.
	 */
	private boolean isTemplate = true;
	/**
	 * With the default 1, row 0 is the header row.
	 */
	private int startImportRowIndex = 1;
	
	public Map<Integer, Map<Integer, String>> getRows() {
		return rows;
	}

	public void setRows(Map<Integer, Map<Integer, String>> rows) {
		this.rows = rows;
	}

	public DataImportSheetHandler(){
		rows = new HashMap<Integer, Map<Integer ,String>>(8);
		columnKeyMap = new HashMap<Integer, String>(8);
		columnKeyIndexMap = new HashMap<Integer, String>(8);
		importColumnKeyList = new ArrayList<String>();
	}

	public int getStartImportRowIndex() {
		return startImportRowIndex;
	}

	public void setStartImportRowIndex(int startImportRowIndex) {
		this.startImportRowIndex = startImportRowIndex;
	}

	@Override
	public void handleRow(ParsedRow row) {
		rows.put(row.getRowNum(), row.getData());
	}

	/**
	 * 用正则表达式从起始导入行的上一行获取列Id
	 */
	public Map<Integer, String> setColumnKeyMap(){
		// Built only once; later calls return the cached map even if rows changed.
		if (columnKeyMap.size() > 0) {
			return columnKeyMap;
		}
		// Captures the text between an unescaped "${" and the next unescaped "}", so "${billno}"
		// gives "billno" while "\${billno}" gives nothing.
		String reg = "(?<=(?<!\\\\)\\$\\{)(.*?)(?=(?<!\\\\)\\})";
		int startIndex = this.getStartImportRowIndex();
		Map<Integer, String> columnMap = rows.get(startIndex - 1);
		for (Map.Entry<Integer, String> column : columnMap.entrySet()) {
			String columnKey = RegExpUtil.findString(reg, column.getValue(), 1);
			// A null key still goes into the map, so that column index maps to null.
			if(isTemplate && null == columnKey) {
				isTemplate = false;
			}
			columnKeyMap.put(column.getKey(), columnKey);
		}
		return columnKeyMap;
	}
	/**
	 * 通过设置正则表达式获得的列id获取属性名
	 * @param index
	 * @return
	 */
	public String getColumnName(int index) {
		if(columnKeyMap.size() == 0) {
			setColumnKeyMap();
		}
		return columnKeyMap.get(index);
	}
	@Deprecated
	public String getUniqueColumnName() {
		return uniqueColumnName;
	}
	@Deprecated
	public void setUniqueColumnName(String uniqueColumnName) {
		this.uniqueColumnName = uniqueColumnName;
		if(null == uniqueColumnList) {
			uniqueColumnList = new ArrayList<String>();
		}
		uniqueColumnList.add(uniqueColumnName);
	}

	public List<String> getUniqueColumnList() {
		return uniqueColumnList;
	}

	public void setUniqueColumnList(List<String> uniqueColumnList) {
		this.uniqueColumnList = uniqueColumnList;
	}
	
	/**
	 * 获取关联字段对应值
	 * @param index
	 * @return
	 */
	public String getColumnVal(Integer index) {
		if(columnKeyIndexMap.size() == 0) {
			setIndexColumnVal();
		}
		return columnKeyIndexMap.get(index);
	}
	/**
	 * 设置行索引对应的关联字段值
	 */
	public void setIndexColumnVal() {
		// Without unique columns the map stays empty, so getColumnVal returns null and retries
		// this method each call.
		if(null == uniqueColumnList) {
			return;
		}
		int startImportRowIndex = this.getStartImportRowIndex();
		// The header's cell count sets the range 0..size-1 scanned in each row, so columns are
		// assumed to be numbered from 0 without gaps.
		int columSize = rows.get(startImportRowIndex - 1).size();
		for(Map.Entry<Integer, Map<Integer, String>> row : rows.entrySet()) {
			int rowIndex = row.getKey();
			if(rowIndex >= startImportRowIndex) {
				columnKeyIndexMap.put(rowIndex, getUniqueColumnValStr(row.getValue(), columSize));
			}
		}
	}
	/**
	 * 获取关联字段值
	 * @param row
	 * @param columSize
	 * @return 同一行的多个关联字段值以“_”下划线拼接成的字符串
	 */
	public String getUniqueColumnValStr(Map<Integer, String> row, int columSize) {
		StringBuilder uniqueColumnValSb = new StringBuilder();
		Map<String,String> columnValMap = new HashMap<String, String>(4);
		for(int j = 0; j < columSize; j++) {
			String columnKey = getColumnName(j);//将excel的列id转换为列字段的标识
			if(uniqueColumnList.contains(columnKey)) {
				String rowVal = row.get(j);
				if(null != rowVal) {
					// Only the first apostrophe is removed, so "'001" becomes "001".
					rowVal = rowVal.replaceFirst("'", "");
				}
				columnValMap.put(columnKey, rowVal);
			}
		}
		// Values follow uniqueColumnList order, not sheet order; with [number, org] and cells
		// "001" and "A" the result is "001_A". A column missing from the header appends the text
		// "null".
		for(String column : uniqueColumnList) {
			if(uniqueColumnValSb.length() > 0) {
				uniqueColumnValSb.append('_');
				uniqueColumnValSb.append(columnValMap.get(column));
			}else {
				uniqueColumnValSb.append(columnValMap.get(column));
			}
		}
		return uniqueColumnValSb.toString();
	}

	public Map<Integer, String> getColumnKeyMap() {
		return columnKeyMap;
	}
	
	public boolean isTemplate() {
		// Unlike setColumnKeyMap this rescans on every call and appends to importColumnKeyList
		// each time.
		String reg = "(?<=(?<!\\\\)\\$\\{)(.*?)(?=(?<!\\\\)\\})";
		Map<Integer, String> columnMap = rows.get(startImportRowIndex-1);
		if(null == columnMap) {
			return false;
		}
		for(Map.Entry<Integer, String> column : columnMap.entrySet()) {
			String columnKey = RegExpUtil.findString(reg, column.getValue(), 1);
			// Stops at the first cell without a placeholder; if the flag is already false, every
			// key, nulls included, is appended instead.
			if(isTemplate && null == columnKey) {
				isTemplate = false;
				break;
			}
			importColumnKeyList.add(columnKey);
		}
		return isTemplate;
	}

	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}
	
	public List<String> getImportColumnKeyList() {
		return importColumnKeyList;
	}

	public void setImportColumnKeyList(List<String> importColumnKeyList) {
		this.importColumnKeyList = importColumnKeyList;
	}
}

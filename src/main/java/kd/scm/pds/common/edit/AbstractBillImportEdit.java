/*
 * Exports a bill's entry grid to an xlsx workbook, either filled with the current rows or as an
 * empty template, and imports such a workbook back into that entry. Export runs itemClick, export,
 * setColumn, setExcelHeader, setCellFormat, then a body method, and all of them index cells by
 * position in one column key list. Import runs upload, importData and validateImportData, then
 * converts each cell with getVal. A row that matches an existing entry row by its unique-column
 * key updates that row; other rows are batched as new rows. importData fills dataRows, bdProMap
 * and assistantProMap, which later steps read, and most protected methods are hooks with empty
 * defaults.
 */
package kd.scm.pds.common.edit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.MetaDataUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.common.util.excel.ExcelUtil;
import kd.scm.pds.common.entity.DataImportSheetHandler;
import kd.scm.pds.common.util.PdsMetadataUtil;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 单据引入插件基础类
 */
public abstract class AbstractBillImportEdit extends AbstractFormPlugin implements UploadListener {
	protected static final String IMPORTDATA = "importdata";
	/**
	 * Toolbar item keys that itemClick sends to data export and template export; UPLOAD only
	 * selects the loading title shown during import.
	 */
	protected static final String EXPORT_DATA = "exportdata";
	protected static final String EXPORT_TPL = "exporttpl";
	public static final String UPLOAD = "upload";

	/**
	 * 读取过的数据
	 */
	public Map<Integer, Map<Integer, String>> dataRows;

	/**
	 * 动态列中的基础资料属性Map
	 */
	protected Map<String, String> bdProMap;
	/**
	 * 动态列中的辅助资料属性Map
	 */
	protected Map<String, Map<String, String>> assistantProMap;

	/**
	 * Keys of each inner map in assistantProMap: the assistant type id and the referenced base
	 * entity id, both filled by getAssistantProperties and read by getVal.
	 */
	protected static final String ASSISTANT_TYPE = "assistant_type";
	protected static final String ASSISTANT_KEY = "assistant_key";

	/**
	 * Upload events are wired on both toolbars, but item clicks only on 'advcontoolbarap'. Either
	 * toolbar may be missing from the form, hence the null checks.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Toolbar toolBar = this.getControl("toolbarap");
		if (null != toolBar) {
			toolBar.addUploadListener(this);
		}
		Toolbar advToolBar = this.getControl("advcontoolbarap");
		if (null != advToolBar) {
			advToolBar.addUploadListener(this);
			advToolBar.addItemClickListener(this);
		}

	}

	/**
	 * The export runs synchronously between showLoading and hideLoading; keys other than the two
	 * export items do nothing here.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		IFormView view = this.getView();
		switch (itemKey) {
			case EXPORT_DATA:
				view.showLoading(new LocaleString(getLoadingTitle(itemKey)));
				exportData();
				view.hideLoading();
				break;
			case EXPORT_TPL:
				view.showLoading(new LocaleString(getLoadingTitle(itemKey)));
				exportTpl();
				view.hideLoading();
				break;
			default:
				// nothing to do
		}
	}

	/**
	 * Upload gets the importing text, both export keys get the exporting text, and any other key
	 * gets an empty string.
	 */
	public String getLoadingTitle(String opKey) {
		String loadingTitle = "";
		switch (opKey) {
			case UPLOAD:
				loadingTitle = ResManager.loadKDString("导入中...", "AbstractBillImportEdit_31", "scm-pds-common");
				break;
			case EXPORT_DATA:
			case EXPORT_TPL:
				loadingTitle = ResManager.loadKDString("导出中...", "AbstractBillImportEdit_32", "scm-pds-common");
				break;
			default:
				// nothing to do
		}
		return loadingTitle;
	}

	/**
	 * 导出单据数据
	 */
	protected void exportData() {
		// true makes export write the current entry rows below the header.
		this.export(true);
	}

	/**
	 * 导出单据模板
	 */
	protected void exportTpl() {
		// false makes export write only the header and formats, then call the setEexclBodyCommand
		// hook.
		this.export(false);
	}

	/**
	 * <p>
	 * 导出单据数据或模板
	 * </p>
	 * 
	 * @param includeData
	 *            导出单据数据
	 */
	protected void export(boolean includeData) {
		IFormView view = this.getView();
		try {
			// A fresh workbook with one sheet; every later write targets sheet index 0.
			ExcelDataEntity excelDataEntity = new ExcelDataEntity(new XSSFWorkbook());
			excelDataEntity.createSheet();
			IDataModel model = this.getModel();
			String entityKey = model.getDataEntityType().getName();
			String fileName = "";
			if (includeData) {
				fileName = getExportDataTitile();
			} else {
				fileName = getExportTplTitle();
			}
			// The data title carries a yyyyMMddHHmmss timestamp, so repeated data exports get
			// distinct file names, while template exports share one name.
			excelDataEntity.setFileName(fileName + ".xlsx");
			excelDataEntity.setEntityKey(entityKey);
			excelDataEntity.setEntryKey(getEntryKey());
			// Makes setExcelHeader append '${columnKey}' to every title, so each header cell holds
			// the property key next to the display name.
			excelDataEntity.setAddColumnKeyToHeader(true);
			// Order matters: setColumn fixes the column key list that header, formats and body
			// index by position, and setCellFormat attaches comments to title cells that
			// setExcelHeader has just created.
			setColumn(excelDataEntity);
			setExcelHeader(excelDataEntity, model);
			setCellFormat(excelDataEntity);
			if (includeData) {
				setEexclBody(excelDataEntity);
			} else {
				setEexclBodyCommand(excelDataEntity);
			}

			ExcelUtil.exportExcel(view, excelDataEntity);
		} catch (IOException e) {
			view.showMessage(ResManager.loadKDString("导出失败。", "AbstractBillImportEdit_0", "scm-pds-common"));
		}
	}

	/**
	 * <p>
	 * 设置Excel模板 Excel数据体体
	 * </p>
	 * 
	 * @param excelDataEntity
	 */
	protected void setEexclBodyCommand(ExcelDataEntity excelDataEntity) throws IOException {

	}

	/**
	 * <p>
	 * 设置模板列
	 * </p>
	 * 
	 * @param excelDataEntity
	 */
	protected void setColumn(ExcelDataEntity excelDataEntity) {
		// Both keys must be set before the call; a missing one throws KDBizException instead of
		// producing an empty sheet.
		String entityKey = excelDataEntity.getEntityKey();
		if (null == entityKey) {
			throw new KDBizException(ResManager.loadKDString("entityKey不能为空。", "AbstractBillImportEdit_1", "scm-pds-common"));
		}
		String entryKey = excelDataEntity.getEntryKey();
		if (null == entryKey) {
			throw new KDBizException(ResManager.loadKDString("entryKey不能为空。", "AbstractBillImportEdit_2", "scm-pds-common"));
		}
		// validateImportData builds the same list again to check an uploaded template, so export
		// and import agree on the columns.
		List<String> columnList = MetaDataUtil.getColumnKey(entityKey, entryKey);
		excelDataEntity.setColumnKeyList(columnList);
		this.removeUnValidColumnKey(excelDataEntity);
	}

	/**
	 * <p>
	 * 去除不支持的属性列
	 * </p>
	 * 
	 * @param excelData
	 */
	protected void removeUnValidColumnKey(ExcelDataEntity excelData) {
		// A key is dropped when the bill's entity type has no such property and
		// getExcludeUnvalidColumnList does not list it; for example ['qty','x1'] with no property
		// 'x1' becomes ['qty'].
		IDataModel model = this.getModel();
		List<String> excludeUnvalidColumnList = this.getExcludeUnvalidColumnList();
		List<String> needRemoveColumn = new ArrayList<String>();
		for (int i = 0; i < excelData.getColumnKeyList().size(); i++) {
			String column = excelData.getColumnKeyList().get(i);
			DynamicProperty pro = (DynamicProperty) model.getDataEntityType().findProperty(column);
			if (null == pro && !excludeUnvalidColumnList.contains(column)) {
				needRemoveColumn.add(column);
			}
		}
		// When nothing is removed the list stays as it is, duplicates included; duplicates are
		// collapsed only when a removal happens.
		if (needRemoveColumn.size() == 0) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<String> newColumnKeyList = new ArrayList<String>(excelData.getColumnKeyList());
		newColumnKeyList.removeAll(needRemoveColumn);
		newColumnKeyList = newColumnKeyList.stream().distinct().collect(Collectors.toList());
		excelData.setColumnKeyList(newColumnKeyList);
	}

	/**
	 * Hook returning column keys to keep even though the model has no such property;
	 * getRowValByColumn reads such columns through a BasedataPropEdit control.
	 */
	public List<String> getExcludeUnvalidColumnList() {
		List<String> excludeUnvalidColumnList = new ArrayList<String>();
		return excludeUnvalidColumnList;
	}

	/**
	 * <p>
	 * 设置Excel单据头
	 * </p>
	 * 
	 * @param excelDataEntity
	 * @param model
	 */
	protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
		List<String> columnTitleList = new ArrayList<String>();
		// Display names keyed by property key, with getCustomColumnMap entries added over them;
		// only the part between the first and second dot of a name becomes the title.
		Map<String, String> proMap = PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false);
		proMap.putAll(getCustomColumnMap());
		// 列序号集合
		List<Integer> mustInputIndexList = new ArrayList<>();
		Map<String, String> mustInputProMap = this.getMustInputProMap();
		Integer rowCount = 0;
		for (int i = 0; i < excelDataEntity.getColumnKeyList().size(); i++) {
			String column = excelDataEntity.getColumnKeyList().get(i);
			// The entry-qualified key 'entryKey.column' is tried first, then the bare column; a
			// column with neither falls back to a localized placeholder.
			String proName = proMap.get(excelDataEntity.getEntryKey() + "." + column);
			if (null == proName) {
				proName = proMap.getOrDefault(column,
						ResManager.loadKDString(".未定义", "AbstractBillImportEdit_3", "scm-pds-common"));
			}

			// proName cannot be null at this point, so every column gets exactly one title and
			// rowCount equals the column position.
			if (null != proName) {
				String[] proNames = proName.split("\\.");
				StringBuilder headTitileSb = new StringBuilder();
				// Example: a name 'entryentity.Quantity' for must-input key qty gives the title
				// 'Quantity*${qty}'; a name without a dot is used whole.
				if (proNames.length > 1) {
					headTitileSb.append(proNames[1]);
				} else {
					headTitileSb.append(proName);
				}
				String proVal = mustInputProMap.get(excelDataEntity.getEntryKey() + "." + column);
				if (null == proVal) {
					proVal = mustInputProMap.get(column);
				}
				if (null != proVal) {
					headTitileSb.append('*');
					// The stored index is the title's column, used by setColumnTitleColor to
					// colour it.
					mustInputIndexList.add(rowCount);
				}
				if (excelDataEntity.isAddColumnKeyToHeader()) {
					headTitileSb.append("${");
					headTitileSb.append(column);
					headTitileSb.append('}');
				}
				columnTitleList.add(headTitileSb.toString());
				rowCount++;
			}
		}
		// Titles are written before they are coloured, because setColumnTitleColor restyles cells
		// that must already exist in the title row.
		this.setExcelHeaderCustom(excelDataEntity, columnTitleList);
		this.setColumnTitleColor(excelDataEntity, mustInputIndexList);
	}

	/**
	 * <p>
	 * 自定义设置Excel头信息
	 * </p>
	 * 
	 * @param excelDataEntity
	 * @param columnTitleList
	 */
	public void setExcelHeaderCustom(ExcelDataEntity excelDataEntity, List<String> columnTitleList)
			throws IOException {
		// Writes the titles into the title row of sheet 0 with makeStyle(1). Override it to add
		// header rows or reorder titles, keeping positions aligned with the column key list.
		int titleRowIndex = this.getTitleIndex();
		List<String> header = new ArrayList<>();
		header.addAll(columnTitleList);
		excelDataEntity.createRow(0, titleRowIndex);
		excelDataEntity.setRowValue(0, header, titleRowIndex);
		for (int i = 0; i < columnTitleList.size(); i++) {
			excelDataEntity.setStyle(0, titleRowIndex, i, excelDataEntity.makeStyle(1));
		}
	}

	/**
	 * <p>
	 * 设置列标题颜色
	 * </p>
	 * 
	 * @param excelDataEntity
	 * @param mustInputIndexList
	 */
	protected void setColumnTitleColor(ExcelDataEntity excelDataEntity, List<Integer> mustInputIndexList) {
		// One style object is shared by all must-input titles. A failure on one cell is only
		// logged, and the remaining columns are still coloured.
		CellStyle style = this.getCellStyle(excelDataEntity);
		int startRow = this.getTitleIndex();
		for (Integer integer : mustInputIndexList) {
			int colIndex = integer.intValue();
			// Negative indices are skipped.
			if (colIndex >= 0) {
				try {
					excelDataEntity.setStyle(0, startRow, colIndex, style, 4000);
				} catch (IOException e) {
					BizLog.log(e.getMessage());
				}
			}
		}
	}

	/**
	 * <p>
	 * 自定义列属性名称Map
	 * </p>
	 */
	public Map<String, String> getCustomColumnMap() {
		// Hook for extra key-to-name entries merged over the metadata names; keys may be bare or
		// 'entryKey.column', and values follow the same 'prefix.name' split.
		Map<String, String> columnMap = new HashMap<>(2);
		return columnMap;
	}

	/**
	 * <p>
	 * 获取Excel格式
	 * </p>
	 * 
	 * @param excelDataEntity
	 * @return
	 */
	protected CellStyle getCellStyle(ExcelDataEntity excelDataEntity) {
		// Creates a new style on each call: solid yellow fill with a red font, marking titles that
		// must be filled in.
		CellStyle style = excelDataEntity.getWorkbook().createCellStyle();
		style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setAlignment(HorizontalAlignment.GENERAL);
		Font font = excelDataEntity.getWorkbook().createFont();
		font.setColor(IndexedColors.RED.getIndex());
		style.setFont(font);
		return style;
	}

	/**
	 * <p>
	 * 获取必录属性的md.数据表.数据库表字段名Map
	 * </p>
	 * 
	 * @return
	 */
	protected Map<String, String> getMustInputProMap() {
		// Hook where only the presence of a key counts, either 'entryKey.column' or the bare
		// column; a hit adds '*' to the title and makes getVal report an empty cell as an error.
		return new HashMap<>(1);
	}

	/**
	 * <p>
	 * Excel属性格式设置
	 * </p>
	 * 
	 * @param excelDataEntity
	 */
	protected void setCellFormat(ExcelDataEntity excelDataEntity) {
		XSSFWorkbook wb = (XSSFWorkbook) excelDataEntity.getWorkbook();
		XSSFSheet sheet = wb.getSheet("Sheet0");

		Map<String, String> commentMap = new HashMap<>(4);
		// Subclasses fill both maps by column key; a column without an entry gets neither a
		// comment nor a drop-down list.
		addComment(commentMap);

		Map<String, List<String>> cellRangeListMap = new HashMap<>(4);
		addCellRangeList(cellRangeListMap);

		int titleIndex = this.getTitleIndex();
		List<String> columnKeyList = excelDataEntity.getColumnKeyList();
		for (int i = 0; i < columnKeyList.size(); i++) {
			String columnKey = columnKeyList.get(i);
			String commentStr = commentMap.get(columnKey);

			if (null != commentStr) {
				XSSFClientAnchor anChor = null;
				// The comment box is sized by text length, always ending at column 5, row 6: over
				// 100 characters it starts at cell 1,1, from 51 to 100 at 2,2, otherwise at 3,3,
				// so longer text gets a larger box.
				if (commentStr.length() > 100) {
					anChor = new XSSFClientAnchor(0, 0, 0, 0, 1, 1, 5, 6);
				} else if (commentStr.length() > 50) {
					anChor = new XSSFClientAnchor(0, 0, 0, 0, 2, 2, 5, 6);
				} else {
					anChor = new XSSFClientAnchor(0, 0, 0, 0, 3, 3, 5, 6);
				}
				XSSFDrawing draw = sheet.createDrawingPatriarch();
				XSSFComment comment = draw.createCellComment(anChor);
				comment.setString(new XSSFRichTextString(commentStr));
				// Attached to the title cell at the column's position, which setExcelHeaderCustom
				// created.
				sheet.getRow(titleIndex).getCell(i).setCellComment(comment);
			}

			List<String> cellRangeList = cellRangeListMap.get(columnKey);
			if (null != cellRangeList && cellRangeList.size() > 0) {
				// The drop-down list covers sheet rows 1 to 65535 of this column, everything below
				// a title in row 0.
				CellRangeAddressList regions = new CellRangeAddressList(1, 65535, i, i);
				DataValidationHelper helper = sheet.getDataValidationHelper();
				DataValidationConstraint constraint = helper
						.createExplicitListConstraint(cellRangeList.toArray(new String[0]));
				XSSFDataValidation validation = (XSSFDataValidation) helper.createValidation(constraint, regions);
				sheet.addValidationData(validation);
			}
		}
	}

	/**
	 * The title row sits just above the first data row: a start index of 1 gives 0, and a start
	 * index of 0 is clamped to 0.
	 */
	public int getTitleIndex() {
		int startImportIndex = this.getStratImportIndex();
		return startImportIndex > 0 ? startImportIndex - 1 : 0;
	}

	/**
	 * <p>
	 * 给指定的列属性加注释
	 * </p>
	 * 
	 * @param commentMap
	 */
	protected void addComment(Map<String, String> commentMap) {
	}

	/**
	 * <p>
	 * 给指定的列属性添加下拉值
	 * </p>
	 * 
	 * @param cellRangeListMap
	 */
	protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
	}

	/**
	 * <p>
	 * 获取导出模板名称
	 * </p>
	 * 
	 * @return
	 */
	protected String getExportTplTitle() {
		// Without entity metadata the name is just the localized template word.
		String entityKey = this.getModel().getDataEntityType().getName();
		String fileName = ResManager.loadKDString("模板", "AbstractBillImportEdit_4", "scm-pds-common");
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entityKey);
		if (entityKey != null && null != type) {
			fileName = String.format(
					ResManager.loadKDString("%1$s模板", "AbstractBillImportEdit_5", "scm-pds-common"),
					type.getDisplayName().toString());
		}
		return fileName;
	}

	/**
	 * <p>
	 * 获取导出数据名称
	 * </p>
	 * 
	 * @return
	 */
	protected String getExportDataTitile() {
		// Without entity metadata the title is empty, so the file is named just '.xlsx'.
		String entityKey = this.getModel().getDataEntityType().getName();
		String fileName = "";
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entityKey);
		if (entityKey != null && null != type) {
			fileName = type.getDisplayName().toString() + DateUtil.date2str(new Date(), "yyyyMMddHHmmss");
		}
		return fileName;
	}

	/**
	 * <p>
	 * 设置Excel模板 Excel数据体体
	 * </p>
	 * 
	 * @param excelDataEntity
	 */
	protected void setEexclBody(ExcelDataEntity excelDataEntity) throws IOException {
		// One sheet row per entry row directly below the title; with title index 0, entry row 0
		// goes to sheet row 1.
		int rowCount = this.getModel().getEntryRowCount(this.getEntryKey());
		List<String> columnKeyList = excelDataEntity.getColumnKeyList();
		int startRow = this.getTitleIndex();
		for (int i = 0; i < rowCount; i++) {
			List<Object> rowData = this.getRowDataByIndex(columnKeyList, i);
			int rowIndex = startRow + i + 1;
			excelDataEntity.createRow(0, rowIndex);
			this.setRowValue(excelDataEntity, 0, rowIndex, rowData);
		}
	}

	/**
	 * <p>
	 * 设置行值
	 * </p>
	 * 
	 * @param sheetIx
	 * @param rowIndex
	 * @param rowData
	 * @throws IOException
	 */
	public boolean setRowValue(ExcelDataEntity excelDataEntity, int sheetIx, int rowIndex, List<Object> rowData)
			throws IOException {
		Sheet sheet = excelDataEntity.getWorkbook().getSheetAt(sheetIx);
		// One text-format ('@') style for the strings of this row, so Excel keeps such cells as
		// text instead of converting them to numbers.
		CellStyle cellStyle = excelDataEntity.getWorkbook().createCellStyle();
		DataFormat dataFormat = excelDataEntity.getWorkbook().createDataFormat();
		cellStyle.setDataFormat(dataFormat.getFormat("@"));
		// The row must already exist; setEexclBody creates it before calling.
		Row row = sheet.getRow(rowIndex);
		for (int i = 0; i < rowData.size(); i++) {
			Object data = rowData.get(i);
			if (data instanceof String) {
				row.createCell(i).setCellValue(String.valueOf(data));
				row.getCell(i).setCellStyle(cellStyle);
			} else if (data instanceof Double) {
				row.createCell(i).setCellValue(((Double) data).doubleValue());
			} else if (data instanceof BigDecimal) {
				row.createCell(i).setCellValue(((BigDecimal) data).doubleValue());
			} else if (data instanceof Calendar) {
				row.createCell(i).setCellValue((Calendar) data);
			} else if (data instanceof Date) {
				row.createCell(i).setCellValue((Date) data);
			} else if (data instanceof Boolean) {
				row.createCell(i).setCellValue(((Boolean) data).booleanValue());
			} else {
				row.createCell(i).setCellValue(String.valueOf(data));
				row.getCell(i).setCellStyle(cellStyle);
			}
		}
		return true;
	}

	/**
	 * <p>
	 * 根据行索引获取行数据。
	 * </p>
	 * 
	 * @param columnKeyList
	 * @param i
	 * @return
	 */
	public List<Object> getRowDataByIndex(List<String> columnKeyList, int i) {
		// The values follow columnKeyList position by position, so they line up with the header
		// titles.
		List<Object> rowData = new ArrayList<Object>(columnKeyList.size());
		DynamicObject col = this.getModel().getEntryRowEntity(this.getEntryKey(), i);
		for (String column : columnKeyList) {
			Object val = this.getRowVal(col, column, i);
			rowData.add(val);
		}
		return rowData;
	}

	/**
	 * <p>
	 * 根据行对象获取行属性值。
	 * </p>
	 * 
	 * @param col
	 * @param column
	 * @return
	 */
	public Object getRowVal(DynamicObject col, String column, int i) {
		Object val = "";
		Object columnVal = this.getRowValByColumn(col, column, i);
		if (columnVal == null) {
			val = "";
		} else if (columnVal instanceof DynamicObject) {
			// Basedata is exported by its number field, which import matches on.
			val = ((DynamicObject) columnVal).get(this.getBdPro(column));
		}  else if (columnVal instanceof java.math.BigDecimal) {
			// Zero exports as an empty cell; other values are rounded HALF_UP to the column scale,
			// for example 1.23456789 with scale 6 gives 1.234568.
			if(((java.math.BigDecimal) columnVal).compareTo(BigDecimal.ZERO)==0) {
				val = "";
			}else {
				val = ((java.math.BigDecimal) columnVal).setScale(this.getScale(col,column, i), RoundingMode.HALF_UP);
			}
		} else if (columnVal instanceof Boolean) {
			// These are the same localized yes/no words that getVal accepts on import.
			if ((Boolean) columnVal) {
				val = ResManager.loadKDString("是", "AbstractBillImportEdit_18", "scm-pds-common");
			} else {
				val = ResManager.loadKDString("否", "AbstractBillImportEdit_19", "scm-pds-common");
			}
		} else if (columnVal instanceof Date) {
			// DateTimeProp columns use the property's own date format; other dates use yyyy-MM-dd,
			// the pattern getVal parses for DateProp.
			IDataEntityProperty pro = this.findPro(column);
			if (pro instanceof DateTimeProp) {
				val = ((DateTimeProp)pro).getDateFormat().format(columnVal);
			}else {
				val = DateUtil.date2str((Date) columnVal, "yyyy-MM-dd");
			}
		} else {
			val = columnVal;
		}
		return val;
	}

	/**
	 * <p>
	 * 根据列属性名称及行对象获取值
	 * </p>
	 * 
	 * @param col
	 * @param column
	 * @param i
	 * @return
	 */
	public Object getRowValByColumn(DynamicObject col, String column, int i) {
		// A column without a model property is read through its BasedataPropEdit control as
		// 'refProp.displayProp' on the row; for any other control the value stays an empty string.
		IDataEntityProperty pro = this.findPro(column);
		Object columnVal = "";
		if (null == pro) {
			Control control = this.getControl(column);
			if (null != control && control instanceof BasedataPropEdit) {
				BasedataPropEdit bdPro = (BasedataPropEdit) control;
				String refBdPro = bdPro.getRefBasedataProp();
				String refBdDisPro = bdPro.getRefDisplayProp();
				columnVal = col.get(refBdPro + "." + refBdDisPro);
			}
		} else {
			columnVal = col.get(column);
		}
		return columnVal;
	}

	/**
	 * Per-column scale cache filled by getScale and keyed by column only. getCurrency reads the
	 * header currency, so one scale serves every row.
	 */
	public Map<String, Integer> proScaleMap = new HashMap<>(8);

	/**
	 * <p>
	 * 获取单价、金额属性的小数精度，默认6位
	 * </p>
	 * 
	 * @param col
	 * @param column
	 * @param rowIndex
	 * @return
	 */
	public int getScale(DynamicObject col,String column,int rowIndex) {
		Integer cacheScale = proScaleMap.get(column);
		if (null != cacheScale) {
			return cacheScale.intValue();
		}
		// The default is 6 decimals. Price properties take the currency's priceprecision and
		// amount properties its amtprecision, so a currency with amtprecision 2 gives amounts
		// scale 2.
		int scale = 6;
		IDataEntityProperty pro = this.findPro(column);
		if (pro instanceof PriceProp) {
			DynamicObject currency = this.getCurrency(rowIndex);
			if (Objects.nonNull(currency)) {
				scale = currency.getInt("priceprecision");
			}
		} else if (pro instanceof AmountProp) {
			DynamicObject currency = this.getCurrency(rowIndex);
			if (Objects.nonNull(currency)) {
				scale = currency.getInt("amtprecision"); 
			}
		}
		proScaleMap.put(column, scale);
		return scale;
	}

	@Override
	public void upload(UploadEvent evt) {
		// Only the first uploaded URL is processed.
		String url = (String) evt.getUrls()[0];
		if (null == url) {
			return;
		}
		FileService fileService = FileServiceFactory.getAttachmentFileService();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The whole file is buffered in memory before ExcelReader parses it.
		fileService.download(url, outStream, "httpclient");
		ByteArrayInputStream input = new ByteArrayInputStream(outStream.toByteArray());
		ExcelReader reader = new ExcelReader();
		DataImportSheetHandler handler = new DataImportSheetHandler();
		IFormView view = this.getView();
		try {
			// A read failure is logged and shown, and the import does not run.
			reader.read(input, handler);
		} catch (Exception e) {
			String readMsg = String.format(
					ResManager.loadKDString("读取文件失败：%1$s", "AbstractBillImportEdit_30", "scm-pds-common"),
					e.getMessage());
			BizLog.log(readMsg);
			view.showMessage(readMsg);
			return;
		}
		// An import error is logged and shown as a message, and the finally block removes the
		// loading mask on both paths.
		try {
			view.showLoading(new LocaleString(getLoadingTitle(UPLOAD)));
			this.importData(handler);
		} catch (Exception e) {
			BizLog.log(String.format("import error：%1$s", e.getMessage()));
			view.showMessage("import fail：" + e.getMessage());
			return;
		} finally {
			view.hideLoading();
		}
	}

	/**
	 * <p>
	 * 导入之前的准备
	 * </p>
	 */
	protected void beforeImport() {
	}

	/**
	 * <p>
	 * 动态属性赋值之前的操作
	 * </p>
	 * 
	 * @param ts
	 * @param successCount
	 */
	public void beforeBatchCreateNewEntry(TableValueSetter ts, int successCount) {
	}

	/**
	 * <p>
	 * 导入之后的操作
	 * </p>
	 */
	protected void afterImport() {

	}

	/**
	 * <p>
	 * 导入分录数据
	 * </p>
	 * 
	 * @param handler
	 */
	private void importData(DataImportSheetHandler handler) {
		// Sheet rows before this index are header rows, and the main loop skips them.
		int startImportRowIndex = this.getStratImportIndex();
		handler.setStartImportRowIndex(startImportRowIndex);
		List<String> uniqueColumnList = this.getUniqueColumnList();
		handler.setUniqueColumnList(uniqueColumnList);
		// A failed validation has already shown its own message, so import just stops.
		if (!this.validateImportData(handler)) {
			return;
		}
		// dataRows is set before beforeImport runs, so that hook can read the parsed sheet.
		this.dataRows = handler.getRows();
		this.beforeImport();
		StringBuilder msgSb = new StringBuilder();
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		TableValueSetter ts = new TableValueSetter();
		DynamicObject obj = this.getModel().getDataEntity();
		DynamicObjectCollection cols = obj.getDynamicObjectCollection(this.getEntryKey());
		IDataEntityType objType = cols.getDynamicObjectType();
		// Both property maps are rebuilt from the entry type on each import; getVal and
		// updateOrInsertRow read them.
		this.bdProMap = getDynamicBdProperties(objType);
		this.assistantProMap = this.getAssistantProperties(objType);
		Map<String, DynamicObject> uniqueColumnColMap = new HashMap<String, DynamicObject>(8);
		Map<String, Integer> columnIndexMap = new HashMap<String, Integer>(8);
		// Indexes the current entry rows by their unique-column key. With the default [seq], the
		// row with seq 3 at position 2 maps '3' to 2.
		groupEntryData(uniqueColumnColMap, columnIndexMap);
		EntryGrid entry = (EntryGrid) this.getControl(this.getEntryKey());
		int rowIndex = 0;
		int updateCount = 0;
		int successCount = 0;
		int failCount = 0;
		int titleIndex = this.getTitleIndex();
		// The column count comes from the title row, so data cells beyond the last title are
		// ignored.
		int columSize = dataRows.get(titleIndex).size();
		Map<String, Object> highLevelProIndexMap = this.getHighLevelProIndexMap(handler, columSize);
		// Collects the unique keys of the file's rows to detect duplicates within the file.
		Set<String> importUniqueValSet = new HashSet<>(8);
		int i = 0;
		for (Map.Entry<Integer, Map<Integer, String>> row : dataRows.entrySet()) {
			i = row.getKey().intValue();
			// Header rows, null rows and rows without cells are skipped.
			if (i < startImportRowIndex || null == row.getValue() || row.getValue().size() == 0) {
				continue;
			}
			boolean isSuccess = true;
			boolean isUpdate = false;
			Integer updateRowIndex = null;
			String uniqueColumnVal = handler.getColumnVal(i);
			// A duplicate key stops the loop and resets the counters, and failCount becomes the
			// parsed row count minus one, for example 10 for 11 parsed rows. With rowIndex at 0 no
			// batched new rows are created, but updates already applied through setValue stay.
			if (isRepeat(importUniqueValSet, uniqueColumnVal, i)) {
				failCount = dataRows.size() - 1;
				successCount = 0;
				updateCount = 0;
				rowIndex = 0;
				msgSb.append(ResManager.loadKDString("存在重复的行数据，请修改后再操作，重复字段列：", "AbstractBillImportEdit_28", "scm-pds-common"))
						.append(uniqueColumnList.toString());
				msgSb.append('\n');
				break;
			}

			// A matching entry row makes this an update and selects that grid row; without a match
			// the row is added, unless isAddNew is false, in which case it fails with a message.
			updateRowIndex = this.getUpdateRowIndex(columnIndexMap, uniqueColumnVal, i);
			if (null != updateRowIndex) {
				isUpdate = true;
				entry.selectRows(updateRowIndex, true);
			} else {
				if (!this.isAddNew()) {
					failCount++;
					// i is the zero-based sheet row, so i + 1 is the row number the user sees in
					// Excel.
					msgSb.append(String.format(
							ResManager.loadKDString("第%1$s行未匹配到现有的分录数据，无法引入。", "AbstractBillImportEdit_7",
									"scm-pds-common"),
							i + 1));
					msgSb.append('\n');
					continue;
				}
			}

			// High-priority columns are converted first, so validateDataByHighLevlePro can judge
			// every other cell against them.
			Map<String, Object> highLevelProValMap = this.getHighLevelProValMap(dataRows, highLevelProIndexMap, i);
			Map<String, Object> importDataMap = new LinkedHashMap<>(16);
			String columnKey;
			
			for (int j = 0; j < columSize; j++) {
				columnKey = handler.getColumnName(j);
				// Columns whose header key name is empty are skipped.
				if (columnKey.length() == 0) {
					continue;
				}
				Object valObj = row.getValue().get(j);
				String rowVal = valObj == null ? "" : String.valueOf(valObj);

				StringBuilder rowDetailMsg = new StringBuilder();
				// getVal converts the text and appends any problem to rowDetailMsg; a non-empty
				// message is what marks the cell as failed.
				Object setVal = this.getVal(columnKey, i, rowVal, rowDetailMsg);
				// A true result resets isSuccess even after an earlier failed cell; otherwise a
				// message fails the row. The default hook returns false, so any message fails it.
				if (validateDataByHighLevlePro(highLevelProValMap, setVal, columnKey)) {
					isSuccess = true;
				} else if (rowDetailMsg.length() > 0) {
					msgSb.append(String.format(
							ResManager.loadKDString("第%1$s行%2$s", "AbstractBillImportEdit_8", "scm-pds-common"), i + 1,
							rowDetailMsg));
					isSuccess = false;
				}
				// Null values never enter the map, so an update leaves those fields unchanged.
				// After the first failed cell no further values are collected.
				if (null != setVal && isSuccess) {
					importDataMap.put(columnKey, setVal);
				}
			}
			StringBuilder rowMsg = new StringBuilder();
			// isImport gets a last chance to reject the converted row, and its reason is prefixed
			// with the row number.
			if (isSuccess && !this.isImport(isUpdate, updateRowIndex, rowMsg, importDataMap)) {
				msgSb.append(String.format(
						ResManager.loadKDString("第%1$s行%2$s", "AbstractBillImportEdit_8", "scm-pds-common"), i + 1,
						rowMsg));
				isSuccess = false;
			}

			// For new rows updateRowIndex is passed as 0, which updateOrInsertRow uses only when
			// isUpdate is true.
			if (isSuccess) {
				successCount++;
				this.updateOrInsertRow(importDataMap, ts, null == updateRowIndex ? 0 : updateRowIndex, rowIndex,
						isUpdate);
			} else {
				failCount++;
			}
			// Only successful new rows advance rowIndex, which keeps the setter rows dense: file
			// rows add, fail, add land in ts rows 0 and 1.
			if (!isSuccess || isUpdate) {
				if (isSuccess && isUpdate) {
					updateCount++;
				}
				continue;
			}
			rowIndex++;
		}
		this.beforeBatchCreateNewEntry(ts, successCount);
		// New rows are created in one batch. If it throws, successCount is zeroed and failCount
		// grows by ts.getCount(), while updates made earlier stay applied.
		if (rowIndex > 0) {
			try {
				model.batchCreateNewEntryRow(this.getEntryKey(), ts);
			} catch (Exception e) {
				msgSb.append(String.format(ResManager
						.loadKDString("导入的数据格式有误。message:%s", "AbstractBillImportEdit_33", "scm-pds-common"),
						e.getMessage()));
				msgSb.append('\n');
				successCount = 0;
				failCount += ts.getCount();
			}
		}
		this.showMessage(msgSb, updateCount, successCount, failCount);
		this.afterImport();
	}

	/**
	 * <p>
	 * 更新或者插入行
	 * </p>
	 * 
	 * @param importDataMap
	 * @param ts
	 * @param updateRowIndex
	 * @param rowIndex
	 * @param isUpdate
	 */
	public void updateOrInsertRow(Map<String, Object> importDataMap, TableValueSetter ts, int updateRowIndex,
			int rowIndex, boolean isUpdate) {
		IDataModel model = this.getModel();
		for (Map.Entry<String, Object> importDataMapEntry : importDataMap.entrySet()) {
			IDataEntityProperty pro = this.findPro(importDataMapEntry.getKey());
			// Keys without a model property are not written.
			if (null == pro) {
				continue;
			}
			if (isUpdate) {
				String valStr = String.valueOf(importDataMapEntry.getValue());
				// On update, a basedata or assistant value of 0, which getVal returns for an empty
				// or unmatched cell, clears the field instead of setting id 0.
				if (null != bdProMap.get(importDataMapEntry.getKey())
						|| null != assistantProMap.get(importDataMapEntry.getKey())) {
					if (Long.parseLong(valStr) == 0L) {
						model.setValue(importDataMapEntry.getKey(), null, updateRowIndex);
						continue;
					}
				}
				model.setValue(importDataMapEntry.getKey(), importDataMapEntry.getValue(), updateRowIndex);
			} else {
				// New rows only go into the TableValueSetter here; they reach the model in the
				// batch after the loop.
				ts.set(importDataMapEntry.getKey(), importDataMapEntry.getValue(), rowIndex);
			}

		}
		// Both afterImportOneRow hooks run, the map-taking one second, with the grid row index for
		// updates or the ts row index for new rows.
		if (isUpdate) {
			this.afterImportOneRow(ts, updateRowIndex, isUpdate);
			this.afterImportOneRow(importDataMap, ts, updateRowIndex, isUpdate);
		} else {
			this.afterImportOneRow(ts, rowIndex, isUpdate);
			this.afterImportOneRow(importDataMap, ts, rowIndex, isUpdate);
		}

	}

	/**
	 * <p>
	 * Excel单据中是否存在重复的数据行。
	 * </p>
	 * 
	 * @param importUniqueValSet
	 * @param uniqueColumnVal
	 * @param index
	 * @return
	 */
	public boolean isRepeat(Set<String> importUniqueValSet, String uniqueColumnVal, int index) {
		// Set.add returns false for a value seen before, so 'A','B','A' flags the third row; the
		// literal string 'null' never counts as a repeat.
		if (!importUniqueValSet.add(uniqueColumnVal) && !Objects.equals("null", uniqueColumnVal)) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * 获取更新行索引。
	 * </p>
	 * 
	 * @param columnIndexMap
	 * @param uniqueColumnVal
	 * @param index
	 * @return
	 */
	public Integer getUpdateRowIndex(Map<String, Integer> columnIndexMap, String uniqueColumnVal, int index) {
		// Returns the entry row index whose group key equals the file row's key, or null; the file
		// row index is not used.
		return columnIndexMap.get(uniqueColumnVal);
	}

	/**
	 * <p>
	 * 获取开始导入数据的行索引。
	 * </p>
	 * 
	 * @return
	 */
	public int getStratImportIndex() {
		// Data starts at sheet row 1, leaving row 0 for the title; getTitleIndex is derived from
		// this value.
		return 1;
	}

	/**
	 * <p>
	 * 是否可以导入该行
	 * </p>
	 * 
	 * @param isUpdate
	 *            是否更新
	 * @param updateRowIndex
	 *            更新行索引
	 * @param rowMsg
	 *            不能导入的原因
	 * @param importDataMap
	 *            要更新或新增的行数据
	 * @return
	 */
	protected boolean isImport(boolean isUpdate, Integer updateRowIndex, StringBuilder rowMsg,
			Map<String, Object> importDataMap) {
		// The default accepts every row; an override returns false and writes its reason into
		// rowMsg.
		return true;
	}

	/**
	 * <p>
	 * 验证导入数据的正确性
	 * </p>
	 * 
	 * @param handler
	 * @return
	 */
	protected boolean validateImportData(DataImportSheetHandler handler) {
		IFormView view = this.getView();
		// A sheet that the handler does not report as a template is rejected before any column
		// check.
		if (!handler.isTemplate()) {
			view.showMessage(ResManager.loadKDString("模板不对，请检查模板是否正确。", "AbstractBillImportEdit_10", "scm-pds-common"));
			return false;
		}
		// The uploaded keys must match in count and include every key that setColumn builds now,
		// so a template exported from a different column layout is rejected.
		List<String> importColumnKeyList = handler.getImportColumnKeyList();
		ExcelDataEntity excelDataEntity = new ExcelDataEntity();
		IDataModel model = this.getModel();
		String entityKey = model.getDataEntityType().getName();
		excelDataEntity.setEntityKey(entityKey);
		excelDataEntity.setEntryKey(this.getEntryKey());
		this.setColumn(excelDataEntity);
		List<String> realExportList = excelDataEntity.getColumnKeyList();
		if (importColumnKeyList.size() != realExportList.size() || !importColumnKeyList.containsAll(realExportList)) {
			view.showMessage(ResManager.loadKDString("模板不对，请检查模板是否正确。", "AbstractBillImportEdit_10", "scm-pds-common"));
			return false;
		}
		int importRowCount = handler.getRows().size();
		// With start index 1, a file holding only the title row gives 1 row and is reported as
		// empty.
		if (importRowCount <= handler.getStartImportRowIndex()) {
			view.showMessage(
					ResManager.loadKDString("导入数据为空，请确认导入文件是否正确。", "AbstractBillImportEdit_11", "scm-pds-common"));
			return false;
		}
		// When adding is disabled, the data row count must equal the entry row count; 5 entry rows
		// need 6 parsed rows with start index 1.
		if (!this.isAddNew()) {
			int rowCount = this.getModel().getEntryRowCount(this.getEntryKey());
			if (rowCount != importRowCount - handler.getStartImportRowIndex()) {
				StringBuilder msgSb = new StringBuilder();
				msgSb.append(String.format(ResManager.loadKDString("不允许导入新增分录，只允许导入%1$s条数据。",
						"AbstractBillImportEdit_12", "scm-pds-common"), rowCount));
				view.showMessage(msgSb.toString());
				return false;
			}
		}
		return true;
	}

	/**
	 * Hook: returning false forbids new rows, so every file row must update an existing entry row.
	 */
	protected boolean isAddNew() {
		return true;
	}

	/**
	 * <p>
	 * 获取高优先级处理的属性集合
	 * </p>
	 * 
	 * @return
	 */
	protected Set<String> getHighLevelProSet() {
		// Hook listing the column keys that are converted before the rest of each row.
		Set<String> highLevelProSet = new HashSet<>();
		return highLevelProSet;
	}

	/**
	 * <p>
	 * 获取高优先级处理的属性索引Map
	 * </p>
	 * 
	 * @param handler
	 * @param columSize
	 * @return
	 */
	protected Map<String, Object> getHighLevelProIndexMap(DataImportSheetHandler handler, int columSize) {
		// Maps each high-priority key to its column position by scanning the header names; keys
		// missing from the sheet are left out.
		Map<String, Object> highLevelProIndexMap = new HashMap<>(4);
		Set<String> highLevelProSet = this.getHighLevelProSet();
		if (highLevelProSet.size() == 0) {
			return highLevelProIndexMap;
		}
		String columnKey = null;
		for (int i = 0; i < columSize; i++) {
			columnKey = handler.getColumnName(i);
			if (highLevelProSet.contains(columnKey)) {
				highLevelProIndexMap.put(columnKey, i);
			}
		}
		return highLevelProIndexMap;
	}

	/**
	 * 每行中属性键值对
	 */
	public Map<Integer, Map<String, Object>> highLevelProMap = new HashMap<>(8);

	/**
	 * <p>
	 * 获取高优先级处理属性键值对Map
	 * </p>
	 * 
	 * @param rows
	 * @param highLevelProIndexMap
	 * @param rowIndex
	 * @return
	 */
	protected Map<String, Object> getHighLevelProValMap(Map<Integer, Map<Integer, String>> rows,
			Map<String, Object> highLevelProIndexMap, int rowIndex) {
		Map<String, Object> highLevelProValMap = new HashMap<>(4);
		Map<Integer, String> data = rows.get(rowIndex);
		if (null == data) {
			return highLevelProValMap;
		}
		for (Map.Entry<String, Object> highLevelProIndexMapEntry : highLevelProIndexMap.entrySet()) {
			// The stored index is an Integer held as Object, read back through its string form.
			int proIndex = Integer.parseInt(highLevelProIndexMapEntry.getValue().toString());
			String rowVal = null == data.get(proIndex) ? "" : data.get(proIndex);
			StringBuilder rowMsg = new StringBuilder();
			// Conversion messages are dropped here; the main loop converts the same cell again and
			// reports them there.
			Object proVal = this.getVal(highLevelProIndexMapEntry.getKey(), rowIndex, rowVal, rowMsg);
			highLevelProValMap.put(highLevelProIndexMapEntry.getKey(), proVal);
		}
		// The values are also recorded per sheet row in highLevelProMap for later hooks.
		highLevelProMap.put(rowIndex, highLevelProValMap);
		return highLevelProValMap;
	}

	/**
	 * <p>
	 * 根据高优先级的属性值验证其它属性值
	 * </p>
	 * 
	 * @param highLevelProValMap
	 * @param setVal
	 * @param pro
	 * @return
	 */
	protected boolean validateDataByHighLevlePro(Map<String, Object> highLevelProValMap, Object setVal, String pro) {
		// The default never overrides a cell's own validation, so any conversion message fails the
		// row.
		return false;
	}

	/**
	 * <p>
	 * 更新或新增一行分录后执行的操作
	 * </p>
	 * 
	 * @param ts
	 * @param rowIndex
	 * @param isUpdate
	 */
	protected void afterImportOneRow(TableValueSetter ts, int rowIndex, boolean isUpdate) {
	}

	/**
	 * <p>
	 * 更新或新增一行分录后执行的操作
	 * </p>
	 * 
	 * @param importDataMap
	 * @param ts
	 * @param rowIndex
	 * @param isUpdate
	 */
	protected void afterImportOneRow(Map<String, Object> importDataMap, TableValueSetter ts, int rowIndex,
			boolean isUpdate) {
	}

	private void showMessage(StringBuilder msgSb, int updateCount, int successCount, int failCount) {
		IFormView view = getView();
		StringBuilder titileSb = new StringBuilder();
		// successCount includes updates, so new rows are successCount minus updateCount: 7
		// successes with 3 updates show 4 added and 3 updated. A zero successCount is shown as 0.
		titileSb.append(
				String.format(
						ResManager.loadKDString("引入新增成功%1$s条，更新成功%2$s条，失败%3$s条。", "AbstractBillImportEdit_29",
								"scm-pds-common"),
						successCount == 0 ? successCount : successCount - updateCount, updateCount, failCount));
		if (msgSb.length() > 0) {
			view.showMessage(titileSb.toString(), msgSb.toString(), MessageTypes.Default);
		} else {
			view.showMessage(titileSb.toString());
		}
	}

	/**
	 * <p>
	 * 根据单据属性获取值
	 * </p>
	 * 
	 * @param column
	 *            属性
	 * @param index
	 *            行索引
	 * @param val
	 *            值
	 * @param msg
	 *            消息
	 * @return
	 */
	protected Object getVal(String column, int index, Object val, StringBuilder msg) {
		// The caller learns of a failure only through a non-empty msg; on a failure returnVal may
		// still hold the raw or partly converted value.
		boolean isBd = false;
		Object returnVal = val;
		IDataEntityProperty pro = this.findPro(column);
		if (pro instanceof BasedataProp) {
			isBd = true;
			if (pro instanceof AssistantProp) {
				Map<String, String> assistantMap = this.assistantProMap.get(column);
				// A column missing from the maps that importData built returns null without a
				// message.
				if (null == assistantMap) {
					return null;
				}
				if (StringUtils.isEmpty(String.valueOf(val))) {
					returnVal = null;
				} else {
					String assistantType = assistantMap.get(ASSISTANT_TYPE);
					String assistantKey = assistantMap.get(ASSISTANT_KEY);
					// The assistant type id is stored as a string and parsed back to long for the
					// group filter.
					returnVal = this.getAssistantBdVal(column, assistantKey, Long.parseLong(assistantType), val);
				}
			} else {
				String bdKey = this.bdProMap.get(column);
				if (null == bdKey) {
					return null;
				}
				if (StringUtils.isEmpty(String.valueOf(val))) {
					returnVal = null;
				} else {
					returnVal = this.getBdVal(column, bdKey, val);
				}
			}
			// A lookup result of 0 means no matching record, and the message quotes the original
			// cell text.
			if ("0".equals(String.valueOf(returnVal))) {
				msg.append(String.format(
						ResManager.loadKDString("属性“%1$s”系统中没有值为'%2$s'的基础资料。",
								"AbstractBillImportEdit_17", "scm-pds-common"),
						pro.getDisplayName(), val));
				msg.append('\n');
			}
		} else if (pro instanceof BooleanProp) {
			// Only the exact localized yes/no words are accepted; anything else, an empty cell
			// included, adds a message and leaves the raw text in returnVal.
			if (ResManager.loadKDString("是", "AbstractBillImportEdit_18", "scm-pds-common")
					.equals(String.valueOf(val))) {
				returnVal = Boolean.TRUE;
			} else if (ResManager.loadKDString("否", "AbstractBillImportEdit_19", "scm-pds-common")
					.equals(String.valueOf(val))) {
				returnVal = Boolean.FALSE;
			} else {
				msg.append(String.format(
						ResManager.loadKDString("属性“%1$s”是布尔类型，只能输入“是”或者“否”。",
								"AbstractBillImportEdit_20", "scm-pds-common"),
						pro.getDisplayName()));
				msg.append('\n');
			}
		} else if (pro instanceof DecimalProp) {
			// An empty decimal cell becomes 0 rather than null.
			String decimalValStr = val != null && String.valueOf(val).trim().length() > 0 ? String.valueOf(val) : "0";
			try {
				BigDecimal decimalVal = new BigDecimal(decimalValStr);
				if (pro instanceof PriceProp) {
					if (decimalVal.compareTo(BigDecimal.ZERO) < 0) {
						msg.append(String.format(
								ResManager.loadKDString("属性“%1$s”不能为负数。", "AbstractBillImportEdit_21",
										"scm-pds-common"),
								pro.getDisplayName()));
						msg.append('\n');
					} else {
						// Fraction digits are counted only when the fraction is nonzero: with
						// precision 6, 1.1234567 fails while 1.0000000 passes. The null row
						// argument is not used by getScale.
						int priceprecision = this.getScale(null,column, index);
						String[] split = decimalValStr.split("\\.");
						if (split.length == 2) {
							BigDecimal decimal = new BigDecimal(split[1]);
							if (decimal.compareTo(BigDecimal.ZERO) > 0 && split[1].length() > priceprecision) {
								msg.append(String.format(
										ResManager.loadKDString("属性“%1$s”不能超过%2$s位小数。",
												"AbstractBillImportEdit_22", "scm-pds-common"),
										pro.getDisplayName(), priceprecision));
								msg.append('\n');
							}
						}
					}
				} else if (pro instanceof AmountProp) {
				}
				// A negative price still returns its value; the message alone fails the row.
				returnVal = decimalVal;

			} catch (NumberFormatException e) {
				msg.append(String.format(
						ResManager.loadKDString("属性“%1$s”数据格式不符合小数格式。", "AbstractBillImportEdit_23",
								"scm-pds-common"),
						pro.getDisplayName()));
				msg.append('\n');
			}
		} else if (pro instanceof DateProp) {
			if (val != null && String.valueOf(val).trim().length() > 0) {
				String str = String.valueOf(val).trim();
				// Dots, vertical bars and slashes become dashes, so y/m/d and y.m.d inputs parse
				// as y-m-d; parsing is not lenient, so a day out of range for its month is
				// rejected.
				String newStr = str.replace('.', '-').replace('|', '-').replace('/', '-');
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				df.setLenient(false);
				try {
					returnVal = df.parse(newStr);
				} catch (ParseException e) {
					msg.append(String.format(
							ResManager.loadKDString("属性“%1$s”数据格式不是合法的日期格式，格式如下：YYYY-MM-DD。",
									"AbstractBillImportEdit_26", "scm-pds-common"),
							pro.getDisplayName()));
					msg.append('\n');
					returnVal = null;
				}
			} else {
				returnVal = null;
			}
		} else if (pro instanceof DateTimeProp) {
			if (val != null && String.valueOf(val).trim().length() > 0) {
				String str = String.valueOf(val).trim();
				String newStr = str.replace('.', '-').replace('|', '-').replace('/', '-');
				// Same normalising, but a time part is required, so a date without a time fails to
				// parse.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setLenient(false);
				try {
					returnVal = df.parse(newStr);
				} catch (ParseException e) {
					msg.append(String.format(
							ResManager.loadKDString("属性“%1$s”数据格式不是合法的长日期格式，格式如下：YYYY-MM-DD HH:MM:SS。",
									"AbstractBillImportEdit_27", "scm-pds-common"),
							pro.getDisplayName()));
					msg.append('\n');
					returnVal = null;
				}
			} else {
				returnVal = null;
			}
		}
		// An empty result is checked against the must-input map only when no other message was
		// written; otherwise an empty basedata cell becomes 0, which updateOrInsertRow turns into
		// clearing the field.
		if (null == returnVal) {
			StringBuilder configKeySb = new StringBuilder();
			configKeySb.append(this.getEntryKey()).append('.').append(column);
			Map<String, String> mustInputProMap = this.getMustInputProMap();
			if ((null != mustInputProMap.get(configKeySb.toString()) || null != mustInputProMap.get(column))
					&& msg.length() == 0) {
				// The must-input message is added only when the column is a property of the bill's
				// entity type.
				IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty(column);
				if (null != prop) {
					msg.append(String.format(
							ResManager.loadKDString("属性“%1$s”必录，不能为空。", "AbstractBillImportEdit_25",
									"scm-pds-common"),
							pro.getDisplayName())).append('\n');
				}
			} else if (isBd) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	/**
	 * <p>
	 * 基础资料属性获取值，如果值不存在则赋为0，空值返回空
	 * </p>
	 * 
	 * @param column
	 * @param bdKey
	 * @param val
	 * @return
	 */
	protected Object getBdVal(String column, String bdKey, Object val) {
		// The cache key has the form import_<bdKey>_<column>_<text>, so the same text in different
		// columns or entities is cached separately.
		StringBuilder cacheKeySb = new StringBuilder();
		cacheKeySb.append("import_");
		cacheKeySb.append(bdKey);
		cacheKeySb.append('_');
		cacheKeySb.append(column);
		cacheKeySb.append('_');
		cacheKeySb.append(val);
		Object bdVal = this.getBdCache().get(cacheKeySb.toString(), Object.class);
		if (null != bdVal) {
			return bdVal;
		}
		// The cache is read before the empty check; empty text returns null without querying.
		if (null == val || String.valueOf(val).trim().length() == 0) {
			return null;
		}
		String bdPro = this.getBdPro(column);
		// Matches the cell text against the property's number field from getBdPro and queries only
		// the id.
		QFilter bdFilter = new QFilter(bdPro, "=", val);
		DynamicObject bdObj = QueryServiceHelper.queryOne(bdKey, "id", bdFilter.toArray());
		if (null == bdObj) {
			// A miss returns 0 and is not cached, so the same unmatched text is queried again on
			// each row; a hit is cached as a string for getBdCacheExpireSeconds.
			bdVal = 0L;
		} else {
			bdVal = bdObj.get("id");
			this.getBdCache().put(cacheKeySb.toString(), String.valueOf(bdVal), this.getBdCacheExpireSeconds());
		}
		return bdVal;
	}

	/**
	 * <p>
	 * 辅助资料值获取
	 * </p>
	 * 
	 * @param column
	 * @param bdKey
	 * @param assistantType
	 * @param val
	 * @return
	 */
	protected Object getAssistantBdVal(String column, String bdKey, long assistantType, Object val) {
		StringBuilder cacheKeySb = new StringBuilder();
		cacheKeySb.append("import_");
		cacheKeySb.append(bdKey);
		cacheKeySb.append('_');
		cacheKeySb.append(assistantType);
		cacheKeySb.append('_');
		cacheKeySb.append(column);
		cacheKeySb.append('_');
		cacheKeySb.append(val);
		Object bdVal = this.getBdCache().get(cacheKeySb.toString(), Object.class);
		if (null != bdVal) {
			return bdVal;
		}
		if (null == val || String.valueOf(val).trim().length() == 0) {
			return null;
		}
		String bdPro = this.getBdPro(column);
		QFilter assistantFilter = new QFilter(bdPro, "=", val);
		// Assistant data is also limited to the property's assistant type through the 'group'
		// field.
		assistantFilter.and("group", "=", Long.valueOf(assistantType));
		DynamicObject bdObj = QueryServiceHelper.queryOne(bdKey, "id", new QFilter[] { assistantFilter });
		if (null == bdObj) {
			bdVal = 0L;
		} else {
			bdVal = bdObj.get("id");
			this.getBdCache().put(cacheKeySb.toString(), String.valueOf(bdVal), this.getBdCacheExpireSeconds());
		}
		return bdVal;
	}

	/**
	 * <p>
	 * 获取基础资料缓存超时时间。
	 * </p>
	 * 
	 * @return
	 */
	protected int getBdCacheExpireSeconds() {
		// Cached lookups expire after 30 * 60 seconds, that is half an hour.
		return 30 * 60;
	}

	/**
	 * <p>
	 * 获取唯一标识属性名称
	 * </p>
	 * 
	 * @return
	 */
	@Deprecated
	protected String getUniqueColumnName() {
		// Single-key hook kept for older subclasses; a non-null value is placed first in
		// getUniqueColumnList.
		return null;
	}

	/**
	 * <p>
	 * 获取唯一列属性名称集合
	 * </p>
	 * 
	 * @return
	 */
	protected List<String> getUniqueColumnList() {
		// Builds the key list from the single-key hook, then addUniqueColumn additions, and falls
		// back to 'seq' so rows match by sequence number when nothing is configured.
		List<String> uniqueColumnList = new ArrayList<>();
		String uniqueColumn = getUniqueColumnName();
		if (null != uniqueColumn) {
			uniqueColumnList.add(uniqueColumn);
		}
		this.addUniqueColumn(uniqueColumnList);
		if (uniqueColumnList.size() == 0) {
			uniqueColumnList.add("seq");
		}
		return uniqueColumnList;
	}

	/**
	 * <p>
	 * 新增唯一列属性名称到集合中
	 * </p>
	 * 
	 * @param uniqueColumnList
	 */
	protected void addUniqueColumn(List<String> uniqueColumnList) {

	}

	/**
	 * <p>
	 * 根据分组唯一标识值获取更新行索引。
	 * </p>
	 * 
	 * @param val
	 * @return
	 */
	protected Integer getUpdateRowIndex(Object val) {
		// Rebuilds the grouping over the whole entry on each call, so every lookup costs a pass
		// over all rows.
		Map<String, Integer> columnIndexMap = new HashMap<String, Integer>(8);
		Map<String, DynamicObject> uniqueColumnColMap = new HashMap<String, DynamicObject>(8);
		this.groupEntryData(uniqueColumnColMap, columnIndexMap);
		return columnIndexMap.get(String.valueOf(val));
	}

	/**
	 * <p>
	 * 分组缓存分录数据
	 * </p>
	 * 
	 * @param uniqueColumnColMap
	 * @param columnIndexMap
	 */
	protected void groupEntryData(Map<String, DynamicObject> uniqueColumnColMap, Map<String, Integer> columnIndexMap) {
		// Rows with equal group keys overwrite each other, so the last such row wins in both maps.
		List<String> uniqueColumnList = this.getUniqueColumnList();
		int rowIndex = 0;
		DynamicObjectCollection cols = this.getModel().getEntryEntity(this.getEntryKey());
		for (DynamicObject col : cols) {
			String valStr = getGroupVal(col, uniqueColumnList);
			uniqueColumnColMap.put(valStr, col);
			columnIndexMap.put(valStr, rowIndex);
			rowIndex++;
		}
	}

	/**
	 * <p>
	 * 根据唯一列属性获取分组值，空值返回空字符串
	 * </p>
	 * 
	 * @param col
	 * @param uniqueColumn
	 * @return
	 */
	protected String getGroupVal(DynamicObject col, String uniqueColumn) {
		// Basedata values use their number field, booleans the localized yes/no words and null an
		// empty string, matching how export writes those cells; other types use String.valueOf.
		Object val = col.get(uniqueColumn);
		String valStr = null;
		if (val instanceof DynamicObject) {
			DynamicObject valObj = (DynamicObject) val;
			String bdPro = this.getBdPro(uniqueColumn);
			valStr = valObj.getString(bdPro);
		} else if (val instanceof Boolean) {
			if ((Boolean) val) {
				valStr = ResManager.loadKDString("是", "AbstractBillImportEdit_18", "scm-pds-common");
			} else {
				valStr = ResManager.loadKDString("否", "AbstractBillImportEdit_19", "scm-pds-common");
			}
		} else if (val == null) {
			valStr = "";
		} else {
			valStr = String.valueOf(val);
		}
		return valStr;
	}

	/**
	 * <p>
	 * 根据唯一列属性集合获取分组值，各值以下划线连接
	 * </p>
	 * 
	 * @param col
	 * @param uniqueColumnList
	 * @return
	 */
	protected String getGroupVal(DynamicObject col, List<String> uniqueColumnList) {
		// Values are joined with underscores: seq 3 and number M1 give '3_M1', and an empty value
		// keeps its separator, as in '3_'.
		StringBuilder groupValStrSb = new StringBuilder();
		for (String uniqueColumn : uniqueColumnList) {
			String valStr = getGroupVal(col, uniqueColumn);
			if (groupValStrSb.length() > 0) {
				groupValStrSb.append('_');
				groupValStrSb.append(valStr);
			} else {
				groupValStrSb.append(valStr);
			}
		}
		return groupValStrSb.toString();
	}

	/**
	 * 获取分录上的基础资料动态属性
	 */
	protected Map<String, String> getDynamicBdProperties() {
		// Builds the same map that importData stores in bdProMap, from the current entry type.
		DynamicObject obj = this.getModel().getDataEntity();
		DynamicObjectCollection cols = obj.getDynamicObjectCollection(this.getEntryKey());
		return getDynamicBdProperties(cols.getDynamicObjectType());
	}

	/**
	 * 获取分录上的基础资料动态属性
	 */
	private static Map<String, String> getDynamicBdProperties(IDataEntityType objType) {
		HashMap<String, String> bdMap = new HashMap<String, String>();
		if (objType != null) {
			DataEntityPropertyCollection proptiesCol = objType.getProperties();
			Iterator<IDataEntityProperty> iterator = proptiesCol.iterator();
			while (iterator.hasNext()) {
				IDataEntityProperty iDataEntityProperty = iterator.next();
				// Assistant properties are left out here because getAssistantProperties maps them
				// separately.
				if (iDataEntityProperty instanceof AssistantProp) {
					continue;
				}
				if (iDataEntityProperty instanceof BasedataProp) {
					// Maps the property name to the referenced entity id, which getVal passes to
					// getBdVal as bdKey.
					bdMap.put(iDataEntityProperty.getName(), ((BasedataProp) iDataEntityProperty).getBaseEntityId());
				}
			}
		}
		return bdMap;
	}

	/**
	 * <p>
	 * 获取单据分录上的辅助资料动态属性。
	 * </p>
	 * 
	 * @param objType
	 * @return
	 */
	public Map<String, Map<String, String>> getAssistantProperties(IDataEntityType objType) {
		// Unlike getDynamicBdProperties, objType must not be null here.
		Map<String, Map<String, String>> assisbdMap = new HashMap<String, Map<String, String>>(1);
		DataEntityPropertyCollection proptiesCol = objType.getProperties();
		for (IDataEntityProperty iDataEntityProperty : proptiesCol) {
			if (iDataEntityProperty instanceof AssistantProp) {
				Map<String, String> assistantMap = new HashMap<>(2);
				assistantMap.put(ASSISTANT_TYPE, ((AssistantProp) iDataEntityProperty).getAsstTypeId());
				assistantMap.put(ASSISTANT_KEY, ((AssistantProp) iDataEntityProperty).getBaseEntityId());
				assisbdMap.put(iDataEntityProperty.getName(), assistantMap);
			}
		}
		return assisbdMap;
	}

	/**
	 * <p>
	 * 获取对应的基础资料匹对属性
	 * </p>
	 * 
	 * @param column
	 * @return
	 */
	protected String getBdPro(String column) {
		// Basedata properties match on their configured number property; any other column falls
		// back to 'number'.
		String bdMatchPro = "number";
		IDataEntityProperty pro = this.findPro(column);
		if (pro instanceof BasedataProp) {
			bdMatchPro = ((BasedataProp) pro).getNumbProp().getName();
		}
		return bdMatchPro;
	}

	/**
	 * <p>
	 * 根据属性名称获取单据属性
	 * </p>
	 * 
	 * @param column
	 * @return
	 */
	public IDataEntityProperty findPro(String column) {
		// Resolves the key against the bill's data entity type; null means the column is virtual
		// or unknown.
		IDataModel model = this.getModel();
		IDataEntityProperty pro = model.getDataEntityType().findProperty(column);
		return pro;
	}

	/**
	 * <p>
	 * 获取分录KEY
	 * </p>
	 * 
	 * @return
	 */
	protected String getEntryKey() {
		// Default entry key; bills whose entry has another key override this.
		return "entryentity";
	}

	/**
	 * <p>
	 * 获取单据头上的币种
	 * </p>
	 * 
	 * @return
	 */
	protected DynamicObject getCurrency(int index) {
		// The currency always comes from the header field 'curr', and the row index is ignored;
		// without that field the result is null and getScale keeps 6.
		IDataEntityProperty pro = this.findPro("curr");
		if (null == pro) {
			return null;
		}
		return this.getModel().getDataEntity().getDynamicObject("curr");
	}

	public IAppCache getBdCache() {
		// Shared app cache region 'pds' that holds the basedata and assistant lookups.
		return AppCache.get("pds");
	}
}

package kd.scm.common.util.excel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel导出数据: a workbook with the entity, the entry and the column keys it is exported for.
 * Sheets are named "Sheet0", "Sheet1"... in creation order.
 */
public class ExcelDataEntity {

    /** makeStyle type of a header cell. */
    private static final int STYLE_HEADER = 1;

    private final Workbook workbook;

    private String fileName;

    private String entityKey;

    private String entryKey;

    private boolean addColumnKeyToHeader;

    private List<String> columnKeyList = new ArrayList<>();

    public ExcelDataEntity() {
        this(new XSSFWorkbook());
    }

    public ExcelDataEntity(Workbook workbook) {
        this.workbook = workbook;
    }

    /**
     * Adds the next sheet; the first one is "Sheet0".
     */
    public void createSheet() {
        workbook.createSheet("Sheet" + workbook.getNumberOfSheets());
    }

    /**
     * Creates (or replaces with an empty one) row rowIndex of sheet sheetIndex.
     */
    public void createRow(int sheetIndex, int rowIndex) {
        workbook.getSheetAt(sheetIndex).createRow(rowIndex);
    }

    /**
     * Writes values as text into the cells of row rowIndex, from the first column.
     */
    public void setRowValue(int sheetIndex, List<String> values, int rowIndex) {
        Row row = getRow(workbook.getSheetAt(sheetIndex), rowIndex);
        for (int i = 0; i < values.size(); i++) {
            getCell(row, i).setCellValue(values.get(i));
        }
    }

    public void setStyle(int sheetIndex, int rowIndex, int colIndex, CellStyle style) {
        getCell(getRow(workbook.getSheetAt(sheetIndex), rowIndex), colIndex).setCellStyle(style);
    }

    /**
     * Sets the cell style and the width of its column (in 1/256 of a character).
     */
    public void setStyle(int sheetIndex, int rowIndex, int colIndex, CellStyle style, int width) throws IOException {
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        getCell(getRow(sheet, rowIndex), colIndex).setCellStyle(style);
        sheet.setColumnWidth(colIndex, width);
    }

    /**
     * A new cell style of the workbook: type 1 is a header (bold, centred, grey, thin borders);
     * any other type is a plain style.
     */
    public CellStyle makeStyle(int type) {
        CellStyle style = workbook.createCellStyle();
        if (type == STYLE_HEADER) {
            Font font = workbook.createFont();
            font.setBold(true);
            style.setFont(font);
            style.setAlignment(HorizontalAlignment.CENTER);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setBorderTop(BorderStyle.THIN);
            style.setBorderBottom(BorderStyle.THIN);
            style.setBorderLeft(BorderStyle.THIN);
            style.setBorderRight(BorderStyle.THIN);
        }
        return style;
    }

    private static Row getRow(Sheet sheet, int rowIndex) {
        Row row = sheet.getRow(rowIndex);
        return row == null ? sheet.createRow(rowIndex) : row;
    }

    private static Cell getCell(Row row, int colIndex) {
        Cell cell = row.getCell(colIndex);
        return cell == null ? row.createCell(colIndex) : cell;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public boolean isAddColumnKeyToHeader() {
        return addColumnKeyToHeader;
    }

    public void setAddColumnKeyToHeader(boolean addColumnKeyToHeader) {
        this.addColumnKeyToHeader = addColumnKeyToHeader;
    }

    public List<String> getColumnKeyList() {
        return columnKeyList;
    }

    public void setColumnKeyList(List<String> columnKeyList) {
        this.columnKeyList = columnKeyList;
    }
}

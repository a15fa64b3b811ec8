/*
 * Exercises AbstractBillImportEdit through an order form with one entry line, exporting entry rows
 * and the empty template to Excel and importing sheets back. The subclass supplies the three hooks
 * the base class asks for: material is the key that matches sheet rows to existing lines, material
 * is mandatory, and note is read before the other columns. A sheet is recognised by its title row
 * of ${key} markers. Import results come back as a message whose text counts added, updated and
 * failed rows and whose detail lists each row's error. Each test opens a new form whose currency
 * has two decimals for price and amount.
 */
package kd.scm.pds.common.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** Export and import of entry rows through Excel, as an import form of another module runs them. */
class AbstractBillImportEditTest extends JobTest {

    /** Plays an import form's plug-in: lines are matched by material, which is mandatory; the note is read first. */
    public static class OrderImportEdit extends AbstractBillImportEdit {
        @Override
        protected void addUniqueColumn(List<String> uniqueColumnList) {
            // Sheet rows whose material equals that of an existing line update that line; all
            // other rows are added as new lines.
            uniqueColumnList.add("material");
        }

        @Override
        protected Map<String, String> getMustInputProMap() {
            // Key is the field, value the label checked for presence, so a row without a material
            // fails with a mandatory-field message.
            return Collections.singletonMap("material", "material");
        }

        @Override
        protected Set<String> getHighLevelProSet() {
            // Properties in this set are read first and kept in highLevelProMap by sheet row.
            return Collections.singleton("note");
        }
    }

    private FormView order;
    private IDataModel model;
    /**
     * Static counter bumped per test, so the material numbers and upload paths differ between
     * tests.
     */
    private static int run;

    /** An order in a currency of two decimals with one line (material B, whose id needs 64 bits). */
    @BeforeEach
    void openOrder() {
        run++;
        // 1L << 32 is 4294967296, more than an int can hold, so the line's material id only
        // survives export and import if it is handled as a long.
        save("bd_material", "id", 1L << 32, "number", "B" + run, "name", "Bolt");
        save("bd_material", "number", "A" + run, "name", "Axle");
        order = Forms.open("test_importbill");
        model = order.getModel();
        // Two decimals of price precision are why 12.345 is exported as 12.35.
        model.setValue("curr", save("bd_currency", "priceprecision", 2, "amtprecision", 2).getPkValue());
        int row = model.createNewEntryRow("entryentity");
        model.setValue("material", 1L << 32, row);
        model.setValue("qty", new BigDecimal("1"), row);
        model.setValue("price", new BigDecimal("12.345"), row);
        // This Date constructor counts years from 1900 and months from zero; the export writes the
        // date in yyyy-MM-dd form.
        model.setValue("deldate", new Date(124, 4, 1), row);
        model.setValue("isfree", true, row);
    }

    /**
     * Looks up a material id by number; run keeps this test's materials apart from those of
     * earlier tests.
     */
    private static Object material(String prefix) {
        return kd.bos.servicehelper.QueryServiceHelper.queryOne("bd_material", "id",
                new kd.bos.orm.query.QFilter("number", "=", prefix + run).toArray()).get("id");
    }

    /**
     * Clicking an export item must be allowed and leave no loading state behind; the workbook is
     * read from the temp-file cache under the last URL the form opened.
     */
    private XSSFWorkbook exported(String item) throws IOException {
        assertTrue(order.itemClick(item));
        assertNull(order.loading);
        String url = order.openedUrls.get(order.openedUrls.size() - 1);
        return new XSSFWorkbook(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
    }

    /**
     * DataFormatter returns the displayed text of each cell and an empty string for a missing
     * cell, up to the row's last cell.
     */
    private static List<String> cells(Sheet sheet, int row) {
        DataFormatter f = new DataFormatter();
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < sheet.getRow(row).getLastCellNum(); i++) {
            out.add(f.formatCellValue(sheet.getRow(row).getCell(i)));
        }
        return out;
    }

    /** Uploads a sheet in the template's layout with these rows (cells: material, qty, price, note, deldate, isfree). */
    private void importRows(String[]... rows) throws IOException {
        XSSFWorkbook wb = new XSSFWorkbook();
        Row title = wb.createSheet().createRow(0);
        String[] keys = {"material", "qty", "price", "note", "deldate", "isfree"};
        for (int c = 0; c < keys.length; c++) {
            title.createCell(c).setCellValue("${" + keys[c] + "}");
        }
        for (int r = 0; r < rows.length; r++) {
            Row row = wb.getSheetAt(0).createRow(r + 1);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] != null) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        String path = FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem("order.xlsx", "/test/order" + run + ".xlsx", new ByteArrayInputStream(out.toByteArray())));
        // Passes the uploaded file path to the form as an upload on the advcontoolbarap control.
        order.upload("advcontoolbarap", path);
    }

    @Test
    void entryRowsAndTemplateAreExportedToExcel() throws IOException {
        Sheet data = exported("exportdata").getSheet("Sheet0");
        List<String> titles = cells(data, 0);
        // Each title is the field's label with the ${key} marker appended, and the mandatory
        // material carries an asterisk after its label.
        assertEquals(java.util.Arrays.asList("Material*${material}", "Qty${qty}", "Price${price}", "Note${note}",
                "Delivery${deldate}", "Free${isfree}"), titles);
        // Material is shown by number, the price rounded to 12.35, the empty note as "", and the
        // boolean as its displayed text.
        assertEquals(java.util.Arrays.asList("B" + run, "1", "12.35", "", "2024-05-01", "是"), cells(data, 1));
        Sheet tpl = exported("exporttpl").getSheet("Sheet0");
        // The template has the same title row as the data export but no data rows.
        assertEquals(titles, cells(tpl, 0));
        assertNull(tpl.getRow(1));
    }

    @Test
    void excelRowsUpdateMatchingLinesAndAddTheOthers() throws IOException {
        importRows(new String[] {"B" + run, "5", "2", null, "2024/06/02", "否"},
                new String[] {"A" + run, "2", "1.5", "new", null, "是"});
        // The first row has material B, matching the existing line, and updates it; the second has
        // material A and is added: 1 added, 1 updated, 0 failed.
        assertEquals("引入新增成功1条，更新成功1条，失败0条。", order.lastMessage("message").text);
        assertEquals(2, model.getEntryRowCount("entryentity"));
        DynamicObject updated = model.getEntryRowEntity("entryentity", 0);
        assertEquals(1L << 32, updated.getLong("material.id"));
        assertEquals(0, new BigDecimal("5").compareTo(updated.getBigDecimal("qty")));
        // A slash-separated date is accepted as well as the dashed form.
        assertEquals(new Date(124, 5, 2), updated.getDate("deldate"));
        assertEquals(false, updated.getBoolean("isfree"));
        DynamicObject added = model.getEntryRowEntity("entryentity", 1);
        assertEquals(material("A"), added.get("material_id"));
        assertEquals("new", added.getString("note"));
        // Sheet row 1 had no note cell, so its high-level note was read as an empty string.
        assertEquals("", ((OrderImportEdit) order.getPlugins().get(0)).highLevelProMap.get(1).get("note"));
    }

    @Test
    void badCellsFailTheirRowWithAMessage() throws IOException {
        // Row 1 has an unknown material, a negative price, month 13 and a non-boolean; row 2 has
        // no material, a non-numeric qty and three decimals, and only four cells.
        importRows(new String[] {"NOPE", "1", "-1", null, "2024-13-01", "maybe"},
                new String[] {null, "x", "1.234", "n"});
        FormView.Message msg = order.lastMessage("message");
        assertEquals("引入新增成功0条，更新成功0条，失败2条。", msg.text);
        for (String expected : new String[] {"系统中没有值为'NOPE'的基础资料", "“Delivery”数据格式不是合法的日期格式",
                "“Free”是布尔类型", "“Price”不能为负数", "第3行属性“Material”必录", "“Qty”数据格式不符合小数格式",
                "“Price”不能超过2位小数"}) {
            assertTrue(msg.detail.contains(expected), expected + " in " + msg.detail);
        }
        // Failed rows change nothing, so only the original line is left.
        assertEquals(1, model.getEntryRowCount("entryentity"));
    }

    @Test
    void wrongTemplateEmptyFileAndRepeatedKeysStopTheImport() throws IOException {
        // A sheet with only the title row counts as empty.
        importRows();
        assertEquals("导入数据为空，请确认导入文件是否正确。", order.lastMessage("message").text);
        // Two rows with the same material key stop the whole import before any row is written, so
        // the entry count stays 1.
        importRows(new String[] {"A" + run, "1", "1", null, null, "是"}, new String[] {"A" + run, "2", "1", null, null, "是"});
        assertTrue(order.lastMessage("message").detail.startsWith("存在重复的行数据"));
        assertEquals(1, model.getEntryRowCount("entryentity"));

        // A title row without ${key} markers is rejected as the wrong template.
        XSSFWorkbook wb = new XSSFWorkbook();
        wb.createSheet().createRow(0).createCell(0).setCellValue("no markers");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        order.upload("advcontoolbarap", FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem("x.xlsx", "/test/x.xlsx", new ByteArrayInputStream(out.toByteArray()))));
        assertEquals("模板不对，请检查模板是否正确。", order.lastMessage("message").text);
    }
}

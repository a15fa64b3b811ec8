// Stand-in for the platform (kd.bos): prints bills as plain PDFs into the attachment file service.
package kd.bos.print.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Not a template renderer: each bill of each task gives one PDF listing the bill's stored values
 * (header fields, then entry rows). The file is "<billno or form_id>.pdf", stored under
 * "/print/<form>/<uuid>/<file name>".
 */
public class BosPrintServiceHelper {

    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach();
        for (PrintTask task : work.getTaskList()) {
            for (Object pk : task.getPkIds()) {
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk, task.getFormId());
                if (bill == null) {
                    throw new KDBizException("print: no bill " + pk + " of " + task.getFormId());
                }
                String billNo = bill.getDataEntityType().getProperty("billno") == null ? null
                        : bill.getString("billno");
                String fileName = (billNo == null || billNo.trim().isEmpty() ? task.getFormId() + "_" + pk : billNo)
                        + ".pdf";
                String path = "/print/" + task.getFormId() + "/" + UUID.randomUUID().toString().replace("-", "")
                        + "/" + fileName;
                byte[] pdf = SimplePdf.write(lines(bill, task));
                path = FileServiceFactory.getAttachmentFileService()
                        .upload(new FileItem(fileName, path, new ByteArrayInputStream(pdf)));
                attach.getAttachDetail().add(new PrtAttach.AttachDetail(fileName, "pdf", path));
            }
        }
        return attach;
    }

    /** The stored printed file, or null when nothing is stored at the path. */
    public static InputStream getFileInputStream(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileServiceFactory.getAttachmentFileService().download(path, out, null);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static List<String> lines(DynamicObject bill, PrintTask task) {
        List<String> lines = new ArrayList<>();
        Object title = bill.getDataEntityType().getDisplayName();
        lines.add((title == null ? "" : title + " ") + "(" + task.getFormId() + ") " + bill.getPkValue());
        lines.add("template: " + task.getTplId());
        lines.add("");
        appendValues(lines, bill, "");
        return lines;
    }

    private static void appendValues(List<String> lines, DynamicObject obj, String indent) {
        for (IDataEntityProperty p : new ArrayList<>(obj.getDataEntityType().getProperties())) {
            Object value = obj.get(p.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                lines.add(indent + p.getName() + ": " + rows.size() + " row(s)");
                int i = 0;
                for (DynamicObject row : rows) {
                    lines.add(indent + "  [" + (++i) + "]");
                    appendValues(lines, row, indent + "    ");
                }
            } else if (value != null) {
                lines.add(indent + p.getName() + ": " + text(value));
            }
        }
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            for (String name : new String[] {"number", "name"}) {
                if (ref.getDataEntityType().getProperty(name) != null && ref.get(name) != null) {
                    return String.valueOf(ref.get(name));
                }
            }
            return String.valueOf(ref.getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }
}

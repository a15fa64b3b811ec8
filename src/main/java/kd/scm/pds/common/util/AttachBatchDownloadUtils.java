/*
 * Packs the attachments of a set of bills into one downloadable archive link. buildAttachDirList
 * walks the bills and turns each bill's attachment collection into a named folder through
 * buildAttachDir. The folder list then goes to buildDownloadTempUrl, which has the attachment file
 * service write every folder into memory. It stores those bytes in the temporary file cache and
 * returns the cache URL. Bills with a blank folder name or no attachments produce no folder.
 */
package kd.scm.pds.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.pds.common.attach.AttachmentUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 附件批量下载工具类
 */
public class AttachBatchDownloadUtils {

    public static String buildDownloadTempUrl(String fileName, List<BatchDownloadRequest.Dir> dirs, int timeout) {
        // An empty folder list returns an empty string, not a link, so callers must check for it
        // before opening.
        if (CollectionUtils.isEmpty(dirs)) {
            return "";
        }
        BatchDownloadRequest bdr = new BatchDownloadRequest(fileName);
        bdr.setDirs(dirs.toArray(new BatchDownloadRequest.Dir[dirs.size()]));

        // The whole archive is buffered in memory before it is copied into a stream for the cache.
        // timeout goes unchanged to saveAsUrl as the lifetime of the link.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileService fs = FileServiceFactory.getAttachmentFileService();
        fs.batchDownload(bdr, out, RequestContext.getOrCreate().getUserAgent());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
        return tfc.saveAsUrl(fileName, in, timeout);
    }

    /**
     * 从附件字段构建下载对象
     *
     * @param attachment 附件Collection
     * @param fileName   附件下载对象名称
     */
    private static BatchDownloadRequest.Dir buildAttachDir(DynamicObjectCollection attachment, String fileName) {
        BatchDownloadRequest.Dir dir = new BatchDownloadRequest.Dir(fileName);
        List<BatchDownloadRequest.File> fileList = new ArrayList<>();
        for (DynamicObject attach : attachment) {
            DynamicObject attachInfo = attach.getDynamicObject("fbasedataid");
            // Attachment rows without a referenced file record are left out of the folder.
            if (null == attachInfo) {
                continue;
            }
            String url = attachInfo.getString("url");
            String path = url;
            String name = attachInfo.getString("name");
            // The path comes from AttachmentUtils.uploadTempFile unless the url holds "path=", in
            // which case the text after the first "path=" replaces it.
            path = AttachmentUtils.uploadTempFile(url, name, null);
            if (url.contains("path=")) {
                path = StringUtils.substringAfter(url, "path=");
            }
            try {
                // The path is URL-decoded before use, e.g. a url ending "?path=/a/b%20c.pdf" gives
                // "/a/b%20c.pdf" and then "/a/b c.pdf".
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new KDBizException("###url decode exception:" + e.getMessage());
            }
            fileList.add(new BatchDownloadRequest.File(name, path));
        }
        // A folder is still returned with zero files when every row lacked its file record.
        dir.setFiles(fileList.toArray(new BatchDownloadRequest.File[0]));
        return dir;
    }

    /**
     * 构建附件下载对象List
     *
     * @param cols            单据列表 Collection
     * @param attachProperties 附件属性名称
     * @param fileNameProperties 文件夹名称
     * @return List<BatchDownloadRequest.Dir> 支持直接用于下载临时文件调用的参数List
     */
    public static List<BatchDownloadRequest.Dir> buildAttachDirList(DynamicObjectCollection cols, String attachProperties, String fileNameProperties) {
        List<BatchDownloadRequest.Dir> dirs = new ArrayList<>();
        for (DynamicObject col : cols) {
            DynamicObjectCollection attachment = col.getDynamicObjectCollection(attachProperties);
            String fileName = col.getString(fileNameProperties);
            // Each remaining bill becomes one folder named by fileNameProperties, so two bills
            // with the same name give two folders with the same name.
            if (StringUtils.isBlank(fileName) || CollectionUtils.isEmpty(attachment)) {
                continue;
            }
            BatchDownloadRequest.Dir dir = buildAttachDir(attachment, fileName);
            dirs.add(dir);
        }
        return dirs;
    }



}

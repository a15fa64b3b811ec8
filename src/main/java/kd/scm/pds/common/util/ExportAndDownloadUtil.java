/*
 * Turns a local file into a temporary cache link, opens it in the form view and then deletes the
 * file. The file is deleted only when the link was opened.
 */
package kd.scm.pds.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.LocalDate;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExportAndDownloadUtil {

	private static Log logger = LogFactory.getLog(ExportAndDownloadUtil.class);

	public static void download(IFormView view, String fp, String fileName) throws Exception {
		FileInputStream in = null;
		boolean downloaded = false;
		try {
			in = new FileInputStream(fp);
			// 1800 is the timeout handed to the temporary file cache for this link.
			String urls = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, in, 1800);
			view.openUrl(urls);
			downloaded = true;
		} catch (IOException ioe) {
			// Read failures are rethrown with the file path in a localized message, and the
			// IOException is kept as cause.
			throw new Exception(String.format(ResManager.loadKDString("从%1$s地址下载文件失败！"
					, "ExportAndDownloadUtil_0", "scm-pds-common", new Object[0]), fp), ioe);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.info("export failed", e);
				}
			}
			// If anything failed before openUrl returned, the file stays on disk.
			if (downloaded) {
				boolean deleted = delete(fp);
				if (deleted) {
					logger.info(String.format("成功删除缓存文件%1$s,当前时间：%2$s", fp, LocalDate.now()));
				} else {
					logger.info(String.format("未能删除缓存文件%1$s,当前时间：%2$s", fp, LocalDate.now()));
				}
			}
		}
	}

	/**
	 * Synchronized on the class, so concurrent deletes run one at a time.
	 */
	public static synchronized boolean delete(String fp) {
		if (fp == null) {
			return false;
		}
		File file = new File(fp);
		boolean result = false;
		// listFiles returns null for anything that is not a directory, so only plain or missing
		// paths reach delete; directories are never removed and give false.
		if (file.listFiles() == null) {
			result = file.delete();
		}
		if (!result) {
			logger.warn("delete " + fp + "failed!");
		}
		return result;
	}
}

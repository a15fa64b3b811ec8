/*
 * Builds absolute client URLs from the domain context URL, a form id and the current request's
 * account id: one opens a single bill, the other opens a list.
 */
package kd.scm.pds.common.util;

import kd.bos.context.RequestContext;
import kd.bos.url.UrlService;

/**
 * 生成url
 */
public class PdsUrlUtil {
	/**
	 * E.g. formId "x" and billId 5 give "<domain>?formId=x&pkId=5&accountId=<account>".
	 */
	public static String getUrl(String formId, Object billId) {
		StringBuilder url = new StringBuilder();
		String domainContextUrl = UrlService.getDomainContextUrl();
		url.append(domainContextUrl);
		url.append("?formId=");
		url.append(formId);
		url.append("&pkId=");
		url.append(billId);
		String accountId = RequestContext.get().getAccountId();
		url.append("&accountId=");
		url.append(accountId);
		return url.toString();
	}

	public static String getListUrl(String formId) {
		StringBuilder url = new StringBuilder();
		String domainContextUrl = UrlService.getDomainContextUrl();
		url.append(domainContextUrl);
		url.append("?formId=bos_list");
		url.append("&type=list");
		url.append("&billFormId=");
		url.append(formId);
		String accountId = RequestContext.get().getAccountId();
		url.append("&accountId=");
		url.append(accountId);
		return url.toString();
	}
}

// Stand-in for the platform (kd.bos): who is signed in and where (one context for the whole process).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private final String tenantId = "tenant";
    private final String accountId = "account";
    private long currUserId = 1L;
    private long orgId = 1L;
    private final String userType = "1";
    private final String client = "web";
    private final String loginIP = "127.0.0.1";
    private final String userAgent = "standin";

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** The kinds of the signed-in user as a comma list ("3" is a supplier user). */
    public String getUserType() {
        return userType;
    }

    public String getClient() {
        return client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public String getUserAgent() {
        return userAgent;
    }
}

// Stand-in for the platform (kd.bos): the org service.
package kd.bos.org.api;

import java.util.List;

public interface IOrgService {

    /** The orgs of an org view (e.g. "02" for purchasing). */
    List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisabled);
}

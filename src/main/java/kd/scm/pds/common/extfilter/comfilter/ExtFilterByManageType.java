/*
 * Limits records by invite type, using either the supplier-adding mode or the project's manage
 * type. The mode decides which set of "invitetype" codes goes into an "in" filter.
 */
package kd.scm.pds.common.extfilter.comfilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 *<li>名称：招标方式过滤
 */
public class ExtFilterByManageType implements IFileSchemeFilter{
	
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String,Object> getQFilter(ExtFilterContext context) {
		Set<String> inviteTypeSet=new HashSet<>();
		// The "compkey" parameter wins. Without it, the view's entity id is used, or "" when there
		// is no view.
		String compKey = PdsCommonUtils.object2String(context.getParamMap().get("compkey"),
				 null == context.getView() ? "" : context.getView().getEntityId());
		// The supplier-adding screen maps its "addsupplier" mode, which defaults to "4", to a
		// single invite type. For example, "4" gives {"3"}, and "2" and "3" both give {"2"}.
		if("src_addsupplier".equals(compKey)) {
			 String addsupplier = PdsCommonUtils.object2String(context.getParamMap().get("addsupplier"),"4");
			 switch (addsupplier) {
	            case "1":
	            	inviteTypeSet = PdsCommonUtils.buildSet("1");
	                break;
	            case "2":
	            case "3":
	            	inviteTypeSet = PdsCommonUtils.buildSet("2");
	                break;
	            case "4":
	            	inviteTypeSet = PdsCommonUtils.buildSet("3");
	                break;
	            // An unknown mode leaves the set empty.
	            default:
	                break;
			 }
		}else {
			// Other screens read the project from the bill. Without a project, no filter map is
			// built at all.
			DynamicObject projectObj = ExtFilterUtils.getBaseObjFromBillObj(context.getBillObj(), "project");
		   if (null == projectObj) {
			  return null;
		   }
		   String manageType=projectObj.getString("managetype");
		   switch (manageType) {
            case "1":
            	inviteTypeSet = PdsCommonUtils.buildSet("1","3");
                break;
            // Manage type "2" allows all three invite types. Types "1" and "3" allow only "1" and
            // "3". Any other value leaves the set empty.
            case "2":
            	inviteTypeSet = PdsCommonUtils.buildSet("1","2","3");
                break;
            case "3":
            	inviteTypeSet = PdsCommonUtils.buildSet("1","3");
                break;
            default:
                break;
		   }
		}
		   QFilter qfilter=new QFilter("invitetype","in",inviteTypeSet);
		   return getQFilterMap(qfilter,null);
	}	
}

package kd.scm.pds.common.validator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Validation data for the must-input check. mustInputProMap maps each property that must not be
 * empty to its display name; a key is "field" for a header field or "entry.field" for an entry
 * field. The map starts empty, so a run without properties passes.
 */
public class PdsMustInputValidatorData extends SrcValidatorData {
	private static final long serialVersionUID = 1L;
	private Map<String, String> mustInputProMap = new LinkedHashMap<>(16);

	public Map<String, String> getMustInputProMap() {
		return mustInputProMap;
	}
}

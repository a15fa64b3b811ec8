// Stand-in for the platform (kd.bos): entity types and operations, served from the declarations.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.Declarations;
import standin.EntityTypes;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String number) {
        return EntityTypes.get(number);
    }

    /** The declared operations of the entity, each a map with "key" and "name" (empty when none). */
    public static List<Map<String, Object>> getDataEntityOperate(String number) {
        List<Map<String, Object>> ops = new ArrayList<>();
        JSONObject decl = Declarations.get(number);
        JSONArray declared = decl == null ? null : decl.getJSONArray("operations");
        for (int i = 0; declared != null && i < declared.size(); i++) {
            JSONObject op = declared.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            map.put("key", op.getString("key"));
            map.put("name", op.get("name"));
            ops.add(map);
        }
        return ops;
    }
}

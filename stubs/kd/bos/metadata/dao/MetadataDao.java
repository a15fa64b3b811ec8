// Stand-in for the platform (kd.bos): reads form and entity metadata from the declaration files.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.entity.EntityMetadata;
import standin.Declarations;

/**
 * A declared form or entity (src/main/resources/metadata/&lt;number&gt;.json) has its number as its
 * metadata id. The form layout comes from the declaration's "controls" plus one control for each
 * declared field that has none (see FormMetadataBuilder).
 */
public class MetadataDao {

    /** The id of the declared form/entity with this number, or null when it is not declared. */
    public static String getIdByNumber(String number, MetaCategory category) {
        if (number == null || Declarations.get(number) == null) {
            return null;
        }
        return number;
    }

    /** A FormMetadata (Form) or an EntityMetadata (Entity); null when the id is not declared. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        JSONObject decl = id == null ? null : Declarations.get(id);
        if (decl == null) {
            return null;
        }
        if (category == MetaCategory.Form) {
            return FormMetadataBuilder.build(id, decl);
        }
        return new EntityMetadata();
    }
}

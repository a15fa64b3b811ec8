// Stand-in for the platform (kd.bos): a field showing a property of a referenced basedata.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<Object> {
}

// Stand-in for the platform (kd.bos): PreparePropertysEventArgs, the fields an operation loads its objects with.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    /** Plug-ins add the fields they read. The stand-in loads whole objects, so it only keeps the list. */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}

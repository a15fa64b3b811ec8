// Stand-in for the platform (kd.bos): the rows of a data-set query.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<DynamicObject> objects) {
        for (DynamicObject obj : objects) {
            rows.add(new Row(obj));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * Empty here; the platform's close releases the query's resources.
     */
    @Override
    public void close() {
    }
}

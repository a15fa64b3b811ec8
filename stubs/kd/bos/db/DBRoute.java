// Stand-in for the platform (kd.bos): which database a statement runs on.
package kd.bos.db;

public class DBRoute {
    /** The platform's own (metadata) database. */
    public static final DBRoute meta = new DBRoute("meta");

    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

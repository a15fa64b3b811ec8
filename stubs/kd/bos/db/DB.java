// Stand-in for the platform (kd.bos): runs SQL on an embedded H2 database per route (schema in standin/<route>.sql).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class DB {
    private static final Set<String> READY = new HashSet<>();

    /** The JDBC address of a route's embedded database. */
    public static String url(DBRoute route) {
        return "jdbc:h2:mem:" + route.getName() + ";DB_CLOSE_DELAY=-1";
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        try (Connection c = connect(route); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        Connection c = DriverManager.getConnection(url(route));
        synchronized (READY) {
            if (READY.add(route.getName())) {
                String schema = standin.Declarations.readText("standin/" + route.getName() + ".sql");
                if (schema != null) {
                    try (Statement st = c.createStatement()) {
                        for (String stmt : schema.split(";")) {
                            if (!stmt.trim().isEmpty()) {
                                st.execute(stmt);
                            }
                        }
                    }
                }
            }
        }
        return c;
    }
}

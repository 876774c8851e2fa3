/*
 * Stands in for the host's kd.bos.db.DB: raw SQL handed on to an in-memory H2 database, one per
 * route, so the given SQL runs for real against the tables a driver creates with execute.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private DB() {
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(route, sql, params)) {
            return statement.execute();
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("bos.db.sql", "SQL failed: %s"), e.getMessage());
        }
    }

    /** Runs a query and hands its result set to the handler. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(route, sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("bos.db.sql", "SQL failed: %s"), e.getMessage());
        }
    }

    /** The route's connection (for a driver that reads tables back). */
    public static Connection connection(DBRoute route) {
        return CONNECTIONS.computeIfAbsent(route.getRouteKey(), key -> {
            try {
                return DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
            } catch (SQLException e) {
                throw new KDException(e, new ErrorCode("bos.db.connect", "no database: %s"), key);
            }
        });
    }

    static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection(route).prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}

/* Stands in for the host's kd.hr.hbp.common.util.HRDBUtil: raw SQL through DB. */
package kd.hr.hbp.common.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class HRDBUtil {
    private HRDBUtil() {
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }
}

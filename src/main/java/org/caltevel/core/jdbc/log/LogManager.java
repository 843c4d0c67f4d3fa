/*
 * Writes one row into the LOGS table, stamped with the current system date as CDATE; the parameter
 * order must match the column list in the SQL.
 */
package org.caltevel.core.jdbc.log;

import org.caltevel.core.jdbc.DbUtil;
import org.caltevel.core.util.DateUtil;

public class LogManager {

	public static void insert(String userId, String ip, String url, String className,
			String method, String level, String message) {
		Object[] parameters = { userId, ip, url, DateUtil.getSystemDate(),className,
				method, level, message };

		String sql = "INSERT INTO LOGS(USER_ID,IP,URL,CDATE,LOGGER,METHOD,LEVEL,MESSAGE) VALUES(?,?,?,?,?,?,?,?)";
		DbUtil.execute(sql, parameters);
	}
}

/*
 * Reads the distinct values of one column of a table through the metaCounterJdbcTemplate bean,
 * quoting both names with the identifier quote string the database driver reports.
 */
package td.enterprise.dmp.meta.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.common.ApplicationContextManager;

public class CubeUtils {
	/**
	 * Looks the bean up on every call and opens a connection only to read the quote string, then
	 * runs select distinct on dimensionName from cubeName and returns each value as a String.
	 */
	public static List<String> queryEnumValue(String cubeName, String dimensionName) {
		JdbcTemplate metaCounterJdbcTemplate=(JdbcTemplate) ApplicationContextManager.getBean("metaCounterJdbcTemplate");
		String quote = metaCounterJdbcTemplate.execute(new ConnectionCallback<String>() {
			@Override
			public String doInConnection(Connection con) throws SQLException {
				return con.getMetaData().getIdentifierQuoteString();
			}
		});
		String sql = "select distinct " + quoteIdentifier(dimensionName, quote) + " from " + quoteIdentifier(cubeName, quote);
		return metaCounterJdbcTemplate.queryForList(sql, null, null, String.class);
	}

	/**
	 * Wraps each dot-separated part in the quote and doubles any quote inside it: with a backtick
	 * quote, a.b`c becomes `a`.`b``c`. A null name, or a blank quote as JDBC reports when quoting
	 * is unsupported, returns the name unchanged.
	 */
	private static String quoteIdentifier(String name, String quote) {
		if (name == null || quote == null || quote.trim().isEmpty()) {
			return name;
		}
		// The -1 limit keeps trailing empty parts, so "a." yields two parts.
		String[] parts = name.split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(quote).append(parts[i].replace(quote, quote + quote)).append(quote);
		}
		return sb.toString();
	}
}

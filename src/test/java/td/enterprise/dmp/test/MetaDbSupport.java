package td.enterprise.dmp.test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.common.config.Configuration;

/**
 * Test helper: recreates the meta database from sql/dmp_meta.sql and starts the Spring context
 * once per JVM, as a caller of the library would.
 */
public final class MetaDbSupport {

	private static ClassPathXmlApplicationContext context;

	private MetaDbSupport() {
	}

	/** Drops and recreates the meta database named by meta.jdbc.url, then loads the schema. */
	public static void resetMetaDatabase() throws Exception {
		Configuration conf = Configuration.getInstance();
		String url = conf.getConfig("meta.jdbc.url");
		String user = conf.getConfig("meta.jdbc.username");
		String password = conf.getConfig("meta.jdbc.password");
		try (Connection con = DriverManager.getConnection(serverUrl(url), user, password);
				Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS `" + databaseName(url) + "`");
		}
		createDatabaseIfAbsent(url, user, password);
		try (Connection con = DriverManager.getConnection(url, user, password); Statement st = con.createStatement()) {
			for (String sql : readResource("sql/dmp_meta.sql").split(";\\s*\\n")) {
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
	}

	/** Creates the database that a JDBC url names, through a connection to its server. */
	public static void createDatabaseIfAbsent(String url, String user, String password) throws SQLException {
		try (Connection con = DriverManager.getConnection(serverUrl(url), user, password);
				Statement st = con.createStatement()) {
			st.execute("CREATE DATABASE IF NOT EXISTS `" + databaseName(url) + "` DEFAULT CHARACTER SET utf8mb4");
		}
	}

	private static String serverUrl(String url) {
		return url.substring(0, url.lastIndexOf('/') + 1);
	}

	private static String databaseName(String url) {
		return url.substring(url.lastIndexOf('/') + 1).replaceAll("\\?.*", "");
	}

	/** Recreates the meta database and returns the shared context, starting it on first use. */
	public static synchronized ClassPathXmlApplicationContext freshContext() throws Exception {
		resetMetaDatabase();
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		return context;
	}

	/**
	 * Fails unless the connections open on a database fall back to at most before within five
	 * seconds, as they do once every connection that a call opened is closed.
	 */
	public static void assertNoConnectionLeft(JdbcTemplate jdbc, String database, int before) throws InterruptedException {
		for (int i = 0; i < 50 && connections(jdbc, database) > before; i++) {
			Thread.sleep(100);
		}
		Assert.assertTrue("a connection to " + database + " was left open", connections(jdbc, database) <= before);
	}

	public static int connections(JdbcTemplate jdbc, String database) {
		return jdbc.queryForObject("select count(*) from information_schema.PROCESSLIST where DB = ?", Integer.class, database);
	}

	/**
	 * Runs the calls at once, each on a thread of its own and times over. Returns every result that
	 * differs from what its call gave when run alone first, and every exception thrown.
	 */
	public static List<String> differencesWhenRunTogether(final int times, Callable<?>... calls) throws Exception {
		final List<String> differences = Collections.synchronizedList(new ArrayList<String>());
		List<Thread> threads = new ArrayList<Thread>();
		for (final Callable<?> call : calls) {
			final Object alone = call.call();
			threads.add(new Thread() {
				public void run() {
					for (int i = 0; i < times; i++) {
						try {
							Object result = call.call();
							if (!alone.equals(result)) {
								differences.add(String.valueOf(result));
							}
						} catch (Exception e) {
							differences.add(String.valueOf(e));
						}
					}
				}
			});
		}
		for (Thread thread : threads) {
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		return differences;
	}

	static String readResource(String name) {
		InputStream in = MetaDbSupport.class.getClassLoader().getResourceAsStream(name);
		try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}

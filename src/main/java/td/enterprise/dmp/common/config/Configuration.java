/*
 * Eager singleton that reads dmp.properties as UTF-8 while the class initializes and answers key
 * lookups from it.
 */
package td.enterprise.dmp.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 classpath 下的 dmp.properties；同名 JVM 系统属性优先
 */
public class Configuration {

	private static final String CONFIG_FILE = "dmp.properties";

	private static final Configuration instance = new Configuration();

	private final Properties props = new Properties();

	/**
	 * Runs during class initialization, so a missing or unreadable file surfaces as
	 * ExceptionInInitializerError on first use of the class.
	 */
	private Configuration() {
		InputStream in = Configuration.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			throw new IllegalStateException(CONFIG_FILE + " not found on the classpath");
		}
		try {
			props.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
		}
	}

	public static Configuration getInstance() {
		return instance;
	}

	public String getConfig(String key) {
		// The file value is only the default: with -Dkey=x set, x wins; a key found in neither
		// place gives null.
		return System.getProperty(key, props.getProperty(key));
	}
}

/*
 * Checks the Spring context that MetaDbSupport builds. Each Service class found under
 * td.enterprise.dmp must resolve to one bean instance, whether it is looked up by class or by its
 * annotated name, and both JDBC templates must answer queries.
 */
package td.enterprise.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.test.MetaDbSupport;

public class ApplicationContextTest {

	@BeforeClass
	public static void startContext() throws Exception {
		MetaDbSupport.freshContext();
	}

	@Test
	public void everyServiceIsReachableByNameAndByClass() throws Exception {
		// false turns off the default stereotype filters, so only classes annotated with Service
		// are found.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Service.class));
		int services = 0;
		for (BeanDefinition candidate : scanner.findCandidateComponents("td.enterprise.dmp")) {
			Class<?> type = Class.forName(candidate.getBeanClassName());
			String name = type.getAnnotation(Service.class).value();
			// assertSame demands a single instance, so a lookup by class and a lookup by name must
			// reach the same bean.
			assertSame(name, ApplicationContextManager.getBean(type), ApplicationContextManager.getBean(name));
			services++;
		}
		// This is the exact number of services found; adding or removing a Service class means
		// changing it.
		assertEquals(23, services);
	}

	@Test
	public void jdbcTemplatesReachTheirDatabases() {
		JdbcTemplate meta = (JdbcTemplate) ApplicationContextManager.getBean("metaJdbcTemplate");
		JdbcTemplate counter = (JdbcTemplate) ApplicationContextManager.getBean("metaCounterJdbcTemplate");
		// A fresh meta database holds no physical tables yet.
		assertEquals(Integer.valueOf(0), meta.queryForObject("select count(*) from TD_PHY_TABLE", Integer.class));
		assertEquals(Integer.valueOf(1), counter.queryForObject("select 1", Integer.class));
	}
}

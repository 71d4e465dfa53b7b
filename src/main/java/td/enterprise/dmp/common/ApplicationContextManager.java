/*
 * Keeps the Spring context in a static field when Spring calls setApplicationContext, so static
 * code can look up beans without injection.
 */
package td.enterprise.dmp.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文，供静态门面类查找 bean；上下文启动时由 Spring 填入
 */
@Component
public class ApplicationContextManager implements ApplicationContextAware {

	/**
	 * Null until Spring has created this bean, so getBean before then throws NullPointerException;
	 * a second context overwrites the first.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}
}

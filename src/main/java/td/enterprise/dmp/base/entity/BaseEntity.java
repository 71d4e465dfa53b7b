/*
 * Abstract Serializable root for the entities; it adds no fields or methods.
 */
package td.enterprise.dmp.base.entity;

import java.io.Serializable;

/**
 * 实体基类，各实体自行声明 id 与审计字段
 */
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}

package td.enterprise.dmp.base.dao;

import java.util.List;

/**
 * 通用数据库操作接口，语句写在各 DAO 对应的 mapper XML 中
 */
public interface BaseDao<T> {

	/**
	 * 插入后生成的 id 回填到实体
	 */
	int insert(T t);

	int updateByPrimaryKeySelective(T t);

	T selectByPrimaryKey(Object id);

	int deleteByPrimaryKey(Object id);

	List<T> queryByList(Object page);

	int queryByCount(Object page);
}

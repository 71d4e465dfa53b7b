/*
 * Generic service whose CRUD methods each forward to the DAO a subclass returns from getDao, with
 * queryBySingle built on queryByList.
 */
package td.enterprise.dmp.base.service;

import java.util.List;

import td.enterprise.dmp.base.dao.BaseDao;

/**
 * 通用业务基类，委托给子类提供的 DAO
 */
public abstract class BaseService<T> {

	public abstract BaseDao<T> getDao();

	public int insert(T t) {
		return getDao().insert(t);
	}

	public int updateByPrimaryKeySelective(T t) {
		return getDao().updateByPrimaryKeySelective(t);
	}

	public T selectByPrimaryKey(Object id) {
		return getDao().selectByPrimaryKey(id);
	}

	public int deleteByPrimaryKey(Object id) {
		return getDao().deleteByPrimaryKey(id);
	}

	public List<T> queryByList(Object page) {
		return getDao().queryByList(page);
	}

	public int queryByCount(Object page) {
		return getDao().queryByCount(page);
	}

	/**
	 * queryByList 的第一行，无结果时返回 null
	 */
	public T queryBySingle(Object page) {
		// Runs the full list query, so the paging and filters in page decide which row comes
		// first; every later row is dropped.
		List<T> list = queryByList(page);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}
}

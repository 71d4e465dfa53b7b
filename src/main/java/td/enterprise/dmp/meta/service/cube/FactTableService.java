/*
 * Spring service for fact tables and their columns in the meta transaction. fullInsert and
 * fullDelete write or remove a fact table together with its Column rows through ColumnService.
 * buildLastVersionFact loads the latest fact version by name and domain and fills in its columns.
 * Either all of a call's inserts or deletes persist, or none do, because failures roll back on any
 * Throwable.
 */
package td.enterprise.dmp.meta.service.cube;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.cube.FactTableDao;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.enterprise.dmp.meta.page.cube.ColumnPage;

@Service("factTableService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class FactTableService extends BaseService<FactTable> {

	public final static Logger logger = Logger.getLogger(FactTableService.class);

	@Autowired
	private FactTableDao dao;

	@Autowired
	private ColumnService columnService;

	@Override
	public FactTableDao getDao() {
		return this.dao;
	}

	public FactTable getLastVersionFact(String name, Integer domainId) {
		return this.dao.getLastVersionFact(name, domainId);
	}

	public FactTable getFactByversion(String name, String version, Integer domainId) {
		return this.dao.getFactByversion(name, version, domainId);
	}

	/**
	 * The fact table is inserted first so its id can become each column's factId. A null or empty
	 * column list stores only the fact table row.
	 */
	public void fullInsert(FactTable factTable) throws Exception {
		this.insert(factTable);
		List<Column> columns = factTable.getColumns();
		if(columns != null && columns.size() > 0) {
			for(Column column : columns) {
				column.setFactId(factTable.getId());
				this.columnService.insert(column);
			}
		}
	}

	/**
	 * Columns with this fact id are removed before the fact table row.
	 */
	public void fullDelete(Integer factTableId) throws Exception {
		this.columnService.deleteByFactTableId(factTableId);
		super.deleteByPrimaryKey(factTableId);
	}

	/**
	 * Requires a matching fact table, because factTable.getId() is read without a null check.
	 * Columns are then queried by factId with the pager disabled and attached to the returned
	 * object.
	 */
	public FactTable buildLastVersionFact(String factTableName, Integer domainId) throws Exception {
		FactTable factTable = this.getLastVersionFact(factTableName, domainId);
		ColumnPage page = new ColumnPage();
		page.setFactId(factTable.getId());
		page.getPager().setPageEnabled(false);
		List<Column> columns = this.columnService.queryByList(page);
		
		factTable.setColumns(columns);

		return factTable;
	}
}

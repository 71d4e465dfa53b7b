/*
 * Spring service for Column records that runs in the "metaTransactionManager" transaction,
 * requiring one and rolling back on any Throwable. Each method passes straight to ColumnDao, and
 * BaseService supplies generic insert, select and query through getDao. Lookups and deletes take a
 * fact table id, while the two join queries take a cube id.
 */
package td.enterprise.dmp.meta.service.cube;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.cube.ColumnDao;
import td.enterprise.dmp.meta.entity.cube.Column;

@Service("columnService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class ColumnService extends BaseService<Column> {

	public final static Logger logger = Logger.getLogger(ColumnService.class);

	@Autowired
	private ColumnDao dao;

	@Override
	public ColumnDao getDao() {
		return this.dao;
	}

	/**
	 * FactTableService.fullDelete calls this before it removes the fact table row, so that table's
	 * columns go in the same transaction.
	 */
	public void deleteByFactTableId(Integer factTableId) {
		this.dao.deleteByFactTableId(factTableId);
	}

	public List<Column> queryByFactTableId(Integer id) {
		return this.dao.queryByFactTableId(id);
	}

	public List<Column> queryJoinDimensionByCubeId(Integer cubeId) {
		return this.dao.queryJoinDimensionByCubeId(cubeId);
	}

	public List<Column> queryJoinMetricByCubeId(Integer cubeId) {
		return this.dao.queryJoinMetricByCubeId(cubeId);
	}

}

/*
 * Spring service for Dimension records in the meta transaction. Generic CRUD comes from
 * BaseService through getDao, and one extra delete takes a cube id.
 */
package td.enterprise.dmp.meta.service.cube;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.cube.DimensionDao;
import td.enterprise.dmp.meta.entity.cube.Dimension;

@Service("dimensionService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class DimensionService extends BaseService<Dimension> {

	public final static Logger logger = Logger.getLogger(DimensionService.class);

	@Autowired
	private DimensionDao dao;

	@Override
	public DimensionDao getDao() {
		return this.dao;
	}

	/**
	 * Removes every dimension with this cube id. CubeService.fullDelete calls it before the cube
	 * row goes.
	 */
	public void deleteByCubeId(Integer cubeId) {
		this.dao.deleteByCubeId(cubeId);
	}
}

/*
 * Spring service for Metric records in the meta transaction. Generic CRUD comes from BaseService
 * through getDao, and two extra calls pass to MetricDao: a delete by cube id and a query built
 * from a Metric object.
 */
package td.enterprise.dmp.meta.service.cube;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.cube.MetricDao;
import td.enterprise.dmp.meta.entity.cube.Metric;

@Service("metricService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetricService extends BaseService<Metric> {

	public final static Logger logger = Logger.getLogger(MetricService.class);

	@Autowired
	private MetricDao dao;

	@Override
	public MetricDao getDao() {
		return this.dao;
	}

	/**
	 * Removes every metric with this cube id. CubeService.fullDelete calls it after the dimensions
	 * and before the cube row.
	 */
	public void deleteByCubeId(Integer cubeId) {
		this.dao.deleteByCubeId(cubeId);
	}

	public List<Metric> queryByMetric(Metric metric) {
		return this.dao.queryByMetric(metric);
	}
}

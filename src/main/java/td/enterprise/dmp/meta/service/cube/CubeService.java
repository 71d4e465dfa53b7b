/*
 * Builds, loads and removes cubes made of one metric and a list of dimensions, each tied back to
 * its cube by cube id. fullInsert and fullDelete save or remove a cube with its metric and
 * dimension rows. buildCube attaches the metric, the dimensions and their Column records to a
 * stored cube. freshIndicatorCubes creates indicator cubes from a string map and records an
 * indicator relationship for each entry. The class-level transaction requires one and rolls back
 * on any Throwable, so each public call saves or removes all of its rows together.
 */
package td.enterprise.dmp.meta.service.cube;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.cube.CubeDao;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.enterprise.dmp.meta.entity.cube.Metric;
import td.enterprise.dmp.meta.entity.logic.MetaIndicatorRelationship;
import td.enterprise.dmp.meta.page.cube.DimensionPage;
import td.enterprise.dmp.meta.page.cube.MetricPage;
import td.enterprise.dmp.meta.service.logic.MetaIndicatorRelationshipService;

@Service("cubeService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class CubeService extends BaseService<Cube> {

	public final static Logger logger = Logger.getLogger(CubeService.class);

	@Autowired
	private CubeDao dao;

	@Autowired
	private MetricService metricService;

	@Autowired
	private DimensionService dimensionService;

	@Autowired
	private ColumnService columnService;

	@Autowired
	private MetaIndicatorRelationshipService metaIndicatorRelationshipService;

	@Override
	public CubeDao getDao() {
		return this.dao;
	}

	public Cube getCubeByCubeName(String name, Integer domainId) {
		return this.dao.getCubeByCubeName(name, domainId);
	}

	public List<Cube> getCubeByFactNameEngine(String factName, String engine, Integer domainId) {
		return this.dao.getCubeByFactNameEngine(factName, engine, domainId);
	}

	/**
	 * The cube is inserted first because its id becomes the cubeId of every child. The cube must
	 * carry a non-null metric and a non-null dimension list, and all inserts share one
	 * transaction, so a failure on any dimension also undoes the cube and metric rows.
	 */
	public void fullInsert(Cube cube) throws Exception {
		this.insert(cube);

		Metric metric = cube.getMetric();
		metric.setCubeId(cube.getId());
		this.metricService.insert(metric);

		List<Dimension> dimensions = cube.getDimensions();
		for (Dimension dimension : dimensions) {
			dimension.setCubeId(cube.getId());
			this.dimensionService.insert(dimension);
		}
	}

	/**
	 * Dimension and metric rows keyed by this cube id are removed before the cube row itself.
	 * Column records are left untouched.
	 */
	public void fullDelete(Integer cubeId) throws Exception {
		this.dimensionService.deleteByCubeId(cubeId);
		this.metricService.deleteByCubeId(cubeId);
		super.deleteByPrimaryKey(cubeId);
	}

	public Cube buildByCubeName(String cubeName, Integer domainId) throws Exception {
		Cube cube = this.getCubeByCubeName(cubeName, domainId);
		cube = this.buildCube(cube);
		return cube;
	}

	/**
	 * Reassigning the loop variable does not change the list. It still works because buildCube
	 * fills in and returns the same Cube object, so every element in the returned list ends up
	 * built.
	 */
	public List<Cube> buildCubesByFactNameEngine(String factName, String engine, Integer domainId) throws Exception {
		List<Cube> cubeList = this.dao.getCubeByFactNameEngine(factName, engine, domainId);
		for (Cube cube : cubeList) {
			cube = this.buildCube(cube);
		}
		return cubeList;
	}

	/**
	 * Each key must read "code#name" and each value "dim#display,dim#display". For example, key
	 * "ind01#Visitors" with value "gender#Gender,age#Age" gives a cube named "ind01", a metric
	 * named "ind01", two dimensions, and a relationship named "Visitors". A key without "#" throws
	 * ArrayIndexOutOfBoundsException at the split.
	 */
	public void freshIndicatorCubes(Integer domainId, String tenantId, String accountIdType, Map<String, String> map) throws Exception {
		String key;
		String value;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			key = entry.getKey();
			value = entry.getValue();

			String indicatorCode = key.split("#")[0];
			String indicatorName = key.split("#")[1];

			Cube cube = this.getCubeByCubeName(indicatorCode, domainId);

			// A new metric and new dimensions are built only when no cube with that code exists in
			// the domain. An existing cube keeps its metric and dimensions, and the value string
			// is ignored.
			if (cube == null) {
				cube = this.buildIndicatorCube(indicatorCode, domainId, tenantId);
				this.buildIndicatorMetric(cube.getId(), indicatorCode, tenantId);
				this.buildIndicatorDimension(cube.getId(), value, tenantId);
			}
			// This runs for every entry, whether the cube is new or existing, so calling the
			// method again with the same map inserts the relationship again.
			this.buildIndicatorMetaIndicatorRelationship(cube.getId(), indicatorName, indicatorCode, accountIdType, tenantId);
		}
	}

	/**
	 * Loads the cube's metrics and its dimensions by cube id with the pager disabled, then fetches
	 * each referenced Column by primary key. Only the first metric is kept, so a cube with no
	 * metric rows makes get(0) throw.
	 */
	private Cube buildCube(Cube cube) throws Exception {
		MetricPage mPage = new MetricPage();
		mPage.setCubeId(cube.getId());
		mPage.getPager().setPageEnabled(false);
		List<Metric> metricList = this.metricService.queryByList(mPage);
		Metric metric = metricList.get(0);
		Column column = this.columnService.selectByPrimaryKey(metric.getColumnId());
		metric.setColumn(column);

		DimensionPage dPage = new DimensionPage();
		dPage.setCubeId(cube.getId());
		dPage.getPager().setPageEnabled(false);
		dPage.getPager().setOrderDirection(false);
		List<Dimension> dimensionList = this.dimensionService.queryByList(dPage);
		for (Dimension dimension : dimensionList) {
			Column c = this.columnService.selectByPrimaryKey(dimension.getColumnId());
			dimension.setColumn(c);
		}

		cube.setMetric(metric);
		cube.setDimensions(dimensionList);

		return cube;
	}

	/**
	 * This goes through the dao directly rather than this.insert. The caller reads cube.getId()
	 * right after, so it depends on this insert setting the generated id on the object.
	 */
	private Cube buildIndicatorCube(String code, Integer domainId, String tenantId) {
		Cube cube = new Cube();
		cube.setName(code);
		cube.setDomainId(domainId);
		cube.setTenantId(tenantId);
		cube.setCreateBy("dmpadmin");
		cube.setCreator("dmpamdin");
		
		this.dao.insert(cube);

		return cube;
	}

	private Metric buildIndicatorMetric(Integer cubeId, String name, String tenantId) throws Exception {
		Metric metric = new Metric();
		metric.setCubeId(cubeId);
		metric.setName(name);
		// Indicator metrics use column id 0 rather than a real column.
		metric.setType(0);
		metric.setColumnId(0);
		metric.setComputeBy("counter");
		metric.setTenantId(tenantId);
		metric.setCreateBy("dmpadmin");
		metric.setCreator("dmpamdin");
		this.metricService.insert(metric);

		return metric;
	}

	/**
	 * Each comma-separated item is split on "#". The first part becomes both the name and the
	 * default value, and the second part becomes the display name. An item with no "#" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<Dimension> buildIndicatorDimension(Integer cubeId, String dimensionStr, String tenantId) throws Exception {
		List<Dimension> dimensionList = new ArrayList<Dimension>();
		String[] dimensionShips = dimensionStr.split(",");
    	for (String dimensionShip : dimensionShips) {
    		String[] names = dimensionShip.split("#");
    		Dimension dimension = new Dimension();
    		dimension.setCubeId(cubeId);
    		dimension.setName(names[0]);
    		dimension.setDefaultValue(names[0]);
    		dimension.setDisplayName(names[1]);
    		dimension.setType(0);
    		dimension.setTenantId(tenantId);
    		dimension.setCreateBy("dmpadmin");
    		dimension.setCreator("dmpamdin");
    		this.dimensionService.insert(dimension);
    		dimensionList.add(dimension);
    	}
		return dimensionList;
	}

	private MetaIndicatorRelationship buildIndicatorMetaIndicatorRelationship(Integer cubeId, String name, String code, String accountIdType, String tenantId) throws Exception {
		MetaIndicatorRelationship metaIndicatorRelationship = new MetaIndicatorRelationship();
		metaIndicatorRelationship.setName(name);
		metaIndicatorRelationship.setCode(code);
		metaIndicatorRelationship.setType("1");
		metaIndicatorRelationship.setAccountIdTypeId(1);
		metaIndicatorRelationship.setAccountIdTypeCode(accountIdType);
		metaIndicatorRelationship.setCubeId(cubeId);
		metaIndicatorRelationship.setDescription("人群报表指标");
		metaIndicatorRelationship.setTenantId(tenantId);
		metaIndicatorRelationship.setCreateBy("dmpadmin");
		metaIndicatorRelationship.setCreator("dmpamdin");
		this.metaIndicatorRelationshipService.insert(metaIndicatorRelationship);

		return metaIndicatorRelationship;
	}


}

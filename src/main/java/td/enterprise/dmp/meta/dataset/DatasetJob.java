/*
 * Reads database, table and column metadata from a metastore database over JDBC and records it
 * through the data source, table and column services. Subclasses supply the extraction and loading
 * steps. This class gives them a JdbcTemplate built from the job properties, and a column
 * comparison used to reconcile stored columns with the ones just read. The three service beans are
 * fetched from the application context while an instance is being built, so that context must be
 * ready before any job is constructed.
 */
package td.enterprise.dmp.meta.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.meta.entity.phy.DataSource;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.service.phy.DataSourceService;
import td.enterprise.dmp.meta.service.phy.PhyTableColumnService;
import td.enterprise.dmp.meta.service.phy.PhyTableService;

public abstract class DatasetJob {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	private Properties prop;
    @SuppressWarnings("unused")
	private String tenantId;
	
	public DatasetJob(Properties prop, String tenantId) {
		this.prop = prop;
		this.tenantId = tenantId;
	}

    /**
     * Field initializers run before the constructor body, so every new job looks these shared
     * beans up at construction time.
     */
    public DataSourceService dataSourceService = ApplicationContextManager.getBean(DataSourceService.class);
    public PhyTableColumnService phyTableColumnService = ApplicationContextManager.getBean(PhyTableColumnService.class);
    public PhyTableService phyTableService = ApplicationContextManager.getBean(PhyTableService.class);
	
	/**
	 * 设置jdbcTemplate
	 * 
	 * @return JdbcTemplate
	 * @throws Exception
	 */
	public JdbcTemplate setJdbcTemplate() throws Exception {
		// Each call builds a new DriverManagerDataSource from the four metastore properties. This
		// data source opens a fresh connection for each operation and keeps no pool.
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(prop.getProperty("spark.metastore.jdbc.driver") );
		dataSource.setUrl(prop.getProperty("spark.metastore.jdbc.url"));
		dataSource.setUsername(prop.getProperty("spark.metastore.username"));
		dataSource.setPassword(prop.getProperty("spark.metastore.password"));
		return new JdbcTemplate(dataSource);
	}
	
	/**
	 * 提取DataSource实现方法
	 * 
	 * @throws Exception
	 */
	public abstract void extractDataSource() throws Exception;
	
	/**
	 * 提取PhyTable实现方法
	 * 
	 * @param dataSource
	 * @param syncPhyTable
	 * @throws Exception
	 */
	public abstract void extractPhyTable(DataSource dataSource, PhyTable syncPhyTable) throws Exception;
	
	/**
	 * 加载数据实现方法
	 * 
	 * @throws Exception
	 */
	public abstract void load() throws Exception;
	
	/**
	 * @description: 前字段与后字段的差异，返回只在其中一个列表中出现的字段
	 * @param list1
	 * @param list2
	 * @return
	 */
	public List<PhyTableColumn> getDiffrent(List<PhyTableColumn> list1, List<PhyTableColumn> list2){
		// Counts how many lists each column code appears in and returns the columns whose count is
		// exactly one. For list1 codes a,b and list2 codes b,c the counts are a=1, b=2, c=1, so
		// the columns for a and c come back. Both lists must be non-null. A code repeated inside
		// list1 still counts once, but a code repeated only in list2 reaches two and is dropped.
		// The result follows HashMap order, not input order.
		Map<String, Integer> map = new HashMap<String, Integer>(list1.size()+list2.size());
		List<String> columnCodeList1 = new ArrayList<String>();
		List<String> columnCodeList2 = new ArrayList<String>();
		Map<String, PhyTableColumn> columnCodeMap = new HashMap<String, PhyTableColumn>();
		for (PhyTableColumn phyTableColumn : list1) {
			columnCodeList1.add(phyTableColumn.getCode());
			columnCodeMap.put(phyTableColumn.getCode(), phyTableColumn);
		}
		for (PhyTableColumn phyTableColumn : list2) {
			columnCodeList2.add(phyTableColumn.getCode());
			columnCodeMap.put(phyTableColumn.getCode(), phyTableColumn);
		}
		List<PhyTableColumn> diff = new ArrayList<PhyTableColumn>();
		for (String columnCode : columnCodeList1) {
			map.put(columnCode, 1);
		}
		for (String columnCode : columnCodeList2) {
			Integer count = map.get(columnCode);
			if(count != null){
				map.put(columnCode, ++count);
				continue;
			}
			map.put(columnCode, 1);
		}
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			if (entry.getValue() == 1) {
				diff.add(columnCodeMap.get(entry.getKey()));
			}
		}
		return diff;
	}
}

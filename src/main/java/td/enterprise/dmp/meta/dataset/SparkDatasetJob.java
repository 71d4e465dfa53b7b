/*
 * Copies the metastore's whitelisted databases into data sources, and their tables and columns
 * into the meta store. The constructor runs init, which builds the JdbcTemplate and loads the
 * stored tables of the given data source id, keyed "database-table". extractDataSource inserts one
 * data source per database. extractPhyTable inserts unseen tables with their columns. In a full
 * run, where no table is given, it sets status 0 on stored tables the metastore no longer lists,
 * and reconciles the columns of the tables it kept. When one table is given, only that table's
 * columns are reconciled. The maps are filled across calls and are never cleared in this class.
 */
package td.enterprise.dmp.meta.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.meta.entity.phy.DataSource;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;

public class SparkDatasetJob extends DatasetJob {

	/**
	 * The parent keeps these fields private, so this class holds its own copies.
	 */
	private Properties prop;
	private String tenantId;
	private String dataApp;
	private int dataSourceId;
	private Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();
	private Map<String, PhyTable> existMetaPhyTableMap = new HashMap<String, PhyTable>();
	private Map<String, PhyTable> updatePhyTableMap = new HashMap<String, PhyTable>();
	private Map<String, PhyTable> syncedPhyTableMap = new HashMap<String, PhyTable>();
	private JdbcTemplate jdbcTemplate = null;

	public SparkDatasetJob(Properties prop, String tenantId, String dataApp, int dataSourceId) {
		super(prop, tenantId);
		this.prop = prop;
		this.tenantId = tenantId;
		this.dataApp = dataApp;
		this.dataSourceId = dataSourceId;
		// init throws checked exceptions, so they are wrapped here. A failing metastore connection
		// or table query makes construction fail.
		try {
			init();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setup() throws Exception {

	}

	private void init() throws Exception {
		jdbcTemplate = setJdbcTemplate();

		// Only the data source id is set on this condition entity. The key format
		// "database-table", for example "sales-orders", matches the one built from metastore rows,
		// so the two can be compared directly.
		PhyTable phyTableCon = new PhyTable();
		phyTableCon.setDataSourceId(dataSourceId);
		List<PhyTable> phyTables = phyTableService.queryListByPhyTable(phyTableCon);
		for (PhyTable phyTable : phyTables) {
			existMetaPhyTableMap.put(phyTable.getDataSourceCode() + "-" + phyTable.getCode(), phyTable);
		}
	}

	@Override
	public void extractDataSource() throws Exception {
		// Fetching the catalog opens a connection, so an unreachable metastore fails here before
		// any insert is made.
		logger.info("extract from " + jdbcTemplate.execute((ConnectionCallback<String>) connection -> connection.getCatalog()));
		List<Map<String, Object>> metaDBs = getMetaDataBase(jdbcTemplate);

		// Each returned database is inserted as a type-1 data source, with no prior lookup. Its
		// code and name both come from the name column. Later rows with the same code replace
		// earlier ones in dataSourceMap.
		for (Map<String, Object> metaDBMap : metaDBs) {
			logger.debug("metaDBMap : " + metaDBMap);
			DataSource dataSource = new DataSource();
			dataSource.setCode(String.valueOf(metaDBMap.get("name")));
			dataSource.setName(String.valueOf(metaDBMap.get("name")));
			dataSource.setDataApp(dataApp);
			dataSource.setType(1);
			dataSource.setTenantId(tenantId);
			dataSource.setCreateBy("dmpadmin");
			dataSource.setCreator("dmpadmin");
			dataSourceService.insert(dataSource);
			dataSourceMap.put(dataSource.getCode(), dataSource);
		}
	}

	@Override
	public void extractPhyTable(DataSource dataSource, PhyTable syncPhyTable) throws Exception {
		// Both queries return every whitelisted table and column even when a single table is being
		// synced. All filtering by key and database happens in the loops below.
		List<Map<String, Object>> metaTbls = getMetaTbls(jdbcTemplate);
		List<Map<String, Object>> metaTblCols = getMetaTblCols(jdbcTemplate);
		String syncTblKey = null;
		if (syncPhyTable != null) {
			syncTblKey = syncPhyTable.getDataSourceCode() + "-" + syncPhyTable.getCode();
		}

		Map<String, List<PhyTableColumn>> phyTableColumns = new HashMap<String, List<PhyTableColumn>>();
		String tblKey = "";
		Set<String> sparkPhyTableName = new HashSet<String>();

		// Groups column rows by table key. In single-table mode only that table's rows are kept.
		// The table id, table code and status are set later, once the owning table is known.
		for (Map<String, Object> metaTblColMap : metaTblCols) {
			logger.debug("metaTblColMap : " + metaTblColMap);
			tblKey = String.valueOf(metaTblColMap.get("DB_NAME")) + "-" + String.valueOf(metaTblColMap.get("TBL_NAME"));
			if(syncTblKey != null && !syncTblKey.equals(tblKey)){
				continue;
			}
			List<PhyTableColumn> tmpPhyTableColumns = null;
			if (phyTableColumns.get(tblKey) == null) {
				tmpPhyTableColumns = new ArrayList<PhyTableColumn>();
			} else {
				tmpPhyTableColumns = phyTableColumns.get(tblKey);
			}
			PhyTableColumn phyTableColumn = new PhyTableColumn();
			phyTableColumn.setCreateBy("dmpadmin");
			phyTableColumn.setCreator("dmpadmin");
			phyTableColumn.setTenantId(this.tenantId);
			phyTableColumn.setCode(String.valueOf(metaTblColMap.get("COLUMN_NAME")));
			phyTableColumn.setName(String.valueOf(metaTblColMap.get("COLUMN_NAME")));
			phyTableColumn.setDescription(String.valueOf(metaTblColMap.get("COMMENT")));
			phyTableColumn.setType(String.valueOf(metaTblColMap.get("TYPE_NAME")));
			tmpPhyTableColumns.add(phyTableColumn);
			phyTableColumns.put(tblKey, tmpPhyTableColumns);
		}

		String sourceCode = "";
		for (Map<String, Object> metaTblMap : metaTbls) {
			logger.debug("metaTblMap : " + metaTblMap);

			tblKey = String.valueOf(metaTblMap.get("DB_NAME")) + "-" + String.valueOf(metaTblMap.get("TBL_NAME"));
			// The table query spans every whitelisted database, so tables of databases other than
			// this data source are skipped.
			if((syncTblKey != null && !syncTblKey.equals(tblKey)) || !dataSource.getCode().equals(metaTblMap.get("DB_NAME"))){
				continue;
			}
			// This collects every table of the data source seen in the metastore. After the loop, stored
			// tables missing from it are marked with status 0.
			sparkPhyTableName.add(tblKey);
			sourceCode = String.valueOf(metaTblMap.get("DB_NAME"));

			PhyTable phyTable = new PhyTable();
			phyTable.setCode(String.valueOf(metaTblMap.get("TBL_NAME")));
			// A stored table is reused as the stored entity and queued for column reconciliation.
			// An unseen table is inserted with status 1.
			if (existMetaPhyTableMap.containsKey(tblKey)) {
				phyTable = existMetaPhyTableMap.get(tblKey);
				syncedPhyTableMap.put(tblKey, phyTable);
			} else {
				phyTable.setName(String.valueOf(metaTblMap.get("TBL_NAME")));
				phyTable.setDataSourceCode(sourceCode);
				phyTable.setDataSourceId(dataSource.getId());
				phyTable.setStatus(1);
				phyTable.setCreateBy("dmpadmin");
				phyTable.setCreator("dmpadmin");
				phyTable.setDataApp(dataApp);
				phyTable.setTenantId(this.tenantId);
				phyTableService.insert(phyTable);
			}

			// A table that already carries a column list skips the attach step. Stored tables
			// loaded at init may carry one, and their columns are reconciled after the loop.
			if (phyTable.getPhyTableColumns() != null) {
				logger.debug("PhyTableColumns is not exist!");
				continue;
			}

			if (phyTableColumns.get(tblKey) != null) {
				phyTable.setPhyTableColumns(phyTableColumns.get(tblKey));
				for (PhyTableColumn phyTableColumn : phyTable.getPhyTableColumns()) {
					phyTableColumn.setTableId(phyTable.getId());
					phyTableColumn.setTableCode(phyTable.getCode());
					phyTableColumn.setStatus(1);
				}
				// Attached columns are batch-saved only for newly inserted tables. Those of stored
				// tables go through the comparison below.
				if (!existMetaPhyTableMap.containsKey(tblKey)) {
					phyTableColumnService.batchSavePhyTableColumn(phyTable.getPhyTableColumns());
				}
			}
		}

		if(syncTblKey == null){
			// A stored table of this data source id whose key was not seen for this data source is
			// marked status 0, together with its columns.
			for (Map.Entry<String, PhyTable> entry : existMetaPhyTableMap.entrySet()) {
				if (!sparkPhyTableName.contains(entry.getKey())) {
					updatePhyTableMap.put(entry.getKey(), entry.getValue());
				}
			}
			for (PhyTable phyTable : updatePhyTableMap.values()) {
				phyTable.setStatus(0);
				phyTableService.updateByPrimaryKeySelective(phyTable);
				for (PhyTableColumn phyTableColumn : phyTable.getPhyTableColumns()) {
					phyTableColumn.setStatus(0);
				}
				phyTableColumnService.batchUpdateStatusPhyTableColumn(phyTable.getPhyTableColumns());
			}
			// Stored columns are compared with the metastore columns for each kept table. If the
			// stored columns are id,name and the metastore now has id,email, the comparison
			// returns name and email. Name has an id, so it is updated to status 0. Email was
			// built from a metastore row and never given an id, so it is inserted with status 1.
			for (Map.Entry<String, PhyTable> entry : syncedPhyTableMap.entrySet()) {
				String key = entry.getKey();
				PhyTable valuePhyTbl = entry.getValue();
				List<PhyTableColumn> syncPhyTableColumns = phyTableColumns.get(key);
				List<PhyTableColumn> existPhyTableColumns = valuePhyTbl.getPhyTableColumns();
				logger.debug("tblkey : "+entry.getKey());
				List<PhyTableColumn> updatePhyTableColumns = getDiffrent(existPhyTableColumns, syncPhyTableColumns);
				for (PhyTableColumn phyTableColumn : updatePhyTableColumns) {
					if(phyTableColumn.getId() != null){
						phyTableColumn.setStatus(0);
						phyTableColumnService.updateByPrimaryKeySelective(phyTableColumn);
					}else{
						phyTableColumn.setTableId(valuePhyTbl.getId());
						phyTableColumn.setTableCode(valuePhyTbl.getCode());
						phyTableColumn.setTenantId(valuePhyTbl.getTenantId());
						phyTableColumn.setStatus(1);
						phyTableColumnService.insert(phyTableColumn);
					}
				}
			}
		}else{
			// In single-table mode the caller's table supplies the stored column list, instead of
			// the map loaded at init.
			List<PhyTableColumn> syncPhyTableColumns = phyTableColumns.get(syncTblKey);
			List<PhyTableColumn> existPhyTableColumns = syncPhyTable.getPhyTableColumns();
			List<PhyTableColumn> updatePhyTableColumns = getDiffrent(existPhyTableColumns, syncPhyTableColumns);
			for (PhyTableColumn phyTableColumn : updatePhyTableColumns) {
				if(phyTableColumn.getId() != null){
					phyTableColumn.setStatus(0);
					phyTableColumnService.updateByPrimaryKeySelective(phyTableColumn);
				}else{
					phyTableColumn.setTableId(syncPhyTable.getId());
					phyTableColumn.setTableCode(syncPhyTable.getCode());
					phyTableColumn.setTenantId(syncPhyTable.getTenantId());
					phyTableColumn.setStatus(1);
					phyTableColumnService.insert(phyTableColumn);
				}
			}
		}

	}

	@Override
	public void load() throws Exception {
	}

	/**
	 * 获取DataBase信息
	 * 
	 * @param jdbc
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> getMetaDataBase(JdbcTemplate jdbc) {
		// The name column is selected under two aliases. Only rows whose name passes the whitelist
		// clause are returned.
		StringBuffer selectSql = new StringBuffer("select `name` as `code`,`name` from DBS ");
		String nameIn = datasetInName();
		selectSql.append(nameIn);
		logger.debug("find spark Meta DBS sql=== " + selectSql);
		return jdbc.queryForList(selectSql.toString());
	}

	/**
	 * 获取Table列信息
	 * 
	 * @param jdbc
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> getMetaTblCols(JdbcTemplate jdbc) {
		// Returns one row per column, joining tables, databases, storage descriptors and column
		// lists. extractPhyTable reads only DB_NAME, TBL_NAME, COLUMN_NAME, TYPE_NAME and COMMENT;
		// the other selected fields are not read in this class.
		String selectSql = "SELECT d.NAME DB_NAME, t.TBL_NAME TBL_NAME, CASE WHEN s.INPUT_FORMAT LIKE '%.TextInput%' THEN 'Text' WHEN s.INPUT_FORMAT LIKE '%.Avro%' THEN 'Avro' WHEN s.INPUT_FORMAT LIKE '%.RCFile%' THEN 'RC' WHEN s.INPUT_FORMAT LIKE '%.Orc%' THEN 'ORC' WHEN s.INPUT_FORMAT LIKE '%.Sequence%' THEN 'Sequence' WHEN s.INPUT_FORMAT LIKE '%.Parquet%' THEN 'Parquet' ELSE s.INPUT_FORMAT END SerializationFormat, t.CREATE_TIME TableCreateTime, t.DB_ID, t.TBL_ID, s.SD_ID, SUBSTR(s.LOCATION, LENGTH(SUBSTRING_INDEX(s.LOCATION, '/', 3))+1) Location, t.TBL_TYPE, t.VIEW_EXPANDED_TEXT, s.INPUT_FORMAT, s.OUTPUT_FORMAT, s.IS_COMPRESSED, s.IS_STOREDASSUBDIRECTORIES, c.INTEGER_IDX, c.COLUMN_NAME, c.TYPE_NAME, c.COMMENT FROM TBLS t JOIN DBS d ON t.DB_ID=d.DB_ID JOIN SDS s ON t.SD_ID = s.SD_ID JOIN COLUMNS_V2 c ON s.CD_ID = c.CD_ID";
		String nameIn = datasetInName();
		selectSql += nameIn;
		logger.debug("find Spark Meta Tbl_columns sql=== " + selectSql);
		return jdbc.queryForList(selectSql);
	}

	/**
	 * 获取Tables信息
	 * 
	 * @param jdbc
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> getMetaTbls(JdbcTemplate jdbc) {
		// Returns one row per table with its database name. The whitelist clause is appended the
		// same way as in the other two queries.
		String selectSql = "SELECT d.NAME DB_NAME, t.TBL_NAME TBL_NAME,t.CREATE_TIME TableCreateTime, t.DB_ID, t.TBL_ID,t.TBL_TYPE, t.VIEW_EXPANDED_TEXT FROM TBLS t JOIN DBS d ON t.DB_ID=d.DB_ID";
		String nameIn = datasetInName();
		selectSql += nameIn;
		logger.debug("find Spark Meta Tbls sql=== " + selectSql);
		return jdbc.queryForList(selectSql);
	}

	/**
	 * 按白名单过滤数据库
	 * 
	 * @return String
	 */
	private String datasetInName() {
		// Builds the SQL filter from the comma-separated whitelist. With "a,b" the loop gives "
		// where NAME IN (,'a','b'", and replaceFirst drops the leading comma, giving " where NAME
		// IN ('a','b')". Names are not trimmed, so "a, b" matches ' b'. A blank or missing
		// property returns an empty string, and then no filter is applied.
		String nameIn = "";
		if (StringUtils.isNotBlank(prop.getProperty("spark.metastore.white.list"))) {
			String databaseWhiteList = prop.getProperty("spark.metastore.white.list");
			nameIn = " where NAME IN (";
			for (String name : databaseWhiteList.split(",")) {
				nameIn += ",'" + name + "'";
			}
			nameIn = nameIn.replaceFirst(",", "") + ")";
			return nameIn;
		}
		return nameIn;
	}
}

/*
 * Runs SparkDatasetJob against metastore tables in a separate database and checks what it stores
 * through the meta services. Each test first rewrites the metastore rows, then runs the job once
 * or twice. It compares the stored tables and columns, as sorted name=status strings, with the
 * expected result. Tests use separate tenant ids, so rows left by one do not affect another's
 * assertions.
 */
package td.enterprise.dmp.meta.dataset;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.meta.entity.phy.DataSource;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.page.phy.DataSourcePage;
import td.enterprise.dmp.meta.service.phy.DataSourceService;
import td.enterprise.dmp.meta.service.phy.PhyTableColumnService;
import td.enterprise.dmp.meta.service.phy.PhyTableService;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * SparkDatasetJob run as its caller runs it, on rows written into the stand-in metastore
 * (stubs/hive_metastore.sql) at -Dtest.metastore.url. Each test works in a tenant of its own.
 */
public class SparkDatasetJobTest {

	/**
	 * The default points at a local server; setUp creates the database if it is absent.
	 */
	private static final String URL = System.getProperty("test.metastore.url", "jdbc:mariadb://localhost:3306/hive_metastore");
	/**
	 * The metastore connection reuses the meta database's credentials, so one account must reach
	 * both databases.
	 */
	private static final String USER = Configuration.getInstance().getConfig("meta.jdbc.username");
	private static final String PASSWORD = Configuration.getInstance().getConfig("meta.jdbc.password");

	private static JdbcTemplate metastore;
	private static DataSourceService dataSourceService;
	private static PhyTableService phyTableService;
	private static PhyTableColumnService phyTableColumnService;

	@BeforeClass
	public static void setUp() throws Exception {
		ApplicationContext context = MetaDbSupport.freshContext();
		dataSourceService = context.getBean(DataSourceService.class);
		phyTableService = context.getBean(PhyTableService.class);
		phyTableColumnService = context.getBean(PhyTableColumnService.class);

		MetaDbSupport.createDatabaseIfAbsent(URL, USER, PASSWORD);
		// The boolean keeps the single connection open across statements instead of closing it
		// after each one.
		metastore = new JdbcTemplate(new SingleConnectionDataSource(URL, USER, PASSWORD, true));
		// The path is read relative to the working directory, so the tests must run from the
		// project root.
		String schema = new String(Files.readAllBytes(Paths.get("stubs/hive_metastore.sql")), StandardCharsets.UTF_8);
		// Splits where a semicolon is followed, after optional spaces, by a line break, so each
		// statement must end its line with a semicolon; a semicolon inside a line does not split.
		for (String sql : schema.split(";\\s*\\n")) {
			if (!sql.trim().isEmpty()) {
				metastore.execute(sql);
			}
		}
	}

	/** Metastore: database sales with orders(id, amount) and users(id, name); database other with logs(msg). */
	@Before
	public void writeMetastore() {
		// Children are deleted before parents, columns and tables before storage descriptors and
		// databases, so no row is left pointing at one already removed.
		for (String table : new String[] { "COLUMNS_V2", "TBLS", "SDS", "DBS" }) {
			metastore.update("delete from " + table);
		}
		metastore.update("insert into DBS (DB_ID, NAME) values (1, 'sales'), (2, 'other')");
		table(1, 10, "orders", "id", "amount");
		table(1, 11, "users", "id", "name");
		table(2, 20, "logs", "msg");
	}

	/** A table with its own storage descriptor and column descriptor, both numbered tblId. */
	private static void table(int dbId, int tblId, String name, String... columns) {
		// SD_ID and CD_ID both take tblId, so orders (10) has storage descriptor 10 and its
		// columns carry CD_ID 10.
		metastore.update("insert into SDS (SD_ID, CD_ID, INPUT_FORMAT, LOCATION) values (?, ?, ?, ?)", tblId, tblId,
				"org.apache.hadoop.mapred.TextInputFormat", "hdfs://nn:8020/warehouse/" + name);
		metastore.update("insert into TBLS (TBL_ID, DB_ID, SD_ID, TBL_NAME, TBL_TYPE) values (?, ?, ?, ?, 'MANAGED_TABLE')",
				tblId, dbId, tblId, name);
		for (int i = 0; i < columns.length; i++) {
			column(tblId, columns[i], i);
		}
	}

	private static void column(int cdId, String name, int idx) {
		// Every column is typed string and commented about plus its name, which the full-sync test
		// reads back as type and description.
		metastore.update("insert into COLUMNS_V2 (CD_ID, COLUMN_NAME, TYPE_NAME, COMMENT, INTEGER_IDX) values (?, ?, 'string', ?, ?)",
				cdId, name, "about " + name, idx);
	}

	/** Column status added to orders, column amount dropped, table users dropped. */
	private static void changeMetastore() {
		// status goes to CD 10, the columns of orders, at position 2 after id and amount.
		column(10, "status", 2);
		metastore.update("delete from COLUMNS_V2 where CD_ID = 10 and COLUMN_NAME = 'amount'");
		// Only the TBLS row of users goes; its SDS and COLUMNS_V2 rows remain.
		metastore.update("delete from TBLS where TBL_ID = 11");
	}

	/**
	 * Builds a job from the metastore connection properties; a null whiteList leaves the white
	 * list property out entirely.
	 */
	private static SparkDatasetJob job(String tenantId, int dataSourceId, String whiteList) {
		Properties prop = new Properties();
		prop.setProperty("spark.metastore.jdbc.driver", "org.mariadb.jdbc.Driver");
		prop.setProperty("spark.metastore.jdbc.url", URL);
		prop.setProperty("spark.metastore.username", USER);
		prop.setProperty("spark.metastore.password", PASSWORD);
		if (whiteList != null) {
			prop.setProperty("spark.metastore.white.list", whiteList);
		}
		return new SparkDatasetJob(prop, tenantId, "app", dataSourceId);
	}

	/** First run: the data sources, then a full sync of sales; returns sales. */
	private static DataSource firstRun(String tenantId) throws Exception {
		SparkDatasetJob job = job(tenantId, 0, null);
		// Stores one data source per metastore database, here other and sales.
		job.extractDataSource();
		DataSource sales = dataSourceService.queryByCodeTenantId("sales", tenantId).get(0);
		// A null table means a full sync of every table in sales.
		job.extractPhyTable(sales, null);
		return sales;
	}

	/** "source.table=status" and "source.table.column=status" of every stored table of ds, sorted. */
	private static List<String> stored(DataSource ds) {
		PhyTable con = new PhyTable();
		con.setDataSourceId(ds.getId());
		List<String> rows = new ArrayList<String>();
		// Only dataSourceId is set, so every stored table of ds comes back, including those with
		// status 0.
		for (PhyTable t : phyTableService.queryListByPhyTable(con)) {
			String table = t.getDataSourceCode() + "." + t.getCode();
			rows.add(table + "=" + t.getStatus());
			PhyTableColumn colCon = new PhyTableColumn();
			colCon.setTableId(t.getId());
			colCon.setTableCode(t.getCode());
			for (PhyTableColumn c : phyTableColumnService.queryByList(colCon)) {
				rows.add(table + "." + c.getCode() + "=" + c.getStatus());
			}
		}
		// Sorting makes the result independent of query order; since . sorts before =,
		// sales.orders.amount=1 comes before sales.orders=1.
		Collections.sort(rows);
		return rows;
	}

	/** The stored table of ds with the given code, with its columns, as a caller looks it up. */
	private static PhyTable storedTable(DataSource ds, String code) {
		PhyTable con = new PhyTable();
		con.setDataSourceId(ds.getId());
		con.setCode(code);
		return phyTableService.queryListByPhyTable(con).get(0);
	}

	private static List<String> dataSourceCodes(String tenantId) {
		DataSourcePage page = new DataSourcePage();
		page.setTenantId(tenantId);
		List<String> codes = new ArrayList<String>();
		for (DataSource ds : dataSourceService.queryByList(page)) {
			codes.add(ds.getCode());
		}
		Collections.sort(codes);
		return codes;
	}

	@Test
	public void fullSyncInsertsThenMarksDroppedTablesAndColumns() throws Exception {
		DataSource sales = firstRun("t-full");
		assertEquals(Arrays.asList("other", "sales"), dataSourceCodes("t-full"));
		assertEquals(Arrays.asList("sales.orders.amount=1", "sales.orders.id=1", "sales.orders=1",
				"sales.users.id=1", "sales.users.name=1", "sales.users=1"), stored(sales));

		changeMetastore();
		// The second run uses the stored sales id as the job's data source id.
		job("t-full", sales.getId(), null).extractPhyTable(sales, null);
		// Nothing is deleted: amount and all of users stay with status 0, while the new status
		// column is inserted with status 1.
		assertEquals(Arrays.asList("sales.orders.amount=0", "sales.orders.id=1", "sales.orders.status=1", "sales.orders=1",
				"sales.users.id=0", "sales.users.name=0", "sales.users=0"), stored(sales));

		// Looks the new column up by table id, table code and column code, as a caller would.
		PhyTableColumn probe = new PhyTableColumn();
		probe.setTableId(storedTable(sales, "orders").getId());
		probe.setTableCode("orders");
		probe.setCode("status");
		PhyTableColumn status = phyTableColumnService.queryByPhyTableColumn(probe);
		assertEquals("string", status.getType());
		assertEquals("about status", status.getDescription());
		// The job writes its own tenant onto the rows it inserts.
		assertEquals("t-full", status.getTenantId());
	}

	@Test
	public void singleTableSyncDiffsOnlyThatTable() throws Exception {
		DataSource sales = firstRun("t-one");
		changeMetastore();
		// Passing the stored orders row syncs that table only, so users keeps status 1 even though
		// it has left the metastore.
		job("t-one", sales.getId(), null).extractPhyTable(sales, storedTable(sales, "orders"));
		assertEquals(Arrays.asList("sales.orders.amount=0", "sales.orders.id=1", "sales.orders.status=1", "sales.orders=1",
				"sales.users.id=1", "sales.users.name=1", "sales.users=1"), stored(sales));
	}

	@Test
	public void whiteListLimitsDataSources() throws Exception {
		metastore.update("insert into DBS (DB_ID, NAME) values (3, 'tmp')");
		int open = MetaDbSupport.connections(metastore, "hive_metastore");
		// Only the listed databases, tmp and sales, become data sources; other is left out.
		job("t-white", 0, "tmp,sales").extractDataSource();
		// The job must close each connection that it opened.
		MetaDbSupport.assertNoConnectionLeft(metastore, "hive_metastore", open);
		assertEquals(Arrays.asList("sales", "tmp"), dataSourceCodes("t-white"));
	}
}

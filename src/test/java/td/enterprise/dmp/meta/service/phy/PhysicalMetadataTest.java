/*
 * Drives the data source, physical table and column services, plus the static PhysicsModelService
 * lookups, against the meta database that setUp recreates through MetaDbSupport. localDataSource
 * points a data source at the meta database itself, so the connection test inside saveDataSource
 * reaches a live server. table() inserts a table and then batch-saves its columns, which reference
 * the id that the insert set. The raw metaJdbcTemplate counts server connections to check that a
 * save closes the connection it opened.
 */
package td.enterprise.dmp.meta.service.phy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.meta.entity.phy.DataSource;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.page.phy.DataSourcePage;
import td.enterprise.dmp.meta.page.phy.PhyTablePage;
import td.enterprise.dmp.meta.service.PhysicsModelService;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * Data sources, physical tables and their columns through the services of the Spring context.
 * Each test works in a tenant of its own.
 */
public class PhysicalMetadataTest {

	private static DataSourceService dataSourceService;
	private static PhyTableService phyTableService;
	private static PhyTableColumnService phyTableColumnService;
	/**
	 * Plain template on the meta database, used only to count open connections in
	 * information_schema.PROCESSLIST.
	 */
	private static JdbcTemplate meta;

	@BeforeClass
	public static void setUp() throws Exception {
		ApplicationContext context = MetaDbSupport.freshContext();
		dataSourceService = context.getBean(DataSourceService.class);
		phyTableService = context.getBean(PhyTableService.class);
		phyTableColumnService = context.getBean(PhyTableColumnService.class);
		meta = context.getBean("metaJdbcTemplate", JdbcTemplate.class);
	}

	/**
	 * Builds an unsaved type 1 source whose attr1 to attr4 hold url, driver class, user and
	 * password of the meta database, so saveDataSource's connection check succeeds; the rejection
	 * cases spoil attr2 or attr4 to make it fail.
	 */
	private static DataSource localDataSource(String tenantId, String code, String name) {
		DataSource ds = new DataSource();
		ds.setTenantId(tenantId);
		ds.setCode(code);
		ds.setName(name);
		ds.setType(1);
		ds.setDataApp("app");
		ds.setAttr1(Configuration.getInstance().getConfig("meta.jdbc.url"));
		ds.setAttr2("org.mariadb.jdbc.Driver");
		ds.setAttr3(Configuration.getInstance().getConfig("meta.jdbc.username"));
		ds.setAttr4(Configuration.getInstance().getConfig("meta.jdbc.password"));
		return ds;
	}

	/** A table of data source ds with the given columns, stored as SparkDatasetJob stores them. */
	private static PhyTable table(DataSource ds, String code, String... columnCodes) {
		PhyTable t = new PhyTable();
		t.setCode(code);
		t.setName(code);
		t.setDataSourceId(ds.getId());
		t.setDataSourceCode(ds.getCode());
		t.setDataApp("app");
		t.setStatus(1);
		t.setTenantId(ds.getTenantId());
		// The insert has to set the table id first, because each column copies it as tableId; with
		// no column codes the batch save gets an empty list, as for the table named empty.
		phyTableService.insert(t);
		List<PhyTableColumn> columns = new ArrayList<PhyTableColumn>();
		for (String c : columnCodes) {
			PhyTableColumn col = new PhyTableColumn();
			col.setCode(c);
			col.setName(c);
			col.setType("string");
			col.setTableId(t.getId());
			col.setTableCode(code);
			col.setTenantId(ds.getTenantId());
			col.setStatus(1);
			columns.add(col);
		}
		phyTableColumnService.batchSavePhyTableColumn(columns);
		return t;
	}

	/**
	 * The query and table tests only need stored rows, so they insert directly instead of going
	 * through saveDataSource.
	 */
	private static DataSource insertedDataSource(String tenantId, String code) {
		DataSource ds = localDataSource(tenantId, code, code);
		dataSourceService.insert(ds);
		return ds;
	}

	private static List<String> codes(List<PhyTableColumn> columns) {
		List<String> codes = new ArrayList<String>();
		for (PhyTableColumn c : columns) {
			codes.add(c.getCode());
		}
		return codes;
	}

	@Test
	public void saveDataSourceInsertsThenUpdates() throws Exception {
		// Takes the connection count before the save; the assert afterwards waits up to five
		// seconds for it to drop back to this level.
		int open = MetaDbSupport.connections(meta, "dmp_meta");
		DataSource ds = dataSourceService.saveDataSource(localDataSource("t-save", "ds1", "源一"));
		// the test connection to the data source is closed again
		MetaDbSupport.assertNoConnectionLeft(meta, "dmp_meta", open);
		assertEquals("源一", dataSourceService.selectByPrimaryKey(ds.getId()).getName());

		// Saving again with the id now set updates the same row, and the driver in attr2 survives
		// the update.
		ds.setName("源二");
		dataSourceService.saveDataSource(ds);
		DataSource stored = dataSourceService.selectByPrimaryKey(ds.getId());
		assertEquals("源二", stored.getName());
		assertEquals("org.mariadb.jdbc.Driver", stored.getAttr2());
	}

	@Test
	public void saveDataSourceRejectsDuplicatesAndBadConnections() {
		// Two valid sources in t-err: code a with name A and code b with name B.
		DataSource first = dataSourceService.saveDataSource(localDataSource("t-err", "a", "A"));
		DataSource second = dataSourceService.saveDataSource(localDataSource("t-err", "b", "B"));
		// A new source is rejected for reusing code a or name A; these messages end in a full
		// stop, while those for an update below do not.
		assertRejected(localDataSource("t-err", "a", "C"), "数据源编码已存在，请修改。");
		assertRejected(localDataSource("t-err", "c", "A"), "数据源名称已存在，请修改。");
		// Updating second to first's code, then to first's name, is rejected too; the code is
		// reset to b in between so only one field clashes at a time.
		second.setCode("a");
		assertRejected(second, "数据源编码已存在，请修改");
		second.setCode("b");
		second.setName(first.getName());
		assertRejected(second, "数据源名称已存在，请修改");

		// Code c and name C are free, so these two fail only on the connection check, and a wrong
		// password and an unloadable driver class give different messages.
		DataSource badPassword = localDataSource("t-err", "c", "C");
		badPassword.setAttr4("wrong-password");
		assertRejected(badPassword, "数据库用户名或密码配置不正确。");
		DataSource badDriver = localDataSource("t-err", "c", "C");
		badDriver.setAttr2("org.example.NoSuchDriver");
		assertRejected(badDriver, "JDBC驱动配置不正确。");

		// No rejected save stored anything, and the stored second still reads b/B although its
		// object in memory now carries name A.
		DataSourcePage page = new DataSourcePage();
		page.setTenantId("t-err");
		assertEquals(2, dataSourceService.queryByCount(page));
		assertEquals("b", dataSourceService.selectByPrimaryKey(second.getId()).getCode());
		assertEquals("B", dataSourceService.selectByPrimaryKey(second.getId()).getName());
	}

	private static void assertRejected(DataSource ds, String message) {
		try {
			dataSourceService.saveDataSource(ds);
			fail("saved: " + ds.getCode() + "/" + ds.getName());
		} catch (BusinessException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void dataSourceQueries() {
		DataSource one = insertedDataSource("t-q", "one");
		DataSource two = insertedDataSource("t-q", "two");
		insertedDataSource("t-other", "one");

		DataSourcePage page = new DataSourcePage();
		page.setTenantId("t-q");
		// The list comes newest first: two, inserted after one, is at index 0, and the t-other
		// source is left out by tenant.
		List<DataSource> list = dataSourceService.queryByCollectionList(page);
		assertEquals(Arrays.asList(two.getId(), one.getId()), Arrays.asList(list.get(0).getId(), list.get(1).getId()));
		assertEquals(2, list.size());
		assertEquals(2, dataSourceService.queryByCount(page));

		List<DataSource> byCode = dataSourceService.queryByCodeTenantId("one", "t-q");
		assertEquals(1, byCode.size());
		assertEquals(one.getId(), byCode.get(0).getId());

		// Code and tenant find two; adding type 2 makes the lookup return null, since every source
		// here has type 1.
		DataSource probe = new DataSource();
		probe.setCode("two");
		probe.setTenantId("t-q");
		assertEquals(two.getId(), dataSourceService.queryByDataSource(probe).getId());
		probe.setType(2);
		assertNull(dataSourceService.queryByDataSource(probe));
	}

	@Test
	public void phyTableQueries() {
		DataSource ds = insertedDataSource("t-tab", "db");
		// db has users with two columns and empty with none; the table on db2 shares the tenant
		// but not the data source.
		PhyTable users = table(ds, "users", "uid", "age");
		PhyTable empty = table(ds, "empty");
		table(insertedDataSource("t-tab", "db2"), "other", "x");

		PhyTable con = new PhyTable();
		con.setDataSourceId(ds.getId());
		// Querying by data source id returns db's two tables with the data source code filled and
		// columns in insertion order; a table without columns gets an empty list, not null.
		List<PhyTable> tables = phyTableService.queryListByPhyTable(con);
		assertEquals(2, tables.size());
		assertEquals("users", tables.get(0).getCode());
		assertEquals("db", tables.get(0).getDataSourceCode());
		assertEquals(Arrays.asList("uid", "age"), codes(tables.get(0).getPhyTableColumns()));
		assertEquals(users.getId(), tables.get(0).getPhyTableColumns().get(0).getTableId());
		assertEquals("empty", tables.get(1).getCode());
		assertTrue(tables.get(1).getPhyTableColumns().isEmpty());

		PhyTable byId = phyTableService.queryByPhyTableId(users.getId());
		assertEquals(Arrays.asList("uid", "age"), codes(byId.getPhyTableColumns()));
		assertTrue(phyTableService.queryByPhyTableId(empty.getId()).getPhyTableColumns().isEmpty());

		con = new PhyTable();
		con.setCode("empty");
		con.setTenantId("t-tab");
		assertEquals(empty.getId(), phyTableService.queryByPhyTable(con).getId());

		// The tenant alone finds all three tables. With page size 2, page 2 holds the one
		// remaining row, and it is users, the first inserted, so this search lists newest first.
		PhyTablePage page = new PhyTablePage();
		page.setTenantId("t-tab");
		page.getPager().setPageSize(2);
		page.getPager().setCurrentPage(2);
		List<PhyTable> secondPage = phyTableService.queryWithSearchByList(page);
		assertEquals(3, page.getPager().getRowCount());
		assertEquals(1, secondPage.size());
		assertEquals(users.getId(), secondPage.get(0).getId());
	}

	@Test
	public void phyTableColumnJobs() {
		PhyTable t = table(insertedDataSource("t-col", "db"), "events", "ts", "kind");
		// A column is found by table id, table code and column code together.
		PhyTableColumn probe = new PhyTableColumn();
		probe.setTableId(t.getId());
		probe.setTableCode("events");
		probe.setCode("kind");
		PhyTableColumn kind = phyTableColumnService.queryByPhyTableColumn(probe);
		assertEquals("string", kind.getType());
		assertEquals(Integer.valueOf(1), kind.getStatus());

		// Only kind's status changes to 0: the table's first column, ts, still reads status 1
		// afterwards.
		kind.setStatus(0);
		phyTableColumnService.batchUpdateStatusPhyTableColumn(Arrays.asList(kind));
		assertEquals(Integer.valueOf(0), phyTableColumnService.queryByPhyTableColumn(probe).getStatus());
		assertEquals(Integer.valueOf(1), phyTableService.queryByPhyTableId(t.getId()).getPhyTableColumns().get(0).getStatus());

		// An unknown column code gives null, not an exception.
		probe.setCode("missing");
		assertNull(phyTableColumnService.queryByPhyTableColumn(probe));
	}

	@Test
	public void physicsModelServiceFindsTablesAndColumns() throws Exception {
		PhyTable t = table(insertedDataSource("t-model", "db"), "visits", "tenant_id", "url");
		// Tables are found by code within a tenant, so the same code in an unknown tenant gives
		// null; isExistPhyColumn then checks a column code within that table.
		assertEquals(t.getId(), PhysicsModelService.findPhyTable("visits", "t-model").getId());
		assertNull(PhysicsModelService.findPhyTable("visits", "t-none"));
		assertTrue(PhysicsModelService.isExistPhyColumn("visits", "url", "t-model"));
		assertFalse(PhysicsModelService.isExistPhyColumn("visits", "referrer", "t-model"));
	}

	@Test
	public void deleteByPhyTableRemovesTablesAndColumns() {
		DataSource ds = insertedDataSource("t-del", "db");
		PhyTable gone = table(ds, "gone", "a", "b");
		PhyTable kept = table(ds, "kept", "a");

		// Deleting columns by table id and code returns the rows removed, 2 for gone. The table
		// row is deleted separately through a condition with only the id set, returning 1, and
		// kept's column of the same code a stays.
		assertEquals(2, phyTableColumnService.deleteByPhyTable(gone.getId(), "gone"));
		PhyTable con = new PhyTable();
		con.setId(gone.getId());
		assertEquals(1, phyTableService.deleteByPhyTable(con));

		assertNull(phyTableService.queryByPhyTableId(gone.getId()));
		assertEquals(Arrays.asList("a"), codes(phyTableService.queryByPhyTableId(kept.getId()).getPhyTableColumns()));
	}
}

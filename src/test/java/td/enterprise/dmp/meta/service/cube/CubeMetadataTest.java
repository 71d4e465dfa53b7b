/*
 * Checks the cube metadata services against a database that is rebuilt once for the whole class.
 * Static helpers write domains, versioned fact tables with their columns, and cubes with a metric
 * and dimensions through the services' own insert paths. The tests then read those rows back
 * through lookup, build, join and delete methods. Each test uses its own fact and cube names, and
 * two domains are created so domain filtering can be seen to exclude rows. The last test instead
 * writes a table straight into the counter database over JDBC.
 */
package td.enterprise.dmp.meta.service.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.enterprise.dmp.meta.entity.cube.Domain;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.enterprise.dmp.meta.entity.cube.Metric;
import td.enterprise.dmp.meta.entity.logic.MetaIndicatorRelationship;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.page.cube.DimensionPage;
import td.enterprise.dmp.meta.page.cube.MetricPage;
import td.enterprise.dmp.meta.page.logic.MetaIndicatorRelationshipPage;
import td.enterprise.dmp.meta.service.BusinessModelService;
import td.enterprise.dmp.meta.service.logic.MetaIndicatorRelationshipService;
import td.enterprise.dmp.meta.util.CubeUtils;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * The helpers are public and static so other tests can build the same cube fixtures.
 */
public class CubeMetadataTest {

    /**
     * These service references and domain ids are set once in setUp and shared by all tests.
     */
    private static CubeService cubeService;
    private static FactTableService factTableService;
    private static ColumnService columnService;
    private static Integer domainId;
    private static Integer otherDomainId;

    @BeforeClass
    public static void setUp() throws Exception {
        // The context must be rebuilt before any bean lookup, so the services fetched below see
        // the fresh database.
        MetaDbSupport.freshContext();
        cubeService = ApplicationContextManager.getBean(CubeService.class);
        factTableService = ApplicationContextManager.getBean(FactTableService.class);
        columnService = ApplicationContextManager.getBean(ColumnService.class);
        // A second domain gives the filters something to exclude: lookups in otherDomainId must
        // not see rows stored under domainId.
        domainId = storeDomain("active_compute");
        otherDomainId = storeDomain("other_domain");
    }

    /** Stores a domain through DomainService and returns its id. */
    public static Integer storeDomain(String name) {
        Domain domain = new Domain();
        domain.setDomain(name);
        ApplicationContextManager.getBean(DomainService.class).insert(domain);
        // The id is read from the same object after insert, so this helper depends on insert
        // putting the generated key back into the passed entity.
        return domain.getId();
    }

    /** Stores a fact table with one column per name through FactTableService.fullInsert. */
    public static FactTable storeFact(String name, String version, Integer domainId, String... columns) throws Exception {
        FactTable fact = new FactTable();
        fact.setName(name);
        fact.setVersion(version);
        fact.setDomainId(domainId);
        // Every column gets type "string". The list is created here so fullInsert receives the
        // table and its columns together.
        fact.setColumns(new ArrayList<Column>());
        for (String columnName : columns) {
            Column column = new Column();
            column.setName(columnName);
            column.setType("string");
            fact.getColumns().add(column);
        }
        // fullInsert must assign column ids, because storeCube later finds metric and dimension
        // columns by reading those ids from this object.
        ApplicationContextManager.getBean(FactTableService.class).fullInsert(fact);
        return fact;
    }

    /** Stores a cube on the fact table through CubeService.fullInsert: a metric and dimensions in the given order. */
    public static Cube storeCube(String name, Integer domainId, String engine, FactTable fact, String metricColumn, String... dimensionColumns) throws Exception {
        Cube cube = new Cube();
        cube.setName(name);
        cube.setDomainId(domainId);
        cube.setEngine(engine);
        cube.setFactTableId(fact.getId());
        // Every cube stored by this helper belongs to tenant "t1".
        cube.setTenantId("t1");
        Metric metric = new Metric();
        metric.setName(name + "_metric");
        metric.setComputeBy("sum");
        // The metric column is resolved by name from the fact's columns; an unknown name yields a
        // null column id.
        metric.setColumnId(columnId(fact, metricColumn));
        cube.setMetric(metric);
        cube.setDimensions(new ArrayList<Dimension>());
        // Dimensions are added in argument order, which cubeFullInsertBuildAndDelete expects to
        // get back from buildByCubeName.
        for (String columnName : dimensionColumns) {
            Dimension dimension = new Dimension();
            dimension.setName(columnName);
            dimension.setColumnId(columnId(fact, columnName));
            cube.getDimensions().add(dimension);
        }
        ApplicationContextManager.getBean(CubeService.class).fullInsert(cube);
        return cube;
    }

    /**
     * Linear search by exact name over the columns held in memory; returns null when no column
     * matches.
     */
    private static Integer columnId(FactTable fact, String name) {
        for (Column column : fact.getColumns()) {
            if (column.getName().equals(name)) {
                return column.getId();
            }
        }
        return null;
    }

    /**
     * Keeps the list order, so callers sort first when the service gives no fixed order.
     */
    private static List<String> columnNames(List<Column> columns) {
        List<String> names = new ArrayList<String>();
        for (Column column : columns) {
            names.add(column.getName());
        }
        return names;
    }

    @Test
    public void domainLookup() {
        DomainService domainService = ApplicationContextManager.getBean(DomainService.class);
        // findByDomain returns the whole entity and checkDomain returns just the id; an unknown
        // name gives null from findByDomain.
        assertEquals(domainId, domainService.findByDomain("active_compute").getId());
        assertEquals(otherDomainId, domainService.checkDomain("other_domain"));
        assertNull(domainService.findByDomain("missing"));
    }

    @Test
    public void factTableVersionsAndFullDelete() throws Exception {
        // Versions are strings, and "10" must win over "9" even though "9" sorts after "10" as
        // text. Version "11" lives in the other domain, so it must not count as the last version
        // here.
        FactTable v9 = storeFact("events", "9", domainId, "a", "b");
        FactTable v10 = storeFact("events", "10", domainId, "c", "d");
        storeFact("events", "11", otherDomainId, "e");

        FactTable last = factTableService.buildLastVersionFact("events", domainId);
        assertEquals(v10.getId(), last.getId());
        List<String> names = columnNames(last.getColumns());
        // Sorted because the column order of the built fact is not asserted.
        Collections.sort(names);
        assertEquals(Arrays.asList("c", "d"), names);
        assertEquals(v9.getId(), factTableService.getFactByversion("events", "9", domainId).getId());
        // Version "11" exists, but only under otherDomainId, so the lookup in domainId finds
        // nothing.
        assertNull(factTableService.getFactByversion("events", "11", domainId));

        // fullDelete removes the fact and its columns. v9 keeps its columns and becomes the last
        // version again.
        factTableService.fullDelete(v10.getId());
        assertNull(factTableService.selectByPrimaryKey(v10.getId()));
        assertTrue(columnService.queryByFactTableId(v10.getId()).isEmpty());
        assertEquals(Arrays.asList("a", "b"), columnNames(columnService.queryByFactTableId(v9.getId())));
        assertEquals(v9.getId(), factTableService.getLastVersionFact("events", domainId).getId());
    }

    @Test
    public void cubeFullInsertBuildAndDelete() throws Exception {
        // Both cubes share one fact but use different engines; visits_bitmap is the control that
        // must survive deleting visits_cube.
        FactTable fact = storeFact("visits", "1", domainId, "city", "os", "pv");
        Cube cube = storeCube("visits_cube", domainId, "kylin", fact, "pv", "os", "city");
        Cube kept = storeCube("visits_bitmap", domainId, "bitmap", fact, "pv", "city");

        // buildByCubeName fills the metric and each dimension with its joined column, so
        // getColumn() is non-null below.
        Cube built = cubeService.buildByCubeName("visits_cube", domainId);
        assertEquals(cube.getMetric().getId(), built.getMetric().getId());
        assertEquals("pv", built.getMetric().getColumn().getName());
        List<String> dimensionNames = new ArrayList<String>();
        for (Dimension dimension : built.getDimensions()) {
            dimensionNames.add(dimension.getName() + ":" + dimension.getColumn().getName());
        }
        // Dimensions come back in insertion order, os then city, each paired with the column of
        // the same name.
        assertEquals(Arrays.asList("os:os", "city:city"), dimensionNames);

        // The engine filter leaves only the kylin cube, and the same query in otherDomainId
        // returns nothing.
        List<Cube> kylinCubes = cubeService.buildCubesByFactNameEngine("visits", "kylin", domainId);
        assertEquals(1, kylinCubes.size());
        assertEquals(cube.getId(), kylinCubes.get(0).getId());
        assertEquals(2, kylinCubes.get(0).getDimensions().size());
        assertTrue(cubeService.buildCubesByFactNameEngine("visits", "kylin", otherDomainId).isEmpty());

        // The expected order of the joined dimension columns is city, os, which is not the
        // dimension insertion order os, city.
        assertEquals(Arrays.asList("city", "os"), columnNames(columnService.queryJoinDimensionByCubeId(cube.getId())));
        assertEquals(Arrays.asList("pv"), columnNames(columnService.queryJoinMetricByCubeId(cube.getId())));
        // A probe with only a name set is used as the filter, and it matches exactly one metric,
        // the one on the kept cube.
        Metric probe = new Metric();
        probe.setName("visits_bitmap_metric");
        List<Metric> metrics = ApplicationContextManager.getBean(MetricService.class).queryByMetric(probe);
        assertEquals(1, metrics.size());
        assertEquals(kept.getId(), metrics.get(0).getCubeId());

        // After fullDelete, the cube name no longer resolves and no dimension or metric rows
        // remain for its id; the other cube on the same fact still builds.
        cubeService.fullDelete(cube.getId());
        assertNull(cubeService.getCubeByCubeName("visits_cube", domainId));
        DimensionPage dimensionPage = new DimensionPage();
        dimensionPage.setCubeId(cube.getId());
        assertEquals(0, ApplicationContextManager.getBean(DimensionService.class).queryByCount(dimensionPage));
        MetricPage metricPage = new MetricPage();
        metricPage.setCubeId(cube.getId());
        assertEquals(0, ApplicationContextManager.getBean(MetricService.class).queryByCount(metricPage));
        assertEquals(kept.getId(), cubeService.buildByCubeName("visits_bitmap", domainId).getId());
    }

    @Test
    public void freshIndicatorCubesCreatesCubeOnceAndRelationshipEachPass() throws Exception {
        // Key is "code#display name" and value is a comma list of "dimension#display name" pairs.
        // The second call with the same input checks that nothing is duplicated.
        Map<String, String> indicators = new HashMap<String, String>();
        indicators.put("age_dist#年龄分布", "gender#性别,city#城市");
        cubeService.freshIndicatorCubes(domainId, "t1", "7", indicators);
        cubeService.freshIndicatorCubes(domainId, "t1", "7", indicators);

        // The indicator code becomes the cube name.
        Cube cube = cubeService.getCubeByCubeName("age_dist", domainId);
        MetricPage metricPage = new MetricPage();
        metricPage.setCubeId(cube.getId());
        List<Metric> metrics = ApplicationContextManager.getBean(MetricService.class).queryByList(metricPage);
        // A single "counter" metric after two passes shows the cube is created only once.
        assertEquals(1, metrics.size());
        assertEquals("counter", metrics.get(0).getComputeBy());
        DimensionPage dimensionPage = new DimensionPage();
        dimensionPage.setCubeId(cube.getId());
        // The order direction is switched so the dimensions list in the input order checked below.
        dimensionPage.getPager().setOrderDirection(false);
        List<String> dimensions = new ArrayList<String>();
        for (Dimension dimension : ApplicationContextManager.getBean(DimensionService.class).queryByList(dimensionPage)) {
            dimensions.add(dimension.getName() + "#" + dimension.getDisplayName() + "#" + dimension.getDefaultValue());
        }
        // Each dimension takes its name and display name from the pair, and its default value
        // equals its name.
        assertEquals(Arrays.asList("gender#性别#gender", "city#城市#city"), dimensions);

        MetaIndicatorRelationshipPage page = new MetaIndicatorRelationshipPage();
        page.setCode("age_dist");
        List<MetaIndicatorRelationship> relationships = ApplicationContextManager.getBean(MetaIndicatorRelationshipService.class).queryByList(page);
        // Two relationships after two calls, one per pass, all on the same cube with the display
        // name "年龄分布" and account id type code "7".
        assertEquals(2, relationships.size());
        for (MetaIndicatorRelationship relationship : relationships) {
            assertEquals(cube.getId(), relationship.getCubeId());
            assertEquals("年龄分布", relationship.getName());
            assertEquals("7", relationship.getAccountIdTypeCode());
        }
    }

    @Test
    public void businessModelReadsTheTagCube() throws Exception {
        // Column order here is the order expected back from buildPhyTableColumnForCube: the three
        // dimensions first, then the metric column "bitmap".
        FactTable fact = storeFact("tag_fact", "1", domainId, "tenant_id", "object_type", "object_id", "bitmap");
        storeCube("tag_bitmap", domainId, "bitmap", fact, "bitmap", "tenant_id", "object_type", "object_id");

        // Only biz_tag_element resolves to the stored bitmap cube; biz_crowd and system_tag give
        // null.
        assertEquals("tag_bitmap", BusinessModelService.findCubeName("biz_tag_element"));
        assertNull(BusinessModelService.findCubeName("biz_crowd"));
        List<String> codes = new ArrayList<String>();
        for (PhyTableColumn column : BusinessModelService.buildPhyTableColumnForCube("static_attribute_tag")) {
            codes.add(column.getCode());
        }
        assertEquals(Arrays.asList("tenant_id", "object_type", "object_id", "bitmap"), codes);
        assertNull(BusinessModelService.buildPhyTableColumnForCube("system_tag"));

        // In the criteria, object_type is fixed to the quoted argument, and every other cube
        // column becomes a ${column} placeholder.
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("tenant_id", "${tenant_id}");
        expected.put("object_type", "'biz_tag_element'");
        expected.put("object_id", "${object_id}");
        expected.put("bitmap", "${bitmap}");
        assertEquals(expected, BusinessModelService.buildBitmapCriteria("biz_tag_element"));
    }

    @Test
    public void queryEnumValueReadsTheCounterTable() throws Exception {
        Configuration conf = Configuration.getInstance();
        // The counter connection settings come from configuration, and the database is created
        // first when it does not exist.
        String url = conf.getConfig("counter.jdbc.url");
        String user = conf.getConfig("counter.jdbc.username");
        String password = conf.getConfig("counter.jdbc.password");
        MetaDbSupport.createDatabaseIfAbsent(url, user, password);
        try (Connection con = DriverManager.getConnection(url, user, password); Statement st = con.createStatement()) {
            // Dropping first lets reruns start from the same three rows.
            st.execute("DROP TABLE IF EXISTS visit_counter");
            st.execute("CREATE TABLE visit_counter (city varchar(32), pv int)");
            st.execute("INSERT INTO visit_counter VALUES ('bj', 1), ('sh', 2), ('bj', 3)");
        }
        // Three rows hold two distinct cities, so the result is the distinct values bj and sh; it
        // is sorted because its order is not asserted.
        List<String> values = new ArrayList<String>(CubeUtils.queryEnumValue("visit_counter", "city"));
        Collections.sort(values);
        assertEquals(Arrays.asList("bj", "sh"), values);
    }
}

/*
 * Builds crowd SQL with the static MetaSqlService methods over the metadata stored by
 * CrowdMetadataFixture and compares each script with an exact expected string. Most scripts are
 * then run through fx.offsets, which checks which account offsets they select from the fixture's
 * rows. script() turns a Condition JSON into the non-real-time script for TENANT after validate.
 * The constants hold the shared select prefix and the two join clauses that recur across
 * expectations. Export and static-tag tests also run their SQL, through fx.jdbc or fx.offsets, so
 * every expected offset list depends on the fixture data.
 */
package td.enterprise.dmp.meta.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static td.enterprise.dmp.meta.service.CrowdMetadataFixture.ID_TYPE;
import static td.enterprise.dmp.meta.service.CrowdMetadataFixture.TENANT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.JsonUtils;
import td.enterprise.dmp.lang.Condition;

/**
 * Crowd SQL built from the stored crowd metadata, each script also run on the fixture's tables.
 */
public class MetaSqlServiceTest {

	/**
	 * Set once in storeMetadata and read by every test: stored objects by code, the JDBC template
	 * and the offsets helper.
	 */
	private static CrowdMetadataFixture fx;

	@BeforeClass
	public static void storeMetadata() throws Exception {
		fx = CrowdMetadataFixture.store();
	}

	/**
	 * The id type is always tdid here. validate runs before building, so a malformed condition
	 * fails before MetaSqlService sees it.
	 */
	private static String script(String objectType, String objectCode, String query) throws Exception {
		Condition condition = JsonUtils.jsonToObject("{\"indice\":{\"objectIdType\":\"tdid\",\"objectCode\":\""
				+ objectCode + "\",\"objectType\":\"" + objectType + "\"},\"query\":" + query + "}", Condition.class);
		condition.validate();
		return MetaSqlService.buildNoneRCConditionScript(condition, TENANT);
	}

	/**
	 * Every single-level script starts with the account's tenant, the literal id type 'tdid' and
	 * its offset, all on alias a.
	 */
	private static final String SELECT = "select a.tenant_id,'tdid',a.offset,";
	/**
	 * The inner join matches device_id with both partitions pinned, and repeats the partition
	 * filter in where. It ends with "and " so the condition clauses follow directly.
	 */
	private static final String ACCOUNT_JOIN_BEHAVIOR = " from crowd_account a join crowd_behavior b"
			+ " on (a.device_id = b.device_id and a.dt='2016-01-01' and b.dt='2016-01-01')"
			+ " where a.dt='2016-01-01' and b.dt='2016-01-01' and ";
	/**
	 * The left outer join keeps accounts without a collection row (their collection columns come
	 * back null) and also matches on tenant_id.
	 */
	private static final String ACCOUNT_JOIN_COLLECTION = " from crowd_account a left outer join crowd_collection c"
			+ " on (a.device_id = c.device_id and a.tenant_id = c.tenant_id and a.dt='2016-01-01' and c.dt='2016-01-01')";

	@Test
	public void accountTermScript() throws Exception {
		// An account-only query reads crowd_account alone; the three spaces before order by are
		// part of the expected output.
		String sql = script("MetaAccount", "user", "{\"bool\":{\"must\":[{\"term\":{\"gender\":{\"eq\":\"m\"}}}]}}");
		assertEquals(SELECT + "'${object_type}','${object_id}' from crowd_account a"
				+ " where a.dt='2016-01-01' and (a.gender = 'm')   order by a.offset", sql);
		assertEquals(Arrays.asList(1), fx.offsets(sql));
	}

	@Test
	public void collectionTermScript() throws Exception {
		// A collection query carries the '${tag_rule_id}' placeholder instead of the object type
		// and id pair.
		String sql = script("MetaStaticAttributeCollection", "profile",
				"{\"bool\":{\"must\":[{\"term\":{\"city\":{\"eq\":\"bj\"}}}]}}");
		assertEquals(SELECT + "'${tag_rule_id}'" + ACCOUNT_JOIN_COLLECTION
				+ " where a.dt='2016-01-01' and c.dt='2016-01-01' and (c.city = 'bj')   order by a.offset", sql);
		assertEquals(Arrays.asList(1), fx.offsets(sql));
	}

	@Test
	public void behaviorTermScriptsWithMustAndMustNot() throws Exception {
		// Two must qualifiers are joined with and; a range on log_time casts the column to date
		// before comparing.
		String must = script("MetaBehavior", "visit", "{\"bool\":{\"must\":[{\"term\":{\"event\":{\"eq\":\"buy\"}}},"
				+ "{\"range\":{\"log_time\":{\"gte\":\"2016-01-01\"}}}]}}");
		assertEquals(SELECT + "'${object_type}','${object_id}'" + ACCOUNT_JOIN_BEHAVIOR
				+ "(b.event = 'buy') and (cast(b.log_time as date) >= '2016-01-01')"
				+ " group by a.offset ,a.tenant_id  order by a.offset", must);
		assertEquals(Arrays.asList(1, 2), fx.offsets(must));
		// must_not turns eq into <>, and that selects only offset 2.
		String mustNot = script("MetaBehavior", "visit", "{\"bool\":{\"must_not\":[{\"term\":{\"event\":{\"eq\":\"buy\"}}}]}}");
		assertEquals(SELECT + "'${object_type}','${object_id}'" + ACCOUNT_JOIN_BEHAVIOR
				+ "(b.event <> 'buy') group by a.offset ,a.tenant_id  order by a.offset", mustNot);
		assertEquals(Arrays.asList(2), fx.offsets(mustNot));
	}

	/**
	 * bool filters on the aggregate named agg; sub.aggs defines agg and sub.query filters rows
	 * before aggregating.
	 */
	private static String aggregation(String bool, String aggregation, String subBool) {
		return "{\"bool\":" + bool + ",\"sub\":{\"aggs\":{\"agg\":" + aggregation + "},\"query\":{\"bool\":" + subBool + "}}}";
	}

	private static final String BUY = "{\"must\":[{\"term\":{\"event\":{\"eq\":\"buy\"}}}]}";

	@Test
	public void behaviorAggregationScriptsWithSubQueryFilter() throws Exception {
		// The aggregate is computed in an inner query under alias field + "Alias" (log_timeAlias),
		// and the outer query l applies the agg range to it; at least two buy events leaves only
		// offset 1.
		String count = script("MetaBehavior", "visit", aggregation("{\"must\":[{\"range\":{\"agg\":{\"gte\":2}}}]}",
				"{\"count\":{\"field\":\"log_time\"}}", BUY));
		assertEquals("select l.tenant_id,'tdid',l.offset,'${object_type}','${object_id}' from ("
				+ SELECT + "'${object_type}','${object_id}', (count(b.log_time)) as log_timeAlias " + ACCOUNT_JOIN_BEHAVIOR
				+ "(b.event = 'buy') group by a.offset ,a.tenant_id  order by a.offset) l"
				+ " where (l.log_timeAlias >= 2) group by l.offset ,l.tenant_id order by l.offset", count);
		assertEquals(Arrays.asList(1), fx.offsets(count));
		// sum(amount) over buy events at most 10 selects offset 2.
		String sum = script("MetaBehavior", "visit", aggregation("{\"must\":[{\"range\":{\"agg\":{\"lte\":10}}}]}",
				"{\"sum\":{\"field\":\"amount\"}}", BUY));
		assertEquals("select l.tenant_id,'tdid',l.offset,'${object_type}','${object_id}' from ("
				+ SELECT + "'${object_type}','${object_id}', (sum(b.amount)) as amountAlias " + ACCOUNT_JOIN_BEHAVIOR
				+ "(b.event = 'buy') group by a.offset ,a.tenant_id  order by a.offset) l"
				+ " where (l.amountAlias <= 10) group by l.offset ,l.tenant_id order by l.offset", sum);
		assertEquals(Arrays.asList(2), fx.offsets(sum));
	}

	@Test
	public void subQueryMustNotFiltersOnTheSubQuerysQualifiers() throws Exception {
		// A must_not in the sub-query becomes <> in the inner where clause, and the name agg never
		// becomes a column of b.
		String sql = script("MetaBehavior", "visit", aggregation("{\"must\":[{\"range\":{\"agg\":{\"gte\":1}}}]}",
				"{\"count\":{\"field\":\"log_time\"}}", "{\"must_not\":[{\"term\":{\"event\":{\"eq\":\"buy\"}}}]}"));
		assertTrue(sql, sql.contains(ACCOUNT_JOIN_BEHAVIOR + "(b.event <> 'buy') group by"));
		assertFalse(sql, sql.contains("b.agg"));
		// The result is not checked: running without an SQL error is the check.
		fx.offsets(sql); // well-formed: it runs
	}

	@Test
	public void mustNotRangeAndLikeAndTheAggregateFilterSelectTheRightAccounts() throws Exception {
		// must_not range excludes ages 26–40, and must_not like excludes gender matching m; both
		// leave offset 2.
		assertEquals(Arrays.asList(2), fx.offsets(script("MetaAccount", "user",
				"{\"bool\":{\"must_not\":[{\"range\":{\"age\":{\"gte\":26,\"lte\":40}}}]}}")));
		assertEquals(Arrays.asList(2), fx.offsets(script("MetaAccount", "user",
				"{\"bool\":{\"must_not\":[{\"term\":{\"gender\":{\"like\":\"m\"}}}]}}")));
		// A sub with aggs but no query aggregates every visit row; a sum of at least 10 selects
		// offset 1.
		assertEquals(Arrays.asList(1), fx.offsets(script("MetaBehavior", "visit", "{\"bool\":{\"must\":[{\"range\":{\"agg\":{\"gte\":10}}}]},"
				+ "\"sub\":{\"aggs\":{\"agg\":{\"sum\":{\"field\":\"amount\"}}}}}")));
		assertEquals(Arrays.asList(2), fx.offsets(script("MetaBehavior", "visit", aggregation("{\"must\":[{\"range\":{\"agg\":{\"gte\":1}}}]}",
				"{\"count\":{\"field\":\"log_time\"}}", "{\"must_not\":[{\"term\":{\"event\":{\"eq\":\"buy\"}}}]}"))));
		// must_not on the aggregate drops accounts with two or more buy events, leaving offset 2.
		assertEquals(Arrays.asList(2), fx.offsets(script("MetaBehavior", "visit", aggregation("{\"must_not\":[{\"range\":{\"agg\":{\"gte\":2}}}]}",
				"{\"count\":{\"field\":\"log_time\"}}", BUY))));
	}

	@Test
	public void aValueIsLeftUnquotedOnlyWhenItIsADateFunctionCall() throws Exception {
		// A value that is a date_sub call is left unquoted, so the database evaluates it.
		String since = script("MetaBehavior", "visit", "{\"bool\":{\"must\":[{\"range\":{\"log_time\":"
				+ "{\"gte\":\"date_sub('2016-01-02', interval 1 day)\"}}}]}}");
		assertTrue(since, since.contains("(cast(b.log_time as date) >= date_sub('2016-01-02', interval 1 day))"));
		assertEquals(Arrays.asList(1, 2), fx.offsets(since));
		// Text that merely contains "date_sub(" stays quoted as a literal and matches no account.
		String text = script("MetaAccount", "user", "{\"bool\":{\"must\":[{\"term\":{\"gender\":{\"eq\":\"m or see date_sub(\"}}}]}}");
		assertTrue(text, text.contains("(a.gender = 'm or see date_sub(')"));
		assertEquals(Arrays.asList(), fx.offsets(text));
	}

	/**
	 * attributes is a comma-separated list; the expected exportColumns carry no spaces.
	 */
	private static Map<String, String> exportConfig(String objectType, String objectCode, String attributes) {
		Map<String, String> config = new HashMap<String, String>();
		config.put("objectType", objectType);
		config.put("objectIdType", ID_TYPE);
		config.put("objectCode", objectCode);
		config.put("attributes", attributes);
		return config;
	}

	@Test
	public void crowdExportSql() throws Exception {
		Map<String, String> account = exportConfig("MetaAccount", "user", "gender, age");
		Map<String, String> collection = exportConfig("MetaStaticAttributeCollection", "profile", "city");

		// Account export puts device_id first and has no where clause, so all three fixture
		// accounts come back.
		Map<String, String> export = MetaSqlService.buildCrowdExportSql(TENANT, Arrays.asList(account));
		assertEquals("select a.device_id,a.gender,a.age from crowd_account a", export.get("sql"));
		assertEquals("device_id,gender,age", export.get("exportColumns"));
		assertEquals(3, fx.jdbc.queryForList(export.get("sql")).size());

		export = MetaSqlService.buildCrowdExportSql(TENANT, Arrays.asList(collection));
		assertEquals("select a.device_id,c.city" + ACCOUNT_JOIN_COLLECTION, export.get("sql"));
		assertEquals("device_id,city", export.get("exportColumns"));

		// Account columns come before collection columns even though the collection config is
		// listed first.
		export = MetaSqlService.buildCrowdExportSql(TENANT, Arrays.asList(collection, account));
		assertEquals("select a.device_id,a.gender,a.age,c.city" + ACCOUNT_JOIN_COLLECTION, export.get("sql"));
		assertEquals("device_id,gender,age,city", export.get("exportColumns"));
		List<String> cities = new ArrayList<String>();
		for (Map<String, Object> row : fx.jdbc.queryForList(export.get("sql") + " order by a.offset")) {
			cities.add((String) row.get("city"));
		}
		// The third account has no collection row, so the left join gives it a null city.
		assertEquals(Arrays.asList("bj", "sh", null), cities);

		// An export with only a behavior object is refused with a BusinessException.
		try {
			MetaSqlService.buildCrowdExportSql(TENANT, Collections.singletonList(exportConfig("MetaBehavior", "visit", "event")));
			fail();
		} catch (BusinessException e) {
			assertEquals("人群数据导出必须指定账户表或账户静态属性表。", e.getMessage());
		}
	}

	@Test
	public void staticAttributeTagScripts() throws Exception {
		// With a tenant, the tag script filters on the account partition and selects offsets 1 and
		// 2.
		String account = MetaSqlService.buildStaticAttributeTagScript(ID_TYPE, fx.objects.get("user"), TENANT);
		assertEquals(SELECT + "a.gender from crowd_account a where a.dt='2016-01-01'", account);
		assertEquals(Arrays.asList(1, 2), fx.offsets(account + " order by a.offset"));
		String collection = MetaSqlService.buildStaticAttributeTagScript(ID_TYPE, fx.objects.get("user"),
				fx.objects.get("profile"), TENANT);
		assertEquals(SELECT + "c.city" + ACCOUNT_JOIN_COLLECTION + " where a.dt='2016-01-01'", collection);
		assertEquals(Arrays.asList(1, 2), fx.offsets(collection + " order by a.offset"));

		// no tenant: no tenant or partition filter, and the join keeps its conditions
		String allTenants = MetaSqlService.buildStaticAttributeTagScript(ID_TYPE, fx.objects.get("user"), null);
		assertEquals(SELECT + "a.gender from crowd_account a", allTenants);
		// Without a tenant, every account is selected, including offset 3.
		assertEquals(Arrays.asList(1, 2, 3), fx.offsets(allTenants + " order by a.offset"));
		allTenants = MetaSqlService.buildStaticAttributeTagScript(ID_TYPE, fx.objects.get("user"), fx.objects.get("profile"), null);
		assertEquals(SELECT + "c.city" + ACCOUNT_JOIN_COLLECTION, allTenants);
		assertEquals(Arrays.asList(1, 2, 3), fx.offsets(allTenants + " order by a.offset"));
	}
}

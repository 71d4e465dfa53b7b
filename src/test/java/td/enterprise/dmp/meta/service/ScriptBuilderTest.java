/*
 * Checks the static script builders by turning one JSON condition into script text and comparing
 * it with the exact expected string. The condition holds a term on city with two values and a day
 * range. It goes to three builders: the cube query, the cube time-range script, and the profile
 * query script, which takes a map of conditions.
 */
package td.enterprise.dmp.meta.service;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import td.enterprise.dmp.common.util.JsonUtils;
import td.enterprise.dmp.lang.Condition;

/**
 * The builders that read no metadata: cube query scripts and the profile query script.
 */
public class ScriptBuilderTest {

	/**
	 * Wraps the given clauses in query.bool.must under a fixed indice, whose domain and objectCode
	 * become the table name active_compute.cross_screen_account in the cube scripts.
	 */
	private static Condition condition(String must) {
		return JsonUtils.jsonToObject("{\"indice\":{\"domain\":\"active_compute\",\"objectCode\":\"cross_screen_account\"},"
				+ "\"query\":{\"bool\":{\"must\":[" + must + "]}}}", Condition.class);
	}

	/**
	 * The two-value eq list becomes (city = 'bj' or city = 'sh'), and gte/lte become day >=
	 * 20160101 and day <= 20160131.
	 */
	private static final String TERM_AND_RANGE = "{\"term\":{\"city\":{\"eq\":[\"bj\",\"sh\"]}}},"
			+ "{\"range\":{\"day\":{\"gte\":20160101,\"lte\":20160131}}}";

	@Test
	public void cubeQueryScriptJoinsEveryQualifier() {
		assertEquals("select * from active_compute.cross_screen_account where (city = 'bj' or city = 'sh')"
				+ " and (day >= 20160101 and day <= 20160131);",
				MetaBitmapService.buildCubeQueryScript(condition(TERM_AND_RANGE), "t1"));
	}

	@Test
	public void cubeQueryScriptForTimeRangeIteratesOverTheRange() {
		// The day range is replaced here by a between on the iteration variable, and the ${...}
		// placeholders stay unresolved in the output.
		assertEquals("mau=null;times = ${timeRangeMethod}(20160101,20160131,${order});times.each {activeuser="
				+ "select * from active_compute.cross_screen_account where (city = 'bj' or city = 'sh')"
				+ " and day between $it and add($it,${timeQuota});mau=merge(mau,formatQer(activeuser,it,0d));};return mau;",
				MetaBitmapService.buildCubeQueryScriptForTimeRange(condition(TERM_AND_RANGE), "t1"));
	}

	@Test
	public void esQueryScriptPrefixesTheProfileKey() {
		// Each map entry is one condition; the tenant "t1" and crowd id "9" arguments appear in
		// the where clause as tenant_id = 't1' and crowds.9.id = '9'.
		Map<String, Condition> conditions = new LinkedHashMap<String, Condition>();
		conditions.put("c1", condition(TERM_AND_RANGE));
		// Every column gets the td_online_screen_profile prefix, and the two qualifiers are joined
		// by the unresolved ${andOrOperator} placeholder instead of and.
		assertEquals("select * from user_profile where tenant_id = 't1' and crowds.9.id = '9' and"
				+ " ((td_online_screen_profile.city = 'bj' or td_online_screen_profile.city = 'sh') ${andOrOperator}"
				+ " (td_online_screen_profile.day >= 20160101 and td_online_screen_profile.day <= 20160131))",
				MetaSqlService.buildEsQueryScript(conditions, "t1", "9"));
	}
}

/*
 * Tests the condition Definition parsed from JSON. A full definition must pass validate and must
 * map back to the same structure, and each broken definition in a set must be rejected with a
 * BusinessException.
 */
package td.enterprise.dmp.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.JsonUtils;

public class DefinitionTest {

	/**
	 * Covers the parts together: a filter that combines conditions by name with and and not, c1
	 * with a full indice and a term plus a range, c2 with only an object code, a must_not term
	 * whose eq holds a list, and a sub aggregation whose query filters on the alias cnt.
	 */
	static final String DEFINITION = "{\"filter\":{\"and\":[{\"condition\":\"c1\"},{\"not\":{\"condition\":\"c2\"}}]},"
			+ "\"condition\":{"
			+ "\"c1\":{\"indice\":{\"domain\":\"dmp\",\"objectIdType\":\"tdid\",\"objectCode\":\"account\",\"objectType\":\"MetaAccount\"},"
			+ "\"query\":{\"bool\":{\"must\":[{\"term\":{\"name\":{\"like\":\"abc\"}}},{\"range\":{\"age\":{\"gte\":18,\"lt\":30}}}]}}},"
			+ "\"c2\":{\"indice\":{\"objectCode\":\"behavior\"},"
			+ "\"query\":{\"bool\":{\"must_not\":[{\"term\":{\"city\":{\"eq\":[\"bj\",\"sh\"]}}}]},"
			+ "\"sub\":{\"aggs\":{\"a\":{\"count\":{\"field\":\"id\",\"alias\":\"cnt\"}}},"
			+ "\"query\":{\"bool\":{\"must\":[{\"term\":{\"cnt\":{\"gt\":2}}}]}}}}}}}";

	@Test
	public void parsedDefinitionValidatesAndMapsBackToTheSameStructure() {
		Definition definition = JsonUtils.jsonToObject(DEFINITION, Definition.class);
		assertTrue(definition.validate());
		// toMap is compared with a plain parse of the same text, so any key it adds, drops or
		// renames fails the test.
		assertEquals(JsonUtils.jsonToObject(DEFINITION, Map.class), definition.toMap());
	}

	@Test
	public void invalidDefinitionsAreRejected() {
		// A one-condition template whose query is filled in for each case; ok is a minimal valid
		// query, so each case below differs from a valid definition in one place.
		String cond = "\"condition\":{\"c1\":{\"indice\":{\"objectCode\":\"o\"},\"query\":%s}}";
		String ok = "{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1}}}]}}";
		// In order, the rejected shapes are: an empty filter, a filter with both condition and
		// not, no condition section, a missing indice, an empty indice, an empty query, an empty
		// bool, the same term under both must and must_not, a term naming two fields, a term and a
		// range in one clause, a term with two operators, a range with both gt and gte, a field
		// with no operator, two aggregations, one aggregation with two functions, and an empty
		// sub.
		String[] invalid = {
				"{\"filter\":{}," + String.format(cond, ok) + "}",
				"{\"filter\":{\"condition\":\"c1\",\"not\":{\"condition\":\"c1\"}}," + String.format(cond, ok) + "}",
				"{\"filter\":{\"condition\":\"c1\"}}",
				"{\"filter\":{\"condition\":\"c1\"},\"condition\":{\"c1\":{\"query\":" + ok + "}}}",
				"{\"filter\":{\"condition\":\"c1\"},\"condition\":{\"c1\":{\"indice\":{},\"query\":" + ok + "}}}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond,
						"{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1}}}],\"must_not\":[{\"term\":{\"a\":{\"eq\":1}}}]}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond,
						"{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1},\"b\":{\"eq\":2}}}]}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond,
						"{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1}},\"range\":{\"a\":{\"gt\":1}}}]}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1,\"ne\":2}}}]}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{\"must\":[{\"range\":{\"a\":{\"gt\":1,\"gte\":2}}}]}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{\"must\":[{\"term\":{\"a\":{}}}]}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1}}}]},"
						+ "\"sub\":{\"aggs\":{\"x\":{\"count\":{\"field\":\"id\"}},\"y\":{\"sum\":{\"field\":\"v\"}}}}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1}}}]},"
						+ "\"sub\":{\"aggs\":{\"x\":{\"count\":{\"field\":\"id\"},\"sum\":{\"field\":\"v\"}}}}}") + "}",
				"{\"filter\":{\"condition\":\"c1\"}," + String.format(cond, "{\"bool\":{\"must\":[{\"term\":{\"a\":{\"eq\":1}}}]},\"sub\":{}}") + "}" };
		for (String json : invalid) {
			Definition definition = JsonUtils.jsonToObject(json, Definition.class);
			try {
				// validate either throws or returns; any return, even false, counts as acceptance
				// and fails the test, while an exception of another type makes the test error out.
				definition.validate();
				fail("accepted: " + json);
			} catch (BusinessException expected) {
			}
		}
	}
}

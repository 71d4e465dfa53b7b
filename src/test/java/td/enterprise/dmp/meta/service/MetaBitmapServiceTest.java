/*
 * Checks the exact script strings that the static MetaBitmapService builders return over
 * tag_bitmap and crowd_bitmap. setUp first opens a fresh metadata context, then stores the default
 * bitmap domain and the two cubes, each over a fact with the same five columns. The helpers build
 * the inputs: term and condition write Condition JSON, definition names conditions c1..cn under a
 * filter, and tag writes the expected tag_bitmap query. The whole strings are compared, so column
 * order, spaces, variable names and quote escaping all count. bitmapScripts also stores a cube
 * with no dimensions in a separate domain to reach the error path.
 */
package td.enterprise.dmp.meta.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.JsonUtils;
import td.enterprise.dmp.lang.Condition;
import td.enterprise.dmp.lang.Definition;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.enterprise.dmp.meta.service.cube.CubeMetadataTest;
import td.enterprise.dmp.test.MetaDbSupport;

/**
 * The bitmap builders that read the tag_bitmap and crowd_bitmap cubes of the default domain.
 */
public class MetaBitmapServiceTest {

    /**
     * Tenant passed to every builder; it shows up as 't1' and as the first rowkey segment in
     * expected strings.
     */
    private static final String T = "t1";
    /**
     * Prefix of every expected tag_bitmap query; it ends after "where " so the helpers append only
     * the clause.
     */
    private static final String TAG = "select * from active_compute.tag_bitmap where ";
    /**
     * Kept so bitmapScripts can store a second tag_bitmap cube over the same fact without
     * dimension columns.
     */
    private static FactTable tagFact;

    @BeforeClass
    public static void setUp() throws Exception {
        MetaDbSupport.freshContext();
        Integer domainId = CubeMetadataTest.storeDomain(Configuration.getInstance().getConfig("bitmap.domain.default"));
        String[] columns = {"tenant_id", "account_id_type", "object_type", "object_id", "bitmap"};
        tagFact = CubeMetadataTest.storeFact("tag_fact", "1", domainId, columns);
        // The four names after the measure are the cube's dimension columns; bitmapScripts shows a
        // cube stored without them is refused.
        CubeMetadataTest.storeCube("tag_bitmap", domainId, "bitmap", tagFact, "bitmap", "tenant_id", "account_id_type", "object_type", "object_id");
        FactTable crowdFact = CubeMetadataTest.storeFact("crowd_fact", "1", domainId, columns);
        CubeMetadataTest.storeCube("crowd_bitmap", domainId, "bitmap", crowdFact, "bitmap", "tenant_id", "account_id_type", "object_type", "object_id");
    }

    /** The tag_bitmap query; buildBitmapCriteria's map puts the columns in this order. */
    private static String tag(String objectType, String objectIdClause) {
        // The object type is passed already quoted. For example, tag("'gender_attribute'",
        // "object_id='male'") yields TAG + "tenant_id='t1' and object_type='gender_attribute' and
        // account_id_type='7' and object_id='male';", where '7' is the objectIdType that
        // condition() sets.
        return TAG + "tenant_id='t1' and object_type=" + objectType + " and account_id_type='7' and " + objectIdClause + ";";
    }

    private static String condition(String bool, String qualifiers) {
        // The indice is fixed to id type "7" on tag_bitmap; bool is the clause key such as must or
        // must_not, and qualifiers is comma-joined JSON.
        return "{\"indice\":{\"objectIdType\":\"7\",\"objectCode\":\"tag_bitmap\"},\"query\":{\"bool\":{\"" + bool + "\":[" + qualifiers + "]}}}";
    }

    private static String term(String attribute, String operatorValue) {
        // operatorValue is the operator object, for example {"eq":"male"} or {"eq":["bj","sh"]}.
        return "{\"term\":{\"" + attribute + "\":" + operatorValue + "}}";
    }

    private static String rc(String bool, String qualifiers) throws Exception {
        return MetaBitmapService.buildRCConditionScript(JsonUtils.jsonToObject(condition(bool, qualifiers), Condition.class), T);
    }

    /**
     * Conditions are named c1, c2, … in argument order, matching the {"condition":"cN"} references
     * in the filter. Two arguments give {"filter":F,"condition":{"c1":A,"c2":B}}.
     */
    private static Definition definition(String filter, String... conditions) {
        StringBuilder json = new StringBuilder("{\"filter\":").append(filter).append(",\"condition\":{");
        for (int i = 0; i < conditions.length; i++) {
            json.append(i == 0 ? "" : ",").append("\"c").append(i + 1).append("\":").append(conditions[i]);
        }
        return JsonUtils.jsonToObject(json.append("}}").toString(), Definition.class);
    }

    @Test
    public void realTimeConditionScripts() throws Exception {
        // eq maps to =, ne to <>, a list to in, and must_not over a list to not in. A single quote
        // in a value is escaped with a backslash (the Java literal "O\\'Brien" is O\'Brien).
        assertEquals(tag("'gender_attribute'", "object_id='male'"), rc("must", term("gender", "{\"eq\":\"male\"}")));
        assertEquals(tag("'gender_attribute'", "object_id<>'male'"), rc("must", term("gender", "{\"ne\":\"male\"}")));
        assertEquals(tag("'city_attribute'", "object_id in ('bj','sh')"), rc("must", term("city", "{\"eq\":[\"bj\",\"sh\"]}")));
        assertEquals(tag("'city_attribute'", "object_id not in ('bj','sh')"), rc("must_not", term("city", "{\"eq\":[\"bj\",\"sh\"]}")));
        assertEquals(tag("'name_attribute'", "object_id='O\\'Brien'"), rc("must", term("name", "{\"eq\":\"O'Brien\"}")));

        // Pairs of qualifier JSON and the expected BusinessException message: a range qualifier
        // and two qualifiers are both refused for real-time scripts.
        String[][] rejected = {
            {"{\"range\":{\"age\":{\"gte\":18}}}", "实时计算不支持range限定符。"},
            {term("gender", "{\"eq\":\"male\"}") + "," + term("city", "{\"eq\":\"bj\"}"), "实时计算有且只能有一个限定符。"}};
        for (String[] r : rejected) {
            try {
                rc("must", r[0]);
                // Reached only when no exception was thrown; the message names the input that got
                // through.
                fail("accepted " + r[0]);
            } catch (BusinessException e) {
                assertEquals(r[1], e.getMessage());
            }
        }
    }

    @Test
    public void realTimeComputeScriptWithAndOrNot() throws Exception {
        Definition definition = definition(
                "{\"and\":[{\"or\":[{\"condition\":\"c1\"},{\"condition\":\"c2\"}]},{\"not\":{\"condition\":\"c3\"}}]}",
                condition("must", term("gender", "{\"eq\":\"male\"}")), condition("must", term("city", "{\"eq\":\"bj\"}")),
                condition("must", term("os", "{\"ne\":\"ios\"}")));
        // The not branch needs the all-users bitmap, so all_user is defined first and rejectUnite
        // takes c3 out of it. Each operator result gets its own variable and the outer and unites
        // them; the generated names are asserted verbatim.
        String filter = "all_user=" + tag("'all_user_tag'", "object_id='all_user_tag'")
                + "or_00001=union(c1, c2);not_000001=rejectUnite(all_user, c3);and_0001=unite(or_00001, not_000001);";
        assertEquals(filter, MetaBitmapService.buildFilterScript(definition, T));

        // two threads at once each get the script a single caller gets
        final Definition nested = definition("{\"or\":[{\"and\":[{\"condition\":\"c1\"},{\"condition\":\"c2\"}]},{\"condition\":\"c3\"}]}",
                condition("must", term("gender", "{\"eq\":\"male\"}")), condition("must", term("city", "{\"eq\":\"bj\"}")),
                condition("must", term("os", "{\"ne\":\"ios\"}")));
        // nested has the mirror shape, or over and; only agreement between the concurrent runs is
        // checked here, not the script text.
        assertEquals(Collections.emptyList(), MetaDbSupport.differencesWhenRunTogether(200000,
                () -> MetaBitmapService.buildFilterScript(nested, T), () -> MetaBitmapService.buildFilterScript(nested, T)));
        // The compute script lists each condition as "cN = query" in definition order, then
        // appends the same filter script.
        assertEquals("c1 = " + tag("'gender_attribute'", "object_id='male'") + "c2 = " + tag("'city_attribute'", "object_id='bj'")
                + "c3 = " + tag("'os_attribute'", "object_id<>'ios'") + filter, MetaBitmapService.buildRealTimeComputeScript(definition, T));
    }

    @Test
    public void tagScripts() throws Exception {
        String c = condition("must", term("gender", "{\"eq\":\"male\"}"));
        Definition definition = definition("{\"or\":[{\"condition\":\"c1\"},{\"condition\":\"c2\"}]}", c, c);
        String element = "'biz_tag_element'";
        // Both conditions here are the same gender term, yet each becomes a ${cN} placeholder on
        // biz_tag_element, so tag scripts ignore the condition content.
        assertEquals("c1 = " + tag(element, "object_id='${c1}'") + "c2 = " + tag(element, "object_id='${c2}'") + "or_0001=union(c1, c2);",
                MetaBitmapService.buildTagScript(definition, T));
        // The real-time variant collapses the whole definition into one all_condition placeholder,
        // with no filter operator.
        assertEquals("all_condition = " + tag(element, "object_id='${all_condition}'"), MetaBitmapService.buildRealtimeTagScript(definition, T));
        assertEquals(tag(element, "object_id='c9'"), MetaBitmapService.buildTagConditionScript(T, "7", "c9"));
        assertEquals(tag("'all_user_tag'", "object_id='all_user_tag'"), MetaBitmapService.buildAllUserTagScript(T, "7"));

        // The rowkey variants replace the four-column where clause with one key joined by
        // underscores: tenant, id type, element type, placeholder.
        assertEquals("c1 = " + TAG + "rowkey='t1_7_biz_tag_element_${c1}';c2 = " + TAG + "rowkey='t1_7_biz_tag_element_${c2}';or_0001=union(c1, c2);",
                MetaBitmapService.buildTagWithRowkeyScript(definition, T));
        assertEquals("all_condition = " + TAG + "rowkey='t1_7_biz_tag_element_${all_condition}';",
                MetaBitmapService.buildRealtimeTagWithRowkeyScript(definition, T));
    }

    @Test
    public void bitmapScripts() throws Exception {
        // Insertion order is kept, and the where clause follows it: tenant_id, account_id_type,
        // object_type.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("tenant_id", T);
        params.put("account_id_type", "7");
        params.put("object_type", "gender");
        assertEquals("gender=" + TAG + " tenant_id='t1' and account_id_type='7' and object_type='gender';",
                MetaBitmapService.buildBitmapScript("gender", "active_compute", "static_attribute_tag", T, params));

        // Order here sets the chain: gender feeds users0, city users1, name users2.
        Map<String, String> conditions = new LinkedHashMap<String, String>();
        conditions.put("gender", "male");
        conditions.put("city", "bj");
        conditions.put("name", "O'Brien");
        // the dimension clause keeps the space before its first column: "where  tenant_id=..."
        String attribute = TAG + " tenant_id='t1' and account_id_type='7' and object_type='%s' and object_id='%s';";
        // The crowd bitmap is read by rowkey from tenant, id type, tag type and crowd id 42. Each
        // condition's bitmap is then united with the previous result, starting from object_bitmap.
        assertEquals("object_bitmap=select * from active_compute.crowd_bitmap where rowkey='t1_7_biz_tag_42';"
                + "gender=" + String.format(attribute, "gender", "male") + "users0=unite(object_bitmap, gender);"
                + "city=" + String.format(attribute, "city", "bj") + "users1=unite(users0, city);"
                + "name=" + String.format(attribute, "name", "O\\'Brien") + "users2=unite(users1, name);",
                MetaBitmapService.buildCrowdWithConditionsBitmapScript("42", "7", "biz_tag", T, "active_compute", conditions));

        // A tag_bitmap cube in the new no_dimension domain, stored with no dimension columns,
        // which makes buildBitmapScript throw for that domain.
        CubeMetadataTest.storeCube("tag_bitmap", CubeMetadataTest.storeDomain("no_dimension"), "bitmap", tagFact, "bitmap");
        try {
            MetaBitmapService.buildBitmapScript("gender", "no_dimension", "static_attribute_tag", T, params);
            fail("a cube without dimensions was accepted");
        } catch (BusinessException e) {
            assertEquals("cube ： tag_bitmap，不能获取Dimension", e.getMessage());
        }
    }
}

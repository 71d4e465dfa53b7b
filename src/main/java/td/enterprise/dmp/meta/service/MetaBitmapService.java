/*
 * Generates text scripts for a bitmap query language: select statements against domain.cube
 * tables, each assigned to a variable, plus assignment lines that combine those variables through
 * unite, union, rejectUnite and merge calls. The condition builders turn each condition of a
 * Definition into a statement such as "c1 = select * from ...;". buildFilterScript then walks the
 * Definition's filter tree through traverse, buildScriptLine, buildSeqCode and getLastCode,
 * appending one combining line per and, or and not step. Cube names and column criteria come from
 * BusinessModelService, while dimension lists for rowkey and bitmap queries come from the
 * domainService and cubeService beans fetched through ApplicationContextManager. Templates are
 * filled with String.replace, and the per-thread tmpLevel counter must be reset by
 * buildFilterScript before each traversal.
 */
package td.enterprise.dmp.meta.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.util.CommonUtil;
import td.enterprise.dmp.lang.Condition;
import td.enterprise.dmp.lang.Definition;
import td.enterprise.dmp.lang.Filter;
import td.enterprise.dmp.lang.Indice;
import td.enterprise.dmp.lang.OperatorValue;
import td.enterprise.dmp.lang.Qualifier;
import td.enterprise.dmp.lang.Query;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.Dimension;
import td.enterprise.dmp.meta.entity.cube.Domain;
import td.enterprise.dmp.meta.service.cube.CubeService;
import td.enterprise.dmp.meta.service.cube.DomainService;

/**
 * Holds only static members; apart from configuration values read at class load, its one piece of
 * changing state is the per-thread tmpLevel counter.
 */
public class MetaBitmapService {

    private static final Logger logger = LoggerFactory.getLogger(MetaBitmapService.class);

    /**
     * Filled by buildCubeQueryScript with the select, from and where clauses, which end up
     * separated by single spaces.
     */
    private static final String SQL_TEMPLATE = "${select_clause} ${from_clause} ${where_clause}";

    private static final String SQL_CLAUSE_SELECT = "select";
    private static final String SQL_CLAUSE_FROM = "from";
    private static final String SQL_CLAUSE_WHERE = "where";
    private static final String SQL_CLAUSE_GROUPBY = "group by";
    /**
     * Business-model codes handed to BusinessModelService to look up a cube name and its criteria;
     * biz_tag_element is also written as the object_type of tag element queries, and all_user_tag
     * is both object_type and object_id of the full-user query.
     */
    private static final String BITMAP_STATIC_ATTRIBUTE_TAG = "static_attribute_tag";
    private static final String BITMAP_ALL_USER_TAG = "all_user_tag";
    private static final String BITMAP_BIZ_TAG_ELEMENT = "biz_tag_element";

    /**
     * One combining step of a filter, for example "and_0001=unite(c1, c2);"; the trailing
     * semicolon is what getLastCode relies on to tell a generated script from a bare variable
     * name.
     */
    private static final String RC_SCRIPT_LINE_TEMPLATE = "${result_code}=${function}(${first_result_code}, ${second_result_code});";

    /**
     * Minimum pad width for generated codes: buildSeqCode pads the index to level plus this many
     * digits, so a code at level 1 has four digits and one at level 2 has five.
     */
    private static final int SCRIPT_CODE_INDEX_MAX_LENGTH = 3;

    //${all_user}用户全集的占位符，该占位符对应的变量名为all_user
    private static final String ALL_USER_PLACEHOLDER = "${all_user}";
    /**
     * traverse writes the placeholder into every not line; buildFilterScript then defines a
     * variable with this name and swaps the placeholder for it.
     */
    private static final String ALL_USER_CODE = "all_user";

    /**
     * Query used for conditions and tag elements; callers prefix it with the variable name and " =
     * ", and the template already closes the statement with a semicolon.
     */
    private static final String RC_SCRIPT_TEMPLATE = "select * from ${domain}.${cube_name} where ${where_clause};";

    /**
     * Read once when the class loads and used by buildTagQueryScript; the rowkey builders read the
     * same key again locally, and the bitmap builders take the domain as a parameter instead.
     */
    private static String domain = Configuration.getInstance().getConfig("bitmap.domain.default");

    /**
     * Used by buildQueryScript; unlike RC_SCRIPT_TEMPLATE it carries the variable assignment
     * itself, e.g. "gender=select * from d.c where ...;".
     */
    private static final String bitmapTemplate = "${bitmap}=select * from ${domain}.${cubeName} where ${where_clause};";

    private static final String bitmapOffsetTemplate = "${bitmap}=select * from ${domain}.${cubeName} where ${where_clause};${bitmap}.results[0].value.toArray();";

    private static final String bitmapCrowdPortraitTemplate = "crowdBitmap=";

    //每次构造过滤脚本的层级计数，各线程各自持有
    private static final ThreadLocal<Integer> tmpLevel = new ThreadLocal<Integer>();

    private static String serviceType = Configuration.getInstance().getConfig("dmp.metadata.model.crowd.service");

    /**
     * 根据标签值构造bitmap条件脚本中的查询脚本
     *
     * @param condition
     * @return
     */
    public static String buildCubeQueryScript(Condition condition, String tenantId) {
        // Turns the must qualifiers of a condition into one select statement on the indice's
        // domain and object code, each entry becoming an " and (...)" predicate.
        Indice indice = condition.getIndice();
        Query query = condition.getQuery();

        StringBuilder sb = new StringBuilder();
        String timeColumn = null;

        List<Qualifier> qualifiers = query.getBool().getMust();
        for (Qualifier qualifier : qualifiers) {
            Map<String, OperatorValue> operValueMap = null;
            if (qualifier.getTerm() != null) {
                operValueMap = qualifier.getTerm();
            } else if (qualifier.getRange() != null) {
                operValueMap = qualifier.getRange();
            }
            // Each qualifier must carry a term or a range map; with neither, operValueMap is still
            // null here and the loop throws NullPointerException.
            for (Map.Entry<String, OperatorValue> entry : operValueMap.entrySet()) {
                String attributeCode = entry.getKey();
                OperatorValue operatorValue = entry.getValue();
                // buildScript(false) yields the predicate with a ${column_code} placeholder, which
                // is filled with the entry key.
                String script = operatorValue.buildScript(false);
                script = script.replace("${column_code}", attributeCode);
                sb.append(" and (" + script + ")");
                // A range entry also names the group-by column; if several ranges appear, the last
                // one wins.
                if (qualifier.getRange() != null) {
                    timeColumn = attributeCode;
                }
            }
        }


        String selectClause = "select *";
        String fromClause = "from " + indice.getDomain() + "." + indice.getObjectCode();
        // replaceFirst drops the leading " and" of the first predicate: " and (a) and (b)" becomes
        // "where (a) and (b)". With no qualifiers the clause is just "where".
        String whereClause = "where" + sb.toString().replaceFirst(" and", "");
        String groupbyClause = "";
        if (StringUtils.isNotBlank(timeColumn)) {
            groupbyClause = "group by " + timeColumn;
        }

        // The filled template is trimmed and closed with a semicolon, e.g. "select * from d.c
        // where (a) and (b);".
        String script = SQL_TEMPLATE.replace("${select_clause}", selectClause).replace("${from_clause}", fromClause)
                .replace("${where_clause}", whereClause).replace("${groupby_clause}", groupbyClause)
                .replace("${having_clause}", "").replace("${orderby_clause}", "").trim();
        return script + ";";
    }


    /**
     * Builds a loop script that runs one query per time step and merges the step results into mau:
     * the range qualifier supplies the time column and the start and end passed to the times call,
     * and each step queries that column between the step value and the step value plus the quota,
     * together with the other term predicates.
     */
    public static String buildCubeQueryScriptForTimeRange(Condition condition, String tenantId) {
        Indice indice = condition.getIndice();
        Query query = condition.getQuery();

        // The returned script sets mau to null, runs the times and each statements, then returns
        // mau; merge folds each step's formatQer result into it.
        String scriptTemplate = "mau=null;${times};${timesEach};return mau;";
        String times = "times = ${timeRangeMethod}(${startTime},${endTime},${order})";
        String timesEach = "times.each {activeuser=${scriptQue};mau=merge(mau,formatQer(activeuser,it,0d));}";
        String scriptQue1 = "${select_clause} ${from_clause} ${where_clause}";
        // $it is the element of the times.each block, so each step selects rows whose time column
        // falls between that element and add($it,${timeQuota}).
        String scriptQue2 = "${timeColumn} between $it and add($it,${timeQuota})";
        StringBuilder sb = new StringBuilder();
        String timeColumn = null;
        String startTime = "";
        String endTime = "";
        List<Qualifier> qualifiers = query.getBool().getMust();

        for (Qualifier qualifier : qualifiers) {
            Map<String, OperatorValue> operValueMap = null;
            if (qualifier.getTerm() != null) {
                operValueMap = qualifier.getTerm();
            } else if (qualifier.getRange() != null) {
                operValueMap = qualifier.getRange();
            }
            for (Map.Entry<String, OperatorValue> entry : operValueMap.entrySet()) {
                String attributeCode = entry.getKey();
                OperatorValue operatorValue = entry.getValue();
                // Only range entries carry the time bounds; String.valueOf turns a missing bound
                // into the text "null".
                if (qualifier.getRange() != null) {
                    timeColumn = attributeCode;
                    startTime = String.valueOf(operatorValue.getGte());
                    endTime = String.valueOf(operatorValue.getLte());
                    //去除关于时间的字段，不能参与接下来的sql语句拼接
                    operatorValue.setGte(null);
                    operatorValue.setLte(null);
                }
                String script = operatorValue.buildScript(false);
                script = script.replace("${column_code}", attributeCode);
                // A range whose only operators were gte and lte now renders blank and is skipped,
                // so no empty "()" predicate is added.
                if (StringUtils.isNotBlank(script)) {
                    sb.append(" and (" + script + ")");
                }
            }
        }

        String operatorValueStr = sb.toString();

        String selectClause = "select *";
        String fromClause = "from " + indice.getDomain() + "." + indice.getObjectCode();
        String whereClause = "where" + operatorValueStr.replaceFirst(" and", "");
        // Only the start and end are placed here; e.g. gte 1 and lte 5 give "times =
        // ${timeRangeMethod}(1,5,${order})".
        times = times.replace("${startTime}", startTime).replace("${endTime}", endTime);

        String script1 = scriptQue1.replace("${select_clause}", selectClause).replace("${from_clause}", fromClause)
                .replace("${where_clause}", whereClause);
        // Requires a range qualifier: without one timeColumn is still null and String.replace
        // throws NullPointerException.
        String script2 = scriptQue2.replace("${timeColumn}", timeColumn);
        String scriptQue = "";
        // With no other predicates the where clause is the bare word "where", so the time
        // predicate follows it directly; otherwise it is joined with " and ".
        if (StringUtils.isBlank(operatorValueStr)) {
            scriptQue = script1 + " " + script2;
        } else {
            scriptQue = script1 + " and " + script2;
        }

        timesEach = timesEach.replace("${scriptQue}", scriptQue);

        return scriptTemplate.replace("${times}", times).replace("${timesEach}", timesEach);
    }


    /**
     * 人群圈选（标签）构造实时脚本
     *
     * @param definition
     * @return
     * @throws Exception
     */
    public static String buildRealTimeComputeScript(Definition definition, String tenantId) throws Exception {
        // Emits one "code = query" statement per condition in the map's iteration order, each from
        // buildRCConditionScript, then appends the filter script, whose lines refer to those
        // codes, e.g. "c1 = select ...;c2 = select ...;and_0001=unite(c1, c2);".
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Condition> entry : definition.getCondition().entrySet()) {
            String conditionCode = entry.getKey();
            Condition condition = entry.getValue();
            String conditionScript = buildRCConditionScript(condition, tenantId);
            // Code and query are joined by " = "; the query already ends with a semicolon, so
            // statements sit back to back without a separator.
            sb.append("${condition_code} = ${condition_script}".replace("${condition_code}", conditionCode).replace("${condition_script}", conditionScript));
        }

        String script = buildFilterScript(definition, tenantId);
        sb.append(script);
        return sb.toString();
    }

    /**
     * 通过biz_tag_element的方式的实时标签（静态标签）
     *
     * @param definition
     * @return
     * @throws Exception
     */
    public static String buildTagScript(Definition definition, String tenantId) throws Exception {
        // Same layout as buildRealTimeComputeScript, but each condition becomes a biz_tag_element
        // query whose object_id is the literal text "${code}", quoted as '${code}' by
        // getValueAsString, so the element id stays a placeholder in the returned script; only the
        // indice's object id type is read from the condition.
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Condition> entry : definition.getCondition().entrySet()) {
            String conditionCode = entry.getKey();
            Condition condition = entry.getValue();
            String accountIdType = condition.getIndice().getObjectIdType();

            String conditionScript = buildBizTagElementScript(tenantId, accountIdType, "${" + conditionCode + "}");
            sb.append("${condition_code} = ${condition_script}".replace("${condition_code}", conditionCode).replace("${condition_script}", conditionScript));
        }
        String script = buildFilterScript(definition, tenantId);
        sb.append(script);
        return sb.toString();
    }

    /**
     * 通过rowkey编码方式的biz_tag_element构造实时标签
     *
     * @param definition
     * @param tenantId
     * @return
     * @throws Exception
     */
    public static String buildTagWithRowkeyScript(Definition definition, String tenantId) throws Exception {
        // Like buildTagScript but each condition is looked up by rowkey: the biz_tag_element
        // cube's dimensions are fetched once and, per condition, mapped to values in dimension
        // order before CommonUtil.buildBitmapRowkey builds the key. Throws BusinessException when
        // the cube has no dimensions.
        StringBuilder sb = new StringBuilder();
        String domain = Configuration.getInstance().getConfig("bitmap.domain.default");
        String cubeName = BusinessModelService.findCubeName(BITMAP_BIZ_TAG_ELEMENT);

        DomainService domainService = (DomainService) ApplicationContextManager.getBean("domainService");
        CubeService cubeService = (CubeService) ApplicationContextManager.getBean("cubeService");

        // findByDomain must find the configured domain, since its id is read straight away to load
        // the cube.
        Domain dm = domainService.findByDomain(domain);
        Cube cube = cubeService.buildByCubeName(cubeName, dm.getId());
        List<Dimension> dimensionList = cube.getDimensions();

        if (dimensionList == null || dimensionList.isEmpty()) {
            throw new BusinessException("cube ： " + cubeName + "，不能获取Dimension");
        }

        for (Map.Entry<String, Condition> entry : definition.getCondition().entrySet()) {

            String conditionCode = entry.getKey();
            Condition condition = entry.getValue();
            String accountIdType = condition.getIndice().getObjectIdType();

            // LinkedHashMap keeps the cube's dimension order, which is the order the rowkey is
            // built from; dimensions other than the four names matched below get no entry.
            Map<String, Object> paraMap = new LinkedHashMap<>();
            for (Dimension dimension : dimensionList) {
                String dimensionName = dimension.getName();
                if ("tenant_id".equals(dimensionName)) {
                    paraMap.put(dimensionName, tenantId);
                    continue;
                }
                if ("account_id_type".equals(dimensionName)) {
                    paraMap.put(dimensionName, accountIdType);
                    continue;
                }
                if ("object_id".equals(dimensionName)) {
                    // The object id is the placeholder "${code}", so the rowkey is built from that
                    // text rather than a real element id.
                    paraMap.put(dimensionName, "${" + conditionCode + "}");
                    continue;
                }

                if ("object_type".equals(dimensionName)) {
                    paraMap.put(dimensionName, BITMAP_BIZ_TAG_ELEMENT);
                }
            }

            String rowkey = CommonUtil.buildBitmapRowkey(paraMap);
            // The where clause matches that single rowkey, so no column terms are added.
            String whereClause = "rowkey='" + rowkey + "'";
            String conditionScript = RC_SCRIPT_TEMPLATE.replace("${domain}", domain).replace("${cube_name}", cubeName)
                    .replace("${where_clause}", whereClause);
            sb.append("${condition_code} = ${condition_script}".replace("${condition_code}", conditionCode).replace("${condition_script}", conditionScript));
        }
        String script = buildFilterScript(definition, tenantId);
        sb.append(script);
        return sb.toString();
    }


    /**
     * 通过biz_tag_element构造实时单个标签（静态标签）中的相应标签的条件
     * @param definition
     * @param tenantId
     * @return
     * @throws Exception
     */
    public static String buildRealtimeTagScript(Definition definition, String tenantId) throws Exception {
        // Builds only the single condition statement, under the fixed code all_condition, with no
        // filter script. Only the first condition in the map's iteration order is read, and only
        // for its object id type; an empty condition map throws ArrayIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        String conditionCode = "all_condition";
        Condition condition = definition.getCondition().values().toArray(new Condition[0])[0];
        String accountIdType = condition.getIndice().getObjectIdType();

        String conditionScript = buildBizTagElementScript(tenantId, accountIdType, "${" + conditionCode + "}");
        sb.append("${condition_code} = ${condition_script}".replace("${condition_code}", conditionCode).replace("${condition_script}", conditionScript));
        return sb.toString();
    }

    /**
     * 只构造实时标签（静态标签）中的相应标签的条件
     *
     * @param definition
     * @param tenantId
     * @return
     * @throws Exception
     */
    public static String buildRealtimeTagWithRowkeyScript(Definition definition, String tenantId) throws Exception {
        // Rowkey counterpart of buildRealtimeTagScript: one all_condition statement from the first
        // condition's object id type, matched on a rowkey built from the biz_tag_element cube's
        // dimensions in their order.
        StringBuilder sb = new StringBuilder();
        String conditionCode = "all_condition";
        Condition condition = definition.getCondition().values().toArray(new Condition[0])[0];
        String accountIdType = condition.getIndice().getObjectIdType();

        String domain = Configuration.getInstance().getConfig("bitmap.domain.default");
        String cubeName = BusinessModelService.findCubeName(BITMAP_BIZ_TAG_ELEMENT);

        DomainService domainService = (DomainService) ApplicationContextManager.getBean("domainService");
        CubeService cubeService = (CubeService) ApplicationContextManager.getBean("cubeService");

        Domain dm = domainService.findByDomain(domain);
        Cube cube = cubeService.buildByCubeName(cubeName, dm.getId());
        List<Dimension> dimensionList = cube.getDimensions();

        if (dimensionList == null || dimensionList.isEmpty()) {
            throw new BusinessException("cube ： " + cubeName + "，不能获取Dimension");
        }

        Map<String, Object> paraMap = new LinkedHashMap<>();
        for (Dimension dimension : dimensionList) {
            String dimensionName = dimension.getName();
            if ("tenant_id".equals(dimensionName)) {
                paraMap.put(dimensionName, tenantId);
                continue;
            }
            if ("account_id_type".equals(dimensionName)) {
                paraMap.put(dimensionName, accountIdType);
                continue;
            }
            if ("object_id".equals(dimensionName)) {
                paraMap.put(dimensionName, "${" + conditionCode + "}");
                continue;
            }

            if ("object_type".equals(dimensionName)) {
                paraMap.put(dimensionName, BITMAP_BIZ_TAG_ELEMENT);
            }
        }


        String rowkey = CommonUtil.buildBitmapRowkey(paraMap);
        String whereClause = "rowkey='" + rowkey + "'";
        String conditionScript = RC_SCRIPT_TEMPLATE.replace("${domain}", domain).replace("${cube_name}", cubeName)
                .replace("${where_clause}", whereClause);
        sb.append("${condition_code} = ${condition_script}".replace("${condition_code}", conditionCode).replace("${condition_script}", conditionScript));
        return sb.toString();
    }


    /**
     * 实时计算,条件计算
     *
     * @param condition demo为{"indice":{"domain":"active_compute","objectIdType":"7","objectCode":"crowd_bitmap"},"query":{"bool":{"must":[{"term":{"attribute_code":{"eq":"jzx_attr_exist"}}}]}}}
     * @return
     */
    public static String buildRCConditionScript(Condition condition, String tenantId) throws Exception {
        // Reads exactly one term qualifier and turns it into a static_attribute_tag query with
        // object_type attributeCode + "_attribute". isNot flips once when the qualifier comes from
        // must_not and once when the value comes from ne, so must_not combined with ne is a
        // positive match again.
        boolean isNot = false;
        List<Qualifier> qualifiers = condition.getQuery().getBool().getMust();

        // must takes precedence; must_not is read only when must is null.
        if (qualifiers == null) {
            isNot = !isNot;
            qualifiers = condition.getQuery().getBool().getMust_not();
        }
        // More than one qualifier is rejected; an empty list fails at get(0) with
        // IndexOutOfBoundsException.
        if (qualifiers.size() > 1) {
            throw new BusinessException("实时计算有且只能有一个限定符。");
        }

        Qualifier qualifier = qualifiers.get(0);
        if (qualifier.getRange() != null) {
            throw new BusinessException("实时计算不支持range限定符。");
        } else if (qualifier.getTerm() == null) {
            throw new BusinessException("实时计算未找到term限定符。");
        }
        // Only the first key of the term map, in its iteration order, is used; further keys are
        // ignored.
        String attributeCode = (String) qualifier.getTerm().keySet().toArray()[0];

        OperatorValue operatorValue = qualifier.getTerm().get(attributeCode);
        if (operatorValue.getGt() != null || operatorValue.getGte() != null || operatorValue.getLt() != null || operatorValue.getLte() != null) {
            throw new BusinessException("实时计算不支持gt、gte、lt和lte操作符。");
        }

        List<String> objectIds = new ArrayList<>();
        //eq和ne对应的值可能是字符串，数组和列表的类型
        Object value = operatorValue.getEq();

        // eq takes precedence over ne; with both null, value stays null and getClass below throws
        // NullPointerException.
        if (value == null) {
            isNot = !isNot;
            value = operatorValue.getNe();
        }

        // Arrays must be String[] and lists are cast to List<String>; e.g. eq ["m","f"] becomes
        // two object ids, while a plain "m" becomes one.
        boolean isArrayObject = value.getClass().isArray() || value instanceof List;
        //如果是数组或者列表
        if (isArrayObject) {
            if (value.getClass().isArray()) {
                objectIds = Arrays.asList((String[]) value);
            } else {
                objectIds = (List<String>) value;
            }
        } else {
            objectIds.add((String) value);
        }

        String accountIdType = condition.getIndice().getObjectIdType();
        // Example: term gender eq "m" under must gives object_type 'gender_attribute' and
        // object_id='m'; the same under must_not gives object_id<>'m'.
        return buildStaticAttributeTagScript(tenantId, accountIdType, attributeCode + "_attribute", objectIds, isNot);
    }

    /**
     * 构造标签条件
     *
     * @param tenantId
     * @param accountIdType
     * @param conditionCode
     * @return
     * @throws Exception
     */
    public static String buildTagConditionScript(String tenantId, String accountIdType, String conditionCode) throws Exception {
        // Public entry to the biz_tag_element query for one element id.
        return buildBizTagElementScript(tenantId, accountIdType, conditionCode);
    }

    /**
     * Turns the definition's filter tree into combining statements; when a not node put
     * ${all_user} into the text, an all_user query built from the first condition's object id type
     * is prepended and the placeholder renamed. A lone condition leaf c1 comes back as "c1;".
     */
    public static String buildFilterScript(Definition definition, String tenantId) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Must precede traverse: on a thread that never set it, tmpLevel.get() returns null and
        // unboxing it in traverse throws, and otherwise it would carry the count from an earlier
        // call.
        tmpLevel.set(0);
        String filters = traverse(definition.getFilter(), 0);
        if (filters.indexOf(ALL_USER_PLACEHOLDER) != -1) {
            Condition condition = definition.getCondition().values().toArray(new Condition[0])[0];
            String script = buildAllUserScript(tenantId, condition.getIndice().getObjectIdType());
            sb.append(ALL_USER_CODE + "=" + script);
            filters = filters.replace(ALL_USER_PLACEHOLDER, ALL_USER_CODE);
        }

        sb.append(filters);
        String script = sb.toString().trim();

        // Guarantees a closing semicolon even when the filter yields only a bare code.
        if (!script.endsWith(";")) {
            script = script + ";";
        }

        return script;
    }

    /**
     * 构造全量用户的bitmap脚本
     *
     * @param tenantId
     * @param accountIdType
     * @return
     */
    public static String buildAllUserTagScript(String tenantId, String accountIdType) throws Exception {
        // Public wrapper around buildAllUserScript.
        return buildAllUserScript(tenantId, accountIdType);
    }

    /**
     * Builds an RC_SCRIPT_TEMPLATE query on the cube that BusinessModelService maps to tagCode.
     * Each criteria entry becomes an and-joined column=value term, except bitmap and offset, which
     * are skipped, and object_id, whose value is replaced by objectIds. Any ${tenant_id},
     * ${account_id_type} or ${object_type} left in the clause is then replaced by the quoted
     * argument.
     */
    private static String buildTagQueryScript(String tagCode, String tenantId, String accountIdType, String objectType, List<String> objectIds, boolean isNot) throws Exception {
        String whereClause = "";
        Map<String, String> criteriaMap = BusinessModelService.buildBitmapCriteria(tagCode);
        String cubeName = BusinessModelService.findCubeName(tagCode);

        for (Map.Entry<String, String> entry : criteriaMap.entrySet()) {
            if ("bitmap".equals(entry.getKey()) || "offset".equals(entry.getKey())) {
                continue;
            }
            if ("object_id".equals(entry.getKey())) {
                String attributeCode = entry.getKey();

                // One id gives = or <>, several give in or not in, e.g. ["a","b"] with isNot true
                // gives "object_id not in ('a','b')".
                if (objectIds.size() == 1) {
                    String operator = isNot ? "<>" : "=";
                    whereClause = whereClause + " and " + entry.getKey() + operator + getValueAsString(objectIds.get(0));
                } else {
                    String operator = isNot ? "not in" : "in";
                    String values = "";
                    for (String objectId : objectIds) {
                        values = values + "," + getValueAsString(objectId);
                    }
                    // Drops the comma placed before the first value.
                    values = values.replaceFirst(",", "");
                    whereClause = whereClause + " and " + attributeCode + " " + operator + " (" + values + ")";
                }
            } else {
                whereClause = whereClause + " and " + entry.getKey() + "=" + entry.getValue();
            }
        }
        // Removes the " and " in front of the first term.
        whereClause = whereClause.replaceFirst(" and ", "");
        whereClause = whereClause.replace("${tenant_id}", getValueAsString(tenantId))
                .replace("${account_id_type}", getValueAsString(accountIdType))
                .replace("${object_type}", getValueAsString(objectType));

        // Uses the domain read at class load, not a parameter.
        String script = RC_SCRIPT_TEMPLATE.replace("${domain}", domain).replace("${cube_name}", cubeName)
                .replace("${where_clause}", whereClause);

        return script;
    }

    /**
     * 构造全量用户的查询脚本
     *
     * @param tenantId
     * @param accountIdType
     * @return
     */
    private static String buildAllUserScript(String tenantId, String accountIdType) throws Exception {
        // Full user set: the static_attribute_tag row whose object_type and object_id are both
        // all_user_tag, never negated.
        List<String> objectIds = new ArrayList<>();
        objectIds.add(BITMAP_ALL_USER_TAG);
        return buildStaticAttributeTagScript(tenantId, accountIdType, BITMAP_ALL_USER_TAG, objectIds, false);
    }

    //objectIds如果是数组或者列表，根据objectType和objectId的长度来确定
    private static String buildStaticAttributeTagScript(String tenantId, String accountIdType, String objectType, List<String> objectIds, boolean isNot) throws Exception {
        // Queries the static_attribute_tag cube; objectType replaces any ${object_type} in that
        // cube's criteria.
        return buildTagQueryScript(BITMAP_STATIC_ATTRIBUTE_TAG, tenantId, accountIdType, objectType, objectIds, isNot);
    }

    /**
     * Query for one tag element: object_type biz_tag_element, a single object id, no negation.
     */
    private static String buildBizTagElementScript(String tenantId, String accountIdType, String tagElementId) throws Exception {
        List<String> objectIds = new ArrayList<>();
        objectIds.add(tagElementId);
        return buildTagQueryScript(BITMAP_BIZ_TAG_ELEMENT, tenantId, accountIdType, BITMAP_BIZ_TAG_ELEMENT, objectIds, false);
    }


    /**
     * 给字符加单引号，值中的反斜杠和单引号先转义
     *
     * @param value
     * @return
     */
    private static String getValueAsString(String value) {
        // Null and whitespace-only values come back unchanged and unquoted; others are wrapped in
        // single quotes after OperatorValue.escapeLiteral.
        if (StringUtils.isNotBlank(value)) {
            value = "'" + OperatorValue.escapeLiteral(value) + "'";
        }

        return value;
    }

    /**
     * Writes the object as JSON to standard output with a Jackson ObjectMapper; a serialisation
     * IOException is printed and swallowed, never thrown.
     */
    public static void print(Object object) {
        ObjectMapper om = new ObjectMapper();
        try {
            String result = om.writeValueAsString(object);
            System.out.println(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据业务对象生成bitmap的DPL脚本
     *
     * @param bitmapCode    bitmap集合编码
     * @param domain        domain数据库名称
     * @param bizObjectCode 业务对象编码
     * @param paraMap       业务对象id的map,因为有复合键的问题
     * @return
     * @throws Exception
     */
    public static String buildBitmapScript(String bitmapCode, String domain, String bizObjectCode, String tenantId, Map<String, String> paraMap) throws Exception {
        // Starts from the criteria BusinessModelService gives for bizObjectCode, overrides them
        // with the quoted values in paraMap, keeps only names that are dimensions of the cube and
        // have a non-blank value, in dimension order, and renders "bitmapCode=select * from
        // domain.cube where ...;" through buildQueryScript.
        Map<String, String> partitionMap = BusinessModelService.buildBitmapCriteria(bizObjectCode);

        for (Map.Entry<String, String> kv : paraMap.entrySet()) {
            String key = kv.getKey();
            String value = kv.getValue();
            // Values are quoted here, so buildBitmapWhereClause sees the quote and adds no second
            // pair, while for crowd_bitmap it strips them before building the rowkey.
            partitionMap.put(key, getValueAsString(value));
        }

        //只会生成一个分区，如果分区下有多个bitmapCode 如何拼接？
        String cubeName = BusinessModelService.findCubeName(bizObjectCode);

        DomainService domainService = (DomainService) ApplicationContextManager.getBean("domainService");
        CubeService cubeService = (CubeService) ApplicationContextManager.getBean("cubeService");

        Domain dm = domainService.findByDomain(domain);
        Cube cube = cubeService.buildByCubeName(cubeName, dm.getId());
        List<Dimension> dimensionList = cube.getDimensions();

        if (dimensionList == null || dimensionList.isEmpty()) {
            throw new BusinessException("cube ： " + cubeName + "，不能获取Dimension");
        }

        // Criteria not overridden by paraMap keep their original value; one that still contains
        // "${name}" for its own name is dropped later by buildBitmapWhereClause.
        Map<String, String> paramMap = new LinkedHashMap<>();
        for (Dimension dimension : dimensionList) {
            String dimensionName = dimension.getName();
            String value = partitionMap.get(dimensionName);
            if (StringUtils.isNotBlank(value)) {
                paramMap.put(dimensionName, value);
            }
        }

        String script = buildQueryScript(bitmapCode, domain, cubeName, tenantId, paramMap);
        logger.debug("===== build bitmap script =====" + script);
        return script;
    }


    /**
     * 构造人群bitmap和各属性条件bitmap的脚本，并依次求交集
     */
    public static String buildCrowdWithConditionsBitmapScript(String crowdId,
                                                              String accountIdType,
                                                              String crowdObjectCode,
                                                              String tenantId,
                                                              String domain,
                                                              Map<String, String> paramMap) throws Exception {
        // Emits the crowd bitmap as object_bitmap, then for each paramMap entry a
        // static_attribute_tag bitmap named after the attribute code, chained by unite. For
        // {gender: m, city: bj} the text reads
        // object_bitmap=...;gender=...;users0=unite(object_bitmap,
        // gender);city=...;users1=unite(users0, city); in the map's iteration order. The last
        // usersN holds the combined result; an empty paramMap yields only object_bitmap.
        Map<String, String> crowdParamMap = new HashMap<>();
        crowdParamMap.put("tenant_id", tenantId);
        crowdParamMap.put("account_id_type", accountIdType);
        crowdParamMap.put("object_id", crowdId);
        String objectBitmap = "object_bitmap";

        String objectBitmapScript = buildBitmapScript(objectBitmap, domain, crowdObjectCode, tenantId, crowdParamMap);

        List<String> attributeCodeList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        // Keys and values are copied to lists first because the parameter variable is rebound to a
        // fresh map inside the loop; the caller's map itself is not written to.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            attributeCodeList.add(entry.getKey());
            valueList.add(entry.getValue());
        }

        StringBuffer scriptSB = new StringBuffer();
        scriptSB.append(objectBitmapScript);
        for (int i = 0; i < attributeCodeList.size(); i++) {
            String attributeCode = attributeCodeList.get(i);
            String objectId = valueList.get(i);
            paramMap = new HashMap<>();
            paramMap.put("tenant_id", tenantId);
            paramMap.put("account_id_type", accountIdType);
            paramMap.put("object_type", attributeCode);
            paramMap.put("object_id", objectId);
            String dimensionsBitmapScript = buildBitmapScript(attributeCode, domain, BITMAP_STATIC_ATTRIBUTE_TAG, tenantId, paramMap);
            scriptSB.append(dimensionsBitmapScript);
            //用户交集
            if (i == 0) {
                // The attribute code doubles as the variable name of its bitmap, so each step
                // refers to it directly.
                scriptSB.append("users" + i + "=unite(object_bitmap, " + attributeCode + ");");
            } else {
                scriptSB.append("users" + i + "=unite(users" + (i - 1) + ", " + attributeCode + ");");
            }
        }

        return scriptSB.toString();
    }


    /**
     * 按模版${bitmap}=select * from ${domain}.${cubeName} where ${where_clause};构造bitmap查询脚本
     *
     * @param bitmap
     * @param domain
     * @param cubeName
     * @param tenantId
     * @param paraMap
     * @return
     * @throws Exception
     */

    private static String buildQueryScript(String bitmap, String domain, String cubeName, String tenantId, Map<String, String> paraMap) throws Exception {
        // Example: bitmap object_bitmap, domain d, cube c and where clause x give
        // "object_bitmap=select * from d.c where x;".
        String whereClause = buildBitmapWhereClause(cubeName, paraMap);
        return bitmapTemplate.replace("${bitmap}", bitmap).replace("${domain}", domain).replace("${cubeName}", cubeName).replace("${where_clause}", whereClause);
    }

    /**
     * crowd_bitmap按rowkey查询，其余cube按各维度拼接where条件
     *
     * @param cubeName
     * @param paraMap
     * @return
     */
    private static String buildBitmapWhereClause(String cubeName, Map<String, String> paraMap) throws Exception {
        // crowd_bitmap rows are fetched by rowkey; every other cube gets column='value' terms
        // joined with and.
        String whereClause = "";
        if ("crowd_bitmap".equals(cubeName)) {
            Map<String, Object> rkMap = new LinkedHashMap<String, Object>();

            for (Map.Entry<String, String> entry : paraMap.entrySet()) {
                //去除value sql语句中的'
                String value = entry.getValue().contains("'") ? entry.getValue().replaceAll("'", "") : entry.getValue();
                rkMap.put(entry.getKey(), value);
            }
            String rowkey = CommonUtil.buildBitmapRowkey(rkMap);
            whereClause = "rowkey='" + rowkey + "'";
            return whereClause;
        } else {
            //全部都是and方式的
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> kv : paraMap.entrySet()) {
                String key = kv.getKey();
                // A value containing a quote anywhere is taken as already quoted; any other value
                // is wrapped.
                String value = (kv.getValue().contains("'")) ? kv.getValue() : "'" + kv.getValue() + "'";
                // Skips entries whose value still holds their own placeholder, e.g.
                // object_type='${object_type}', so unfilled criteria add no term.
                if (value.contains("${" + key + "}")) {
                    continue;
                }
                sb.append(" and " + kv.getKey() + "=" + value);
            }
            // Removes the first " and", leaving a leading space after the template's "where ".
            whereClause = sb.toString().replaceFirst(" and", "");
            return whereClause;
        }
    }

    /**
     * Renders a filter node as script text; a condition leaf returns its code unchanged. The level
     * is the parent's plus one plus tmpLevel. An and or or with children c1, c2, c3 at level 1
     * folds left into "and_0001=unite(c1, c2);and_0002=unite(and_0001, c3);", with child scripts
     * that are full statements inserted before the line using them. A node with none of the four
     * parts gives an empty string.
     */
    private static String traverse(Filter filter, int level) {
        StringBuilder sb = new StringBuilder();

        level = level + 1;

        level += tmpLevel.get();

        if (filter.getAnd() != null) {
            List<Filter> childrenFilters = filter.getAnd();
            // Empty children are rejected; a single child is passed through as is, so no code of
            // this node is written and tmpLevel is not raised.
            if (childrenFilters == null || childrenFilters.size() == 0) {
                throw new BusinessException("And组合器子节点不能为空。");
            } else if (childrenFilters.size() == 1) {
                String firstResult = traverse(childrenFilters.get(0), level);
                String newCode = buildSeqCode("and", level, 1);
                String script = buildScriptLine(newCode, firstResult, null, "unite");
                sb.append(script);
            } else {
                String firstResult = traverse(childrenFilters.get(0), level);
                for (int i = 1; i < childrenFilters.size(); i++) {
                    String result = traverse(childrenFilters.get(i), level);
                    String newCode = buildSeqCode("and", level, i);
                    String script = buildScriptLine(newCode, firstResult, result, "unite");
                    // The new code becomes the left operand of the next step.
                    firstResult = newCode;
                    sb.append(script);
                    // After the last pair, tmpLevel rises so codes built later are padded wider.
                    if (childrenFilters.size() == i + 1) {
                        tmpLevel.set(tmpLevel.get() + 1);
                    }
                }
            }
        } else if (filter.getOr() != null) {
            List<Filter> childrenFilters = filter.getOr();
            // Same fold as the and branch, combining with union.
            if (childrenFilters.size() < 1) {
                throw new BusinessException("Or组合器子节点不能为空。");
            } else if (childrenFilters.size() == 1) {
                String firstResult = traverse(childrenFilters.get(0), level);
                String newCode = buildSeqCode("or", level, 1);
                String script = buildScriptLine(newCode, firstResult, null, "union");
                sb.append(script);
            } else {
                String firstResult = traverse(childrenFilters.get(0), level);
                for (int i = 1; i < childrenFilters.size(); i++) {
                    String result = traverse(childrenFilters.get(i), level);
                    String newCode = buildSeqCode("or", level, i);
                    String script = buildScriptLine(newCode, firstResult, result, "union");
                    firstResult = newCode;
                    sb.append(script);
                    if (childrenFilters.size() == i + 1) {
                        tmpLevel.set(tmpLevel.get() + 1);
                    }
                }
            }
        } else if (filter.getNot() != null) {
            // A not node becomes rejectUnite(${all_user}, child), e.g.
            // "not_0001=rejectUnite(${all_user}, c1);"; buildFilterScript later resolves the
            // placeholder.
            String result = traverse(filter.getNot(), level);
            String newCode = buildSeqCode("not", level, 1);
            String script = buildScriptLine(newCode, ALL_USER_PLACEHOLDER, result, "rejectUnite");
            sb.append(script);
        } else if (filter.getCondition() != null) {
            sb.append(filter.getCondition());
        }

        return sb.toString();
    }

    /**
     * With no second operand the first result is returned as is, with no statement for resultCode.
     * Otherwise each operand that is a full script (ends with a semicolon) is copied in first and
     * referred to by its last assigned variable, while a bare code is only referenced, so every
     * statement appears before its use.
     */
    private static String buildScriptLine(String resultCode, String firstResult, String secondResult, String functionName) {
        StringBuilder sb = new StringBuilder();
        if (secondResult == null) {
            sb.append(firstResult);
        } else {
            String firstResultCode = getLastCode(firstResult);
            String secondResultCode = getLastCode(secondResult);

            if (!firstResultCode.equals(firstResult)) {
                sb.append(firstResult);
            }
            if (!secondResultCode.equals(secondResult)) {
                sb.append(secondResult);
            }

            String script = RC_SCRIPT_LINE_TEMPLATE.replace("${result_code}", resultCode).replace("${function}", functionName)
                    .replace("${first_result_code}", firstResultCode).replace("${second_result_code}", secondResultCode);
            sb.append(script);
        }

        return sb.toString();
    }


    /**
     * Example: ("or", 2, 3) pads "3" to five digits, giving "or_00003"; an index longer than the
     * width is left unpadded.
     */
    private static String buildSeqCode(String prefix, int level, int index) {
        String padIndex = String.valueOf(index);
        return prefix + "_" + StringUtils.leftPad(padIndex, level + SCRIPT_CODE_INDEX_MAX_LENGTH, "0");
    }

    /**
     * Text without a trailing semicolon is taken as a bare variable name and returned whole.
     */
    private static String getLastCode(String result) {
        if (!result.trim().endsWith(";")) {
            return result;
        }

        // split drops the trailing empty piece, so the last element is the final statement; its
        // text before the first "=" is the name, e.g. "a=x;b=unite(a, c);" gives "b".
        String[] lines = result.split(";");
        String line = "";
        if (lines.length > 1) {
            line = lines[lines.length - 1].trim();
        } else {
            line = lines[0].trim();
        }

        String[] kv = line.split("=");
        return kv[0].trim();
    }
}

/*
 * Builds SQL text for crowd rules, tag calculation and crowd export out of metadata objects
 * fetched through LogicModelService. Each public entry point picks a branch by object type, gets
 * select, from, where, group by, having and order by pieces from private helpers, and splices them
 * into SQL_TEMPLATE by string replacement. Helpers resolve their own table aliases but leave
 * ${tenant_id} and ${account_id_type} in place, so callers substitute those only after the
 * template is filled. Aggregated behavior rules wrap a grouped inner query in an outer select over
 * the derived table AGGREGATION_TABLE_ALIAS. Every member is static, so no state is shared apart
 * from constants and serviceType.
 */
package td.enterprise.dmp.meta.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import td.enterprise.dmp.common.config.Configuration;
import td.enterprise.dmp.common.exception.BusinessException;
import td.enterprise.dmp.common.meta.MetadataConstants;
import td.enterprise.dmp.lang.Aggregation;
import td.enterprise.dmp.lang.Condition;
import td.enterprise.dmp.lang.Indice;
import td.enterprise.dmp.lang.OperatorValue;
import td.enterprise.dmp.lang.Qualifier;
import td.enterprise.dmp.lang.Query;
import td.enterprise.dmp.lang.SubQuery;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;
import td.enterprise.dmp.meta.entity.logic.MetaObject;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;

public class MetaSqlService {
	
	private final static Logger logger = LoggerFactory.getLogger(MetaSqlService.class);
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final String SQL_TEMPLATE = 
			"${select_clause} " +
			"${from_clause} " +
			"${where_clause} " +
			"${groupby_clause} " +
			"${having_clause} " +
			"${orderby_clause}";
		
	/**
	 * Clause keywords put in front of each piece. SQL_TEMPLATE above joins six pieces with single
	 * spaces, so an empty piece leaves extra spaces behind; the trim each builder runs removes
	 * them only at the ends of the text.
	 */
	private static final String SQL_CLAUSE_SELECT = "select";
	private static final String SQL_CLAUSE_FROM = "from";
	private static final String SQL_CLAUSE_WHERE = "where";
	private static final String SQL_CLAUSE_GROUPBY = "group by";
	private static final String SQL_CLAUSE_ORDERBY = "order by";
	private static final String SQL_CLAUSE_HAVING = "having";
	
	/**
	 * Aliases written into the generated SQL. Builders replace their ${..._table_alias}
	 * placeholders with these values, so a change here carries through to every select, from,
	 * where and group by piece that uses the alias.
	 */
	public static final String ACCOUNT_TABLE_ALIAS = "a";
	public static final String OFFSET_TABLE_ALIAS = "o";
	public static final String COLLECTION_TABLE_ALIAS = "c";
	public static final String BEHAVIOR_TABLE_ALIAS = "b";
	
	private static final String BLANK_STRING = "";
	/**
	 * Alias of the derived table that buildAggregationScript wraps around its inner query; the
	 * outer select, where, group by and order by all qualify columns with it.
	 */
	public static final String AGGREGATION_TABLE_ALIAS = "l";

	/**
	 * Read once during class initialisation, so any exception thrown by Configuration here shows
	 * up as a class initialisation error the first time this class is used.
	 */
	private static String serviceType = Configuration.getInstance().getConfig("dmp.metadata.model.crowd.service");
	
	/**
	 * Produces "select * from user_profile where tenant_id = '<tenant>'", optionally narrowed to
	 * one crowd, and adds one parenthesised group made from every entry of every must qualifier in
	 * every condition. The entries are joined by the literal ${andOrOperator}. Only its trailing
	 * copy is cut off here, so the caller has to replace the copies that remain between entries.
	 */
	public static String buildEsQueryScript(Map<String, Condition> conditions,String tenantId,String crowdId) {
		StringBuilder sb = new StringBuilder();
		List<Qualifier> qualifiers;
		Map<String, OperatorValue> operValueMap;
		String mustNotWhereClause="";
		if(conditions!=null&&conditions.values().size()>0){
			for(Condition condition : conditions.values()){
				Indice indice = condition.getIndice();
				Query query = condition.getQuery();
				qualifiers = query.getBool().getMust();
				for(Qualifier qualifier : qualifiers) {
					// Reset for each qualifier so that a qualifier without a term takes its range,
					// and a term and a range are never mixed together.
					operValueMap = null;
					if(qualifier.getTerm() != null) {
						operValueMap = qualifier.getTerm();
					}else if(qualifier.getRange() != null){
						operValueMap = qualifier.getRange();
					}
					for (Map.Entry<String,OperatorValue> entry:operValueMap.entrySet()) {
						String attributeCode = entry.getKey();
						// The column is qualified by the profile key of the condition's object,
						// for example an attribute gender on object cross_screen_account becomes
						// td_online_screen_profile.gender before it is placed into ${column_code}.
						attributeCode=getProfileKeyByObjectCode(indice.getObjectCode())+"."+attributeCode;
						OperatorValue operatorValue = entry.getValue();
						// Scripts are always built un-negated (false), and only the must list is
						// read, so no negation from the conditions reaches this query.
						String script = operatorValue.buildScript(false);
						script = script.replace("${column_code}", attributeCode);
						// Every entry is followed by " ${andOrOperator} ", which leaves one spare
						// separator after the last entry; the substring below removes it.
						sb.append("("+script+") ${andOrOperator} ");
					}
				}

			}
			String tempStr = sb.toString();
			if(StringUtils.isNotBlank(tempStr)){
				// lastIndexOf finds the final separator, and subtracting one also drops the space
				// before it. Example: "(x) ${andOrOperator} (y) ${andOrOperator} " becomes "((x)
				// ${andOrOperator} (y))".
				mustNotWhereClause ="("+ tempStr.substring(0, tempStr.lastIndexOf("${andOrOperator}") -1) +")";
			}
			
		}
		// The tenant filter is always present, so even with no conditions the query is limited to
		// the given tenant.
		String mustWhere=  "tenant_id = '"+ tenantId + "'" ;
		if(StringUtils.isNotBlank(crowdId)){
			// A non-blank crowdId adds a match on the nested field crowds.<crowdId>.id, using the
			// same id both as the path segment and as the compared value.
			mustWhere=mustWhere + " and crowds."+crowdId+".id = '"+ crowdId + "'"  ;
		}
		String selectClause = "select *";
		String fromClause = "from user_profile";
		String whereClause="where " + mustWhere + "";
		if(StringUtils.isNotBlank(mustNotWhereClause)){
			whereClause = whereClause + " and " +mustNotWhereClause + "" ;
		}
		// The group by, having and order by slots are filled with empty strings; trim then removes
		// the trailing spaces those empty slots leave.
		String script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
		script = script.replace("${from_clause}", fromClause );
		script = script.replace("${where_clause}",whereClause);
		script = script.replace("${groupby_clause}","");
		script = script.replace("${having_clause}", "");
		script = script.replace("${orderby_clause}", "");
		script = script.trim();
		return script;
	}

	/**
	 * 构造人群规则脚本RC（非复合条件）
	 * @param condition
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public static String buildNoneRCConditionScript(Condition condition,String tenantId) throws Exception{
		// Returns null when the object type matches none of the three branches below. The account
		// and static-attribute-collection branches read only the first qualifier and the first key
		// of its term or range, while the behavior branch reads every qualifier.
		String script = null;
		boolean isNot = false;	//是否含有否定规则（必须独立）
		List<Qualifier> qualifiers = condition.getQuery().getBool().getMust();
		// A null must list means the rule is negative: the must_not list is used instead, and
		// isNot makes each OperatorValue build a negated script.
		if(qualifiers==null){	//独立运算
			isNot  = true;
			qualifiers = condition.getQuery().getBool().getMust_not();
		}
		Indice indice = condition.getIndice();
		String objectIdType = indice.getObjectIdType();
		String objectCode = indice.getObjectCode();
		String objectType = indice.getObjectType();
		// Account rule: a single-table query over the account table. '${object_type}' and
		// '${object_id}' are placeholders, so buildSelectClause emits them as quoted literals, and
		// they remain in the returned text for the caller to fill.
		if(MetadataConstants.MetaCrowdModelConstants.META_ACCOUNT.equals(objectType)){	//短文本、整型、布尔、浮点、时间、枚举（互动标签|用户标签）
			MetaObject metaAccount = LogicModelService.findMetaObject(objectIdType,transObjectType(objectType),objectCode,tenantId);
			List<String> columnCodes = new ArrayList<String>();
			columnCodes.add("${object_type}");
			columnCodes.add("${object_id}");
			String selectClause = buildSelectClause(columnCodes);
			String fromClause = buildFromClause(metaAccount);
			Qualifier qualifier = qualifiers.get(0);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			String attributeCode = "";
			Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
			if(qualifier.getTerm() != null) {
				// keySet().toArray()[0] takes whichever key the map gives first, so a term or
				// range holding several attributes contributes just one of them.
				attributeCode = (String)qualifier.getTerm().keySet().toArray()[0];
				operValueMap = qualifier.getTerm();
			}else if(qualifier.getRange() != null){
				attributeCode = (String)qualifier.getRange().keySet().toArray()[0];
				operValueMap = qualifier.getRange();
			}else{
				logger.warn("未找到相应的运算条件");
			}
			OperatorValue operatorValue = operValueMap.get(attributeCode);
			paramMap.put(attributeCode,operatorValue);
			String whereClause = buildWhereClause(metaAccount,paramMap,isNot);
			String groupByClause = "";
			String havingClause = "";
			// There is no group by here, because each account row already stands for one account;
			// rows come out ordered by a.offset.
			String orderByClause = buildOrderByClause(metaAccount);	//账户
			script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
			script = script.replace("${from_clause}", fromClause );
			script = script.replace("${where_clause}",whereClause);
			script = script.replace("${groupby_clause}",groupByClause);
			script = script.replace("${having_clause}", havingClause);
			script = script.replace("${orderby_clause}", orderByClause);
			script = script.trim();
			// Substitution happens after the template is filled and trimmed, because the select
			// piece carries '${account_id_type}' and any piece may carry ${tenant_id}.
			script = script.replace("${tenant_id}", tenantId);
			script = script.replace("${account_id_type}", objectIdType);
		}else if(MetadataConstants.MetaCrowdModelConstants.META_STATIC_ATTRIBUTE_COLLECTION.equals(objectType)){	//静态属性集合 
			MetaObject metaAccount = LogicModelService.findMetaAccount(objectIdType,tenantId);
			MetaObject metaSAC = LogicModelService.findMetaObject(objectIdType,transObjectType(objectType),objectCode,tenantId);
			List<String> columnCodes = new ArrayList<String>();
			columnCodes.add("${tag_rule_id}");		//标签方案
			String selectClause = buildSelectClauseForSAC(metaAccount,metaSAC,columnCodes);
			String fromClause = buildFromClause(metaAccount,metaSAC,tenantId);
			Qualifier qualifier = qualifiers.get(0);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			String attributeCode = "";
			Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
			if(qualifier.getTerm() != null) {
				attributeCode = (String)qualifier.getTerm().keySet().toArray()[0];
				operValueMap = qualifier.getTerm();
			}else if(qualifier.getRange() != null){
				attributeCode = (String)qualifier.getRange().keySet().toArray()[0];
				operValueMap = qualifier.getRange();
			}else{
				logger.warn("未找到相应的运算条件");
			}
			OperatorValue operatorValue = operValueMap.get(attributeCode);
			paramMap.put(attributeCode,operatorValue);
			String whereClause = buildWhereClauseForSAC(metaAccount,metaSAC,paramMap,isNot);
			String groupByClause = "";
			String havingClause = "";
			String orderByClause = buildOrderByClause(metaAccount);	//账户
			script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
			script = script.replace("${from_clause}", fromClause );
			script = script.replace("${where_clause}",whereClause);
			script = script.replace("${groupby_clause}",groupByClause);
			script = script.replace("${having_clause}", havingClause);
			script = script.replace("${orderby_clause}", orderByClause);
			script = script.trim();
			script = script.replace("${tenant_id}", tenantId);
			script = script.replace("${account_id_type}", objectIdType);
		}else if(MetadataConstants.MetaCrowdModelConstants.META_BEHAVIOR.equals(objectType)) {		//行为（标准行为|自定义事件）
			SubQuery subQuery = condition.getQuery().getSub();
			if(subQuery==null){	//非聚合脚本
				MetaObject metaAccount = LogicModelService.findMetaAccount(objectIdType,tenantId);
				MetaObject metaBehavior = LogicModelService.findMetaObject(objectIdType,transObjectType(objectType),objectCode,tenantId);
				List<String> columnCodes = new ArrayList<String>();
				columnCodes.add("${object_type}");
				columnCodes.add("${object_id}");
				String selectClause = buildSelectClause(metaAccount,metaBehavior,columnCodes);
				String fromClause = buildFromClause(metaAccount,metaBehavior);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				// Every qualifier is merged into one map keyed by attribute code, so two
				// qualifiers on the same attribute keep only the operator of the later one.
				for(Qualifier qualifier : qualifiers) {
					String attributeCode = "";
					Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
					if(qualifier.getTerm() != null) {
						attributeCode = (String)qualifier.getTerm().keySet().toArray()[0];
						operValueMap = qualifier.getTerm();
					}else if(qualifier.getRange() != null){
						attributeCode = (String)qualifier.getRange().keySet().toArray()[0];
						operValueMap = qualifier.getRange();
					}else{
						logger.warn("未找到相应的运算条件");
					}
					OperatorValue operatorValue = operValueMap.get(attributeCode);
					paramMap.put(attributeCode,operatorValue);
				}
				String whereClause = buildWhereClause(metaAccount,metaBehavior,paramMap,isNot);
				// Grouping by a.offset and a.tenant_id reduces many behavior rows to one row per
				// account.
				String groupByClause = buildGroupByClause(metaAccount);	//账户
				String havingClause = "";
				String orderByClause = buildOrderByClause(metaAccount);	//账户
				script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
				script = script.replace("${from_clause}", fromClause );
				script = script.replace("${where_clause}",whereClause);
				script = script.replace("${groupby_clause}",groupByClause);
				script = script.replace("${having_clause}", havingClause);
				script = script.replace("${orderby_clause}", orderByClause);
				script = script.trim();
				script = script.replace("${tenant_id}", tenantId);
				script = script.replace("${account_id_type}", objectIdType);
			}else{		//一般聚合运算脚本
				MetaObject metaAccount = LogicModelService.findMetaAccount(objectIdType,tenantId);
				MetaObject metaBehavior = LogicModelService.findMetaObject(objectIdType,transObjectType(objectType),objectCode,tenantId);
				List<String> columnCodes = new ArrayList<String>();
				columnCodes.add("${object_type}");
				columnCodes.add("${object_id}");
				// A non-empty aggs map selects the nested aggregation query; otherwise the grouped
				// query with a having clause is used.
				if(subQuery.getAggs()!=null && subQuery.getAggs().size() > 0){
					script = buildAggregationScript(objectIdType, metaAccount, metaBehavior, subQuery, condition, qualifiers, script,tenantId,isNot);
				}else{
					script = buildCommonScript(objectIdType,metaAccount, metaBehavior, subQuery, condition, qualifiers, script,tenantId,isNot);
				}
			}
		}
		return script;
	}

	/**
	 * 功能描述：构造人群导出SQL
	 * @param tenantId
	 * @param exportConfigs
	 * @return
	 * @throws Exception
	 */
	public static Map<String,String> buildCrowdExportSql(String tenantId,List<Map<String,String>> exportConfigs) throws Exception {
		// Looks through exportConfigs for an account config and a static attribute collection
		// config; if a type appears more than once, the last config of that type wins. Returns
		// "sql" together with "exportColumns", whose order follows the select list: the id column
		// comes first, then the configured attributes.
		Map<String,String> map = new HashMap<String,String>();
		String sql = null;
		String selectClause =  "select ";
		String fromClause = "";
		Map<String,String> accountConfig = null;
		Map<String,String> sacConfig = null;
		for(Map<String,String> config : exportConfigs){
			String objectType = config.get("objectType");
			if(MetadataConstants.MetaCrowdModelConstants.META_ACCOUNT.equals(objectType)){
				accountConfig = config;
			}else if(MetadataConstants.MetaCrowdModelConstants.META_STATIC_ATTRIBUTE_COLLECTION.equals(objectType)){
				sacConfig = config;
			}
		}
		// At least one of the two configs is required; configs with any other objectType are
		// ignored.
		if(accountConfig == null && sacConfig == null){
			throw new BusinessException("人群数据导出必须指定账户表或账户静态属性表。");
		}
		// The id column is always read from the account alias a, whichever configs are present;
		// ${id} is filled in later from the objectIdType.
		selectClause+= ACCOUNT_TABLE_ALIAS + ".${id}" + ",";
		String idColumnCode = "";
		String exportColumns = "";
		// Collection only: selected columns come from c, and the from clause left-joins the
		// account table to the collection table. Example: attributes "gender, age" with
		// objectIdType "account_id" give "select a.account_id,c.<gender column>,c.<age column>
		// from ...".
		if(accountConfig == null && sacConfig != null){
			MetaObject metaAccount = LogicModelService.findMetaAccount(sacConfig.get("objectIdType"),tenantId);
			idColumnCode = getIdColumnCode(sacConfig.get("objectIdType"));
			MetaObject metaSAC = LogicModelService.findMetaObject(sacConfig.get("objectIdType"),transObjectType(sacConfig.get("objectType")),sacConfig.get("objectCode"),tenantId);
			selectClause += buildSelectColumns(metaSAC,COLLECTION_TABLE_ALIAS,sacConfig.get("attributes"));
			exportColumns += buildExportColumns(metaSAC,sacConfig.get("attributes"));
			fromClause += buildFromClause(metaAccount,metaSAC,tenantId);
		}else if(accountConfig != null && sacConfig == null){
			MetaObject metaAccount = LogicModelService.findMetaAccount(accountConfig.get("objectIdType"),tenantId);
			idColumnCode = getIdColumnCode(accountConfig.get("objectIdType"));
			selectClause += buildSelectColumns(metaAccount,ACCOUNT_TABLE_ALIAS,accountConfig.get("attributes"));
			exportColumns += buildExportColumns(metaAccount,accountConfig.get("attributes"));
			fromClause += buildFromClause(metaAccount);
		}else if(accountConfig != null && sacConfig != null) {
			MetaObject metaAccount = LogicModelService.findMetaAccount(sacConfig.get("objectIdType"),tenantId);
			idColumnCode = getIdColumnCode(sacConfig.get("objectIdType"));
			selectClause += buildSelectColumns(metaAccount,ACCOUNT_TABLE_ALIAS,accountConfig.get("attributes"));
			exportColumns += buildExportColumns(metaAccount,accountConfig.get("attributes"));
			exportColumns += ",";
			selectClause += ",";
			MetaObject metaSAC = LogicModelService.findMetaObject(sacConfig.get("objectIdType"),transObjectType(sacConfig.get("objectType")),sacConfig.get("objectCode"),tenantId);
			selectClause += buildSelectColumns(metaSAC,COLLECTION_TABLE_ALIAS,sacConfig.get("attributes"));
			exportColumns += buildExportColumns(metaSAC,sacConfig.get("attributes"));
			fromClause += buildFromClause(metaAccount,metaSAC,tenantId);
		}
		sql = selectClause + " " + fromClause;
		// Both placeholders are replaced throughout, which also covers any tenant marker the
		// join's partition text carries.
		sql=sql.replace("${id}", idColumnCode).replace("${tenant_id}", tenantId);
		map.put("sql", sql);
		// Prepending the id column keeps the export header aligned with the select list, which
		// starts with a.${id}.
		map.put("exportColumns", idColumnCode+","+exportColumns);
		return map;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *静态属性标签计算脚本（枚举类型）
	 */
	public static String buildStaticAttributeTagScript(String accountIdType,MetaObject metaAccount,String tenantId) throws Exception {
		// Selects every enumerable attribute of the account as a column under alias a, and returns
		// null when the account has no enumerable attributes. A non-blank tenantId adds a where
		// clause made only of the account's partition conditions.
		List<String> columnCodes = new ArrayList<String>();
		List<MetaAttribute> metaAttributes = LogicModelService.queryEnumerableAttributesByMetaObjectId(metaAccount);
		for(MetaAttribute metaAttribute : metaAttributes){
			columnCodes.add(LogicModelService.findColumnCodeByMetaAttributeCode(metaAccount,metaAttribute.getCode()));
		}
		if(columnCodes.size()==0){
			return null;
		}else{
			String selectClause = buildSelectClause(columnCodes);
			String fromClause = buildFromClause(metaAccount);
			String whereClause = "";
			if(StringUtils.isNotBlank(tenantId)){
				whereClause = buildWhereClause(metaAccount,null,false);
			}else{
				// With no tenant, the where clause stays empty, and the from text is stripped of "
				// and a.", " and o.", " and c." fragments and of tenant_id='${tenant_id}' before
				// the template is filled.
				fromClause = fromClause.replace(" and a.","").replace(" and o.","").replace(" and c.","");
				fromClause = fromClause.replace("tenant_id='${tenant_id}'","");
			}
			String groupByClause = "";
			String havingClause = "";
			String orderByClause = "";
			String script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
			script = script.replace("${from_clause}", fromClause );
			script = script.replace("${where_clause}",whereClause);
			script = script.replace("${groupby_clause}",groupByClause);
			script = script.replace("${having_clause}", havingClause);
			script = script.replace("${orderby_clause}", orderByClause);
			script = script.trim();
			// defaultString turns a null tenantId into an empty string, so the replace call never
			// receives null.
			script = script.replace("${tenant_id}", StringUtils.defaultString(tenantId));
			script = script.replace("${account_id_type}", accountIdType);
			return script;
		}
	}

	/**
	 *账户静态属性脚本（枚举类型）
	 */
	public static String buildStaticAttributeTagScript(String accountIdType,MetaObject metaAccount,MetaObject metaSAC,String tenantId) throws Exception {
		// Same as the single-object overload, except the enumerable attributes come from the
		// collection object: they are selected under alias c over the account-to-collection left
		// join, and the where clause still uses only the account's partition.
		List<String> columnCodes = new ArrayList<String>();
		List<MetaAttribute> metaAttributes = LogicModelService.queryEnumerableAttributesByMetaObjectId(metaSAC);
		for(MetaAttribute metaAttribute : metaAttributes){
			columnCodes.add(LogicModelService.findColumnCodeByMetaAttributeCode(metaSAC,metaAttribute.getCode()));
		}
		if(columnCodes.size()==0){
			return null;
		}else {
			String selectClause = buildSelectClauseForSAC(metaAccount,metaSAC,columnCodes);
			String fromClause = buildFromClause(metaAccount,metaSAC,tenantId);
			String whereClause = "";
			if(StringUtils.isNotBlank(tenantId)) {
				whereClause = buildWhereClause(metaAccount,null,false);
			}else{
				// The lookahead removes an " and a.", " and o." or " and c." only when
				// tenant_id='${tenant_id}' follows it, and the next line then removes the
				// condition itself. Example: " and c.tenant_id='${tenant_id}'" first becomes
				// "tenant_id='${tenant_id}'" and then an empty string, while other partition
				// conditions stay.
				fromClause = fromClause.replaceAll(" and [aoc]\\.(?=tenant_id='\\$\\{tenant_id\\}')","");
				fromClause = fromClause.replace("tenant_id='${tenant_id}'","");
			}
			String groupByClause = "";
			String havingClause = "";
			String orderByClause = "";
			String script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
			script = script.replace("${from_clause}", fromClause );
			script = script.replace("${where_clause}",whereClause);
			script = script.replace("${groupby_clause}",groupByClause);
			script = script.replace("${having_clause}", havingClause);
			script = script.replace("${orderby_clause}", orderByClause);
			script = script.trim();
			script = script.replace("${tenant_id}", StringUtils.defaultString(tenantId));
			script = script.replace("${account_id_type}", accountIdType);
			return script;
		}
	}

	/**
	 * Maps a condition's object code to the profile prefix used by buildEsQueryScript; unknown
	 * codes fall back to first_party_profile. objectCode must not be null, because equals is
	 * called on it.
	 */
	private static String getProfileKeyByObjectCode(String objectCode) {
		String profileKey="first_party_profile";
		if(objectCode.equals("fpd_account_user")){
			profileKey="first_party_profile";
		}else if(objectCode.equals("cross_screen_account")){
			profileKey="td_online_screen_profile";
		}else if(objectCode.equals("mobile_attribute")){
			profileKey="td_online_screen_profile";
		}
		return profileKey;
	}

	/**
	 * 构造普通脚本
	 * @param objectIdType
	 * @param metaAccount
	 * @param metaBehavior
	 * @param subQuery
	 * @param condition
	 * @param qualifiers
	 * @param script
	 * @return
	 * @throws Exception
	 */
	private static String buildCommonScript(String objectIdType,MetaObject metaAccount, MetaObject metaBehavior, SubQuery subQuery, Condition condition, List<Qualifier> qualifiers,String script,String tenantId,boolean isNot) throws Exception {
		// Grouped behavior query for a sub query without aggregations: the sub query's qualifiers
		// become where conditions, and each outer qualifier becomes a having condition on the
		// aggregation it names. Results are grouped and ordered by the account keys.
		List<String> columnCodes = new ArrayList<String>();
		columnCodes.add("${object_type}");
		columnCodes.add("${object_id}");
		String selectClause = buildSelectClause(metaAccount,metaBehavior,columnCodes);
		String fromClause = buildFromClause(metaAccount,metaBehavior);
		String whereClause = "";
		if(subQuery.getQuery() != null) {
			Map<String, Object> pMap = new HashMap<String, Object>();
			List<Qualifier> whereQualifiers = subQuery.getQuery().getBool().getMust();
			// The sub query's negation is read from its own must and must_not lists and does not
			// depend on the outer isNot, which only shapes the having clause.
			boolean whereIsNot = false;
			if (whereQualifiers == null) {
				whereIsNot = true;
				whereQualifiers = subQuery.getQuery().getBool().getMust_not();
			}
			for (Qualifier qualifier : whereQualifiers) {
				String attributeCode = "";
				Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
				if (qualifier.getTerm() != null) {
					attributeCode = (String) qualifier.getTerm().keySet().toArray()[0];
					operValueMap = qualifier.getTerm();
				} else if (qualifier.getRange() != null) {
					attributeCode = (String) qualifier.getRange().keySet().toArray()[0];
					operValueMap = qualifier.getRange();
				} else {
					logger.warn("未找到相应的运算条件");
				}
				OperatorValue operatorValue = operValueMap.get(attributeCode);
				pMap.put(attributeCode, operatorValue);
			}
			whereClause = buildWhereClause(metaAccount, metaBehavior, pMap,whereIsNot);
		}
		String groupByClause = buildGroupByClause(metaAccount);	//账户
		Map<Aggregation,OperatorValue> paramMap = new HashMap<Aggregation,OperatorValue>();
		for(Qualifier qualifier : qualifiers) {
			String aggsCode = "";
			Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
			if(qualifier.getTerm() != null) {
				aggsCode = (String)qualifier.getTerm().keySet().toArray()[0];
				operValueMap = qualifier.getTerm();
			}else if(qualifier.getRange() != null){
				aggsCode = (String)qualifier.getRange().keySet().toArray()[0];
				operValueMap = qualifier.getRange();
			}else{
				logger.warn("未找到相应的运算条件");
			}
			// Each outer qualifier's key is looked up in the sub query's aggs map, and the
			// Aggregation found there becomes the having key; two qualifiers naming the same
			// aggregation keep only the later operator.
			paramMap.put(subQuery.getAggs().get(aggsCode),operValueMap.get(aggsCode));
		}
		String havingClause = buildHavingClause(metaAccount,metaBehavior,paramMap,isNot);
		String orderByClause = buildOrderByClause(metaAccount);	//账户
		script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
		script = script.replace("${from_clause}", fromClause );
		script = script.replace("${where_clause}",whereClause);
		script = script.replace("${groupby_clause}",groupByClause);
		script = script.replace("${having_clause}", havingClause);
		script = script.replace("${orderby_clause}", orderByClause);
		script = script.trim();
		script = script.replace("${tenant_id}", tenantId);
		script = script.replace("${account_id_type}", objectIdType);
		return script;
	}
	
	/**
	 * 构造聚合脚本
	 * @param objectIdType
	 * @param metaAccount
	 * @param metaBehavior
	 * @param subQuery
	 * @param condition
	 * @param qualifiers
	 * @param script
	 * @return
	 * @throws Exception
	 */
	private static String buildAggregationScript(String objectIdType,MetaObject metaAccount, MetaObject metaBehavior, SubQuery subQuery, Condition condition, List<Qualifier> qualifiers,String script,String tenantId,boolean isNot) throws Exception {
			
		// Builds an inner grouped query whose select ends in named aggregate columns, wraps it as
		// derived table l, and filters those columns in an outer where. Example shape: "select
		// l.tenant_id,'T_TYPE',l.offset,... from (select ... group by a.offset ,a.tenant_id order
		// by a.offset) l where (l.<alias> ...) group by l.offset ,l.tenant_id order by l.offset".
		List<String> columnCodes = new ArrayList<String>();
		columnCodes.add("${object_type}");
		columnCodes.add("${object_id}");
		// The inner select ends with a ${aggregation} placeholder, which stays in the script until
		// the aggregation clause replaces it after the template is filled.
		String selectClause = buildAggregationSelectClause(metaAccount,metaBehavior,columnCodes);
		String outerSelectClause = buildOuterSelectClause(metaAccount,metaBehavior,columnCodes);
		Map<Aggregation,OperatorValue> aggParamMap = new HashMap<Aggregation,OperatorValue>();
		for(Qualifier qualifier : qualifiers) {
			String aggsCode = "";
			Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
			if(qualifier.getTerm() != null) {
				aggsCode = (String)qualifier.getTerm().keySet().toArray()[0];
				operValueMap = qualifier.getTerm();
			}else if(qualifier.getRange() != null){
				aggsCode = (String)qualifier.getRange().keySet().toArray()[0];
				operValueMap = qualifier.getRange();
			}else{
				logger.warn("未找到相应的运算条件");
			}
			aggParamMap.put(subQuery.getAggs().get(aggsCode),operValueMap.get(aggsCode));
		}
		String aggregationClause = "";
		String aggregationWhere ="";
		if(aggParamMap.size()>0){
			// This call also sets each Aggregation's field alias, and buildAggregationWhereClause
			// below reads that alias, so it must run first.
			aggregationClause =buildAggregationClause(metaAccount, metaBehavior, aggParamMap, isNot);
		}
		String fromClause = buildFromClause(metaAccount,metaBehavior);
		String whereClause = "";
		if(subQuery.getQuery() != null){
			Map<String, Object> pMap = new HashMap<String, Object>();
			List<Qualifier> whereQualifiers = subQuery.getQuery().getBool().getMust();
			boolean whereIsNot = false;
			if(whereQualifiers==null){	//子查询的 must_not 运算
				whereIsNot = true;
				whereQualifiers = subQuery.getQuery().getBool().getMust_not();
			}
			for(Qualifier qualifier : whereQualifiers) {
				String attributeCode = "";
				Map<String, OperatorValue> operValueMap = new HashMap<String, OperatorValue>();
				if(qualifier.getTerm() != null) {
					attributeCode = (String)qualifier.getTerm().keySet().toArray()[0];
					operValueMap = qualifier.getTerm();
				}else if(qualifier.getRange() != null){
					attributeCode = (String)qualifier.getRange().keySet().toArray()[0];
					operValueMap = qualifier.getRange();
				}else{
					logger.warn("未找到相应的运算条件");
				}
				OperatorValue operatorValue = operValueMap.get(attributeCode);
				// A sub-query condition on an attribute that an aggregation also uses is left out
				// of the inner where clause.
				if(!isExistAggregation(aggParamMap, attributeCode)){
					pMap.put(attributeCode,operatorValue);
				}
			}
			whereClause = buildWhereClause(metaAccount, metaBehavior, pMap,whereIsNot);		
		}
		aggregationWhere = buildAggregationWhereClause(metaAccount, metaBehavior, aggParamMap, isNot);
		String groupByClause = buildGroupByClause(metaAccount);	//账户
		String outerGroupByClause = buildOuterGroupByClause(metaAccount); // l
		String orderByClause = buildOrderByClause(metaAccount);	//账户
		String outerOrderByClause = buildOuterOrderByClause(metaAccount);//l
		script = SQL_TEMPLATE.replace("${select_clause}", selectClause );
		script = script.replace("${from_clause}", fromClause );
		script = script.replace("${where_clause}",whereClause);
		script = script.replace("${groupby_clause}",groupByClause);
		script = script.replace("${aggregation}",aggregationClause);
		// The inner query gets no having clause: aggregate conditions are tested in the outer
		// where against the named columns of l.
		script = script.replace("${having_clause}", "");
		script = script.replace("${orderby_clause}", orderByClause);
		script = script.trim();
		script = script.replace("${tenant_id}", tenantId);
		script = script.replace("${account_id_type}", objectIdType);
		
		// The outer select is joined on only after the inner script's placeholders are replaced,
		// so its own ${tenant_id} and ${account_id_type} have to be replaced separately.
		outerSelectClause = outerSelectClause.replace("${tenant_id}", tenantId);
		outerSelectClause = outerSelectClause.replace("${account_id_type}", objectIdType);
		
		// Both aggregationWhere and the outer group by and order by start with a space, which is
		// why they can be appended directly after the alias.
		script = outerSelectClause + " from ("
				 + script + ") " + AGGREGATION_TABLE_ALIAS						
				 + aggregationWhere + outerGroupByClause 
				 + outerOrderByClause ;

		return script;
	
	}
	
	/**
	 * 构造群体行为脚本SQL语句: 构造select子句
	 * 
	 * @param columnCodes
	 * @return
	 */
	private static String buildSelectClause(List<String> columnCodes) {
		// Starts with a.tenant_id, the quoted '${account_id_type}' and a.offset. A code that
		// contains "${" is emitted as a quoted literal and any other code as an a.-qualified
		// column. Example: ["${object_type}","gender"] adds ",'${object_type}',a.gender".
		String selectClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_SELECT);
		sb.append(" ${account_table_alias}.tenant_id");
		sb.append(",'${account_id_type}'");
		sb.append(",${account_table_alias}.offset");
		if(columnCodes!=null){
			for(String columnCode : columnCodes){
				if(columnCode.indexOf("${")==-1){
					sb.append(",${account_table_alias}."+columnCode);
				}else{
					sb.append(",'"+columnCode+"'");
				}
			}
		}
		selectClause = sb.toString();
		selectClause = selectClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		selectClause = selectClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		return selectClause;
	}

	/**
	 * 功能描述：构造群体行为脚本SQL语句: 构造select子句（用于标签脚本查询结果）
	 * @param metaAccount
	 * @param metaSAC
	 * @param columnCodes
	 * @return
	 */
	private static String buildSelectClauseForSAC(MetaObject metaAccount,MetaObject metaSAC, List<String> columnCodes) throws Exception{
		// Same layout as the single-table select, except plain column codes are qualified with the
		// collection alias c, while tenant_id and offset still come from a.
		String selectClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_SELECT);
		sb.append(" ${account_table_alias}.tenant_id");
		sb.append(",'${account_id_type}'");
		sb.append(",${account_table_alias}.offset");
		if(columnCodes!=null){
			for(String columnCode : columnCodes){
				if(columnCode.indexOf("${")==-1){
					sb.append(",${collection_table_alias}."+columnCode);
				}else{
					sb.append(",'"+columnCode+"'");
				}
			}
		}
		selectClause = sb.toString();
		selectClause = selectClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		selectClause = selectClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		selectClause = selectClause.replace("${collection_table_alias}", COLLECTION_TABLE_ALIAS);
		return selectClause;
	} 
	
	/**
	 * 构造群体行为脚本SQL语句: 构造select子句
	 * 
	 * @param metaAccount
	 * @param metaBehavior
	 * @param columnCodes
	 * @return
	 */
	private static String buildSelectClause(MetaObject metaAccount, MetaObject metaBehavior,List<String> columnCodes) {
		// Same layout again, with plain column codes taken from the behavior alias b; the two
		// MetaObject arguments are not read.
		String selectClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_SELECT);
		sb.append(" ${account_table_alias}.tenant_id");
		sb.append(",'${account_id_type}'");
		sb.append(",${account_table_alias}.offset");
		if(columnCodes!=null){
			for(String columnCode : columnCodes){
				if(columnCode.indexOf("${")==-1){
					sb.append(",${behavior_table_alias}."+columnCode);
				}else{
					sb.append(",'"+columnCode+"'");
				}
			}
		}
		selectClause = sb.toString();
		selectClause = selectClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		selectClause = selectClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		selectClause = selectClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return selectClause;
	}

	/**
	 * 构造聚合脚本中部SQL语句: 构造select子句(包含聚合)
	 * 
	 * @param metaAccount
	 * @param metaBehavior
	 * @param columnCodes
	 * @return
	 */
	private static String buildAggregationSelectClause(MetaObject metaAccount, MetaObject metaBehavior,List<String> columnCodes) {
		// Adds ",${aggregation} " after the columns; buildAggregationScript replaces this
		// placeholder with the aliased aggregate expressions.
		String selectClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_SELECT);
		sb.append(" ${account_table_alias}.tenant_id");
		sb.append(",'${account_id_type}'");
		sb.append(",${account_table_alias}.offset");
		if(columnCodes!=null){
			for(String columnCode : columnCodes){
				if(columnCode.indexOf("${")==-1){
					sb.append(",${behavior_table_alias}."+columnCode);
				}else{
					sb.append(",'"+columnCode+"'");
				}
			}
		}
		sb.append(",${aggregation} ");
		selectClause = sb.toString();
		selectClause = selectClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		selectClause = selectClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		selectClause = selectClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return selectClause;
	}
	

	/**
	 * 构造聚合脚本外层select子句
	 * 
	 * @param metaAccount
	 * @param metaBehavior
	 * @param columnCodes
	 * @return
	 */
	private static String buildOuterSelectClause(MetaObject metaAccount, MetaObject metaBehavior,
			List<String> columnCodes) {
		// Reads tenant_id and offset from l. This works because the inner select exposes
		// a.tenant_id and a.offset under those column names. Placeholder codes are repeated as
		// quoted literals rather than read from the inner result.
		String selectClause = null;
		StringBuilder sb = new StringBuilder();
		
		sb.append(SQL_CLAUSE_SELECT);
		sb.append(" ${aggregation_table_alias}.tenant_id");
		sb.append(",'${account_id_type}'");
		sb.append(",${aggregation_table_alias}.offset");
		if(columnCodes!=null){
			for(String columnCode : columnCodes){
				if(columnCode.indexOf("${")==-1){
					sb.append(",${aggregation_table_alias}."+columnCode);
				}else{
					sb.append(",'"+columnCode+"'");
				}
			}
		}

		selectClause = sb.toString();
		selectClause = selectClause.replace("${aggregation_table_alias}", AGGREGATION_TABLE_ALIAS);
		return selectClause;
	}	
	
	/**
	 * 构造群体行为脚本SQL语句: 构造from子句
	 * @param metaAccount
	 * @return
	 */
	private static String buildFromClause(MetaObject metaAccount) throws Exception{

		// 1.构造from子句
		String fromClause = null;
		// Returns "from <account table> a", with the table code resolved from the account
		// metadata.
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_FROM);
		sb.append(" ${account_table} ${account_table_alias}");
		fromClause = sb.toString();
		
		// 2.确定账户表
		String accountTable = LogicModelService.findTableCode(metaAccount);
		// 3.替换参数
		fromClause = fromClause.replace("${account_table}",accountTable);
		fromClause = fromClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		fromClause = fromClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		return fromClause;
	}

	/**
	 * 构造群体行为脚本SQL语句: 构造from子句（用于标签脚本查询结果）
	 *
	 * @param metaAccount
	 * @param metaSAC : 不允许为空
	 * @return
	 */
	private static String buildFromClause(MetaObject metaAccount, MetaObject metaSAC,String tenantId) throws Exception{

		// 1.构造from子句
		String accountTable = LogicModelService.findTableCode(metaAccount);
		// Left outer join, so accounts without a matching collection row still appear, with null c
		// columns. Tenant equality is added only when PhysicsModelService reports a tenant_id
		// column on the collection table. Both objects' partition conditions go inside the ON
		// parentheses, for example "on (a.<src> = c.<tgt> and a.tenant_id = c.tenant_id and
		// a.<partition> and c.<partition>)".
		String collectionTable = LogicModelService.findTableCode(metaSAC);

		String fromClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_FROM);
		sb.append(" ${account_table} ${account_table_alias}");
		sb.append(" left outer join ${collection_table} ${collection_table_alias} on (${account_table_alias}.${rel_source_col} = ${collection_table_alias}.${rel_target_col}");
		if(PhysicsModelService.isExistPhyColumn(collectionTable,"tenant_id",tenantId)){
			sb.append(" and ${account_table_alias}.tenant_id = ${collection_table_alias}.tenant_id");
		}
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaAccount), ACCOUNT_TABLE_ALIAS));
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaSAC), COLLECTION_TABLE_ALIAS));
		sb.append(")");
		
		// The join columns come from the relationship between the two objects: the source
		// attribute is resolved on the account and the target attribute on the collection, each to
		// a physical column.
		MetaObjectRelationshipDetail metaObjectRelationshipDetail = LogicModelService.findMetaObjectRelationshipDetail(metaAccount.getCode(), metaSAC.getCode(),tenantId);
		String joinAccountColForSAC = LogicModelService.findColumnCodeByMetaAttributeCode(metaAccount, metaObjectRelationshipDetail.getSourceAttributeCode());
		String joinSACCol = LogicModelService.findColumnCodeByMetaAttributeCode(metaSAC, metaObjectRelationshipDetail.getTargetAttributeCode());

		// 2.替换参数
		fromClause = sb.toString();
		fromClause = fromClause.replace("${account_table}", accountTable);
		fromClause = fromClause.replace("${collection_table}", collectionTable);
		fromClause = fromClause.replace("${rel_source_col}",joinAccountColForSAC);
		fromClause = fromClause.replace("${rel_target_col}",joinSACCol);
		fromClause = fromClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		fromClause = fromClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		fromClause = fromClause.replace("${collection_table_alias}", COLLECTION_TABLE_ALIAS);
		return fromClause;
	}


	/**
	 * 构造群体行为脚本SQL语句: 构造from子句
	 * 
	 * @param metaAccount
	 * @param metaBehavior
	 * @return
	 */
	private static String buildFromClause(MetaObject metaAccount, MetaObject metaBehavior) throws Exception {
		
		// 1.构造from子句
		String fromClause = null;
		// Inner join, so only accounts that have matching behavior rows are kept. The relationship
		// is looked up with the account's own tenant id, and the partition conditions of both
		// tables are placed inside the ON clause.
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_FROM);
		sb.append(" ${account_table} ${account_table_alias}");
		sb.append(" join ${behavior_table} ${behavior_table_alias} on (${account_table_alias}.${rel_source_col} = ${behavior_table_alias}.${rel_target_col}");
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaAccount), ACCOUNT_TABLE_ALIAS));
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaBehavior), BEHAVIOR_TABLE_ALIAS));
		sb.append(")");
		String offsetTable = "";
		MetaObjectRelationshipDetail metaObjectRelationshipDetail = null;
		offsetTable = LogicModelService.findTableCode(metaAccount);
		metaObjectRelationshipDetail = LogicModelService.findMetaObjectRelationshipDetail(metaAccount.getCode(), metaBehavior.getCode(),metaAccount.getTenantId());
		String accountTable = LogicModelService.findTableCode(metaAccount);
		String behaviorTable = LogicModelService.findTableCode(metaBehavior);
		
		String joinAccountColForBehavior = LogicModelService.findColumnCodeByMetaAttributeCode(metaAccount, metaObjectRelationshipDetail.getSourceAttributeCode());
		String joinBehaviorCol = LogicModelService.findColumnCodeByMetaAttributeCode(metaBehavior, metaObjectRelationshipDetail.getTargetAttributeCode());
		// 2.替换参数
		fromClause = sb.toString();
		fromClause = fromClause.replace("${account_table}", accountTable);
		fromClause = fromClause.replace("${behavior_table}", behaviorTable);
		fromClause = fromClause.replace("${rel_source_col}",joinAccountColForBehavior);
		fromClause = fromClause.replace("${rel_target_col}",joinBehaviorCol);
		fromClause = fromClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		fromClause = fromClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		fromClause = fromClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return fromClause;
	
	}

	/**
	 * 功能描述：构造查询账户数据的where子句
	 * @param metaAccount
	 * @param paramMap
	 * @param isNot
	 * @return
	 */
	private static String buildWhereClause(MetaObject metaAccount,Map<String, Object> paramMap, boolean isNot) throws Exception {
		// Writes "where " plus the account partition conditions plus " and (condition)" for each
		// entry, then removes the first " and ". Example: partition "dt='x'" with one condition
		// gives "where a.dt='x' and (a.col ...)". Each OperatorValue script carries
		// ${column_code}, which is replaced with a.<column>.
		String whereClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_WHERE +" ");
		//分区
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaAccount), ACCOUNT_TABLE_ALIAS));
		
		// 2.构造参数子句
		
		if(paramMap!=null){
			for(Map.Entry<String, Object> entry : paramMap.entrySet()){
				String attributeCode = entry.getKey();
				OperatorValue operatorValue = (OperatorValue) entry.getValue();
				String columnCode = LogicModelService.findColumnCodeByMetaAttributeCode(metaAccount, attributeCode);
				String script = operatorValue.buildScript(isNot);
				script = script.replace("${column_code}", ACCOUNT_TABLE_ALIAS+"."+columnCode);
				sb.append(" and ("+script+")");
			}
		}
		whereClause = sb.toString().replaceFirst(" and ", "");
		whereClause = whereClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		return whereClause;
	
	}
	
	/**
	 * 功能描述：构造查询用户静态属性的where子句
	 * @param metaAccount
	 * @param metaSAC
	 * @param paramMap
	 * @param isNot
	 * @return
	 * @throws Exception
	 */
	private static String buildWhereClauseForSAC(MetaObject metaAccount,MetaObject metaSAC,Map<String, Object> paramMap,boolean isNot) throws Exception {
		// Like the account where clause, but with partition conditions for both a and c, and
		// attribute codes resolved and qualified against the collection object under alias c.
		String whereClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_WHERE  + " ");

		//分区
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaAccount), ACCOUNT_TABLE_ALIAS));
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaSAC), COLLECTION_TABLE_ALIAS));
		// 2.构造参数子句
		
		if(paramMap!=null){
			for(Map.Entry<String, Object> entry : paramMap.entrySet()){
				String attributeCode = entry.getKey();
				OperatorValue operatorValue = (OperatorValue) entry.getValue();
				String columnCode = LogicModelService.findColumnCodeByMetaAttributeCode(metaSAC, attributeCode);
				String script = operatorValue.buildScript(isNot);
				script = script.replace("${column_code}", COLLECTION_TABLE_ALIAS+"."+columnCode);
				sb.append(" and ("+script+")");
			}
		}
		whereClause = sb.toString().replaceFirst(" and ", "");
		whereClause = whereClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		whereClause = whereClause.replace("${collection_table_alias}", COLLECTION_TABLE_ALIAS);

		return whereClause;
	}

	/**
	 * 功能描述：构造用户行为数据脚本的where子句
	 * @param metaAccount
	 * @param metaBehavior
	 * @param paramMap
	 * @param isNot
	 * @return
	 */
	private static String buildWhereClause(MetaObject metaAccount, MetaObject metaBehavior, Map<String, Object> paramMap,boolean isNot) throws Exception {
		// Partition conditions for a and b come first, then conditions on behavior columns; the
		// first " and " is removed as in the other where builders.
		String whereClause = null;
		StringBuilder sb = new StringBuilder();
		sb.append(SQL_CLAUSE_WHERE +" ");
		
		//分区
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaAccount), ACCOUNT_TABLE_ALIAS));
		sb.append(buildPartitionCondition(LogicModelService.getPartition(metaBehavior), BEHAVIOR_TABLE_ALIAS));
		
		// 2.构造参数子句
		if(paramMap!=null){
			for(Map.Entry<String, Object> entry : paramMap.entrySet()){
			
				String attributeCode = entry.getKey();
				
				OperatorValue operatorValue = (OperatorValue) entry.getValue();
				LogicModelService.findByMetaAttributeCode(metaBehavior, attributeCode);
				String columnCode = LogicModelService.findColumnCodeByMetaAttributeCode(metaBehavior, attributeCode);
				String script = operatorValue.buildScript(isNot);
				// The behavior's time attribute is compared as a date: ${column_code} becomes
				// "cast(b.<column> as date)", while other attributes become a plain b.<column>.
				if(attributeCode.equals(metaBehavior.getObjectTimeAttributeCode())){	//时间
					script = script.replace("${column_code}", "cast(${behavior_table_alias}."+columnCode+" as date)");
				}else{
					script = script.replace("${column_code}", "${behavior_table_alias}."+columnCode);
				}
				sb.append(" and ("+script+")");
			}
		}
		whereClause = sb.toString().replaceFirst(" and ", "");
		whereClause = whereClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		whereClause = whereClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		whereClause = whereClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return whereClause;
	}
	
	/**
	 * 构造where子句
	 * @param metaAccount
	 * @param metaBehavior
	 * @param aggParamMap
	 * @return
	 */
	private static String buildAggregationWhereClause(MetaObject metaAccount,
			MetaObject metaBehavior, Map<Aggregation,OperatorValue> aggParamMap,boolean isNot) {
		// Outer filter of the aggregation query. Each condition tests l.<field alias>, or
		// l.<attribute code> when the alias is blank, and these must match the names
		// buildAggregationClause gave the inner columns. " where " followed by " and (x)" becomes
		// " where (x)" once the first " and " is removed.
		String whereClause =null;
		StringBuilder sb = new StringBuilder();
		sb.append(" where ");
		if(aggParamMap!=null){
			for(Map.Entry<Aggregation, OperatorValue> entry : aggParamMap.entrySet()){
				Aggregation aggregation = entry.getKey();
				String attributeCode =aggregation.findAvailableAggregationAttributeCode();
				String columnCode = StringUtils.isNotBlank(aggregation.findAvailableAggregationFieldAlias()) ? aggregation.findAvailableAggregationFieldAlias() : attributeCode;
				OperatorValue operatorValue = entry.getValue();
				String script = operatorValue.buildScript(isNot);
				script = script.replace("${column_code}", AGGREGATION_TABLE_ALIAS+"."+columnCode);
				sb.append(" and ("+script+")");
			}
		}
			
		whereClause = sb.toString().replaceFirst(" and ", "");
		whereClause = whereClause.replace("${agg_table_alias}", AGGREGATION_TABLE_ALIAS);
		
		return whereClause;
	}

	/**
	 * 构造聚合脚本的中部聚合子句
	 * @param metaAccount
	 * @param metaBehavior
	 * @param paramMap
	 * @return
	 */
	private static String buildAggregationClause(MetaObject metaAccount,MetaObject metaBehavior,Map<Aggregation, OperatorValue> paramMap,boolean isNot) throws Exception {
		// Emits "(<aggregate script>) as <alias>" for each aggregation, separated by commas, with
		// the leading comma removed. setFieldAlias changes the Aggregation object, which later
		// where building depends on. The table alias is a when the attribute belongs to the
		// account, b when it belongs to the behavior, and a otherwise.
		String havingClause = "";
		StringBuilder sb = new StringBuilder();
		if(paramMap!=null){
			for(Map.Entry<Aggregation, OperatorValue> entry : paramMap.entrySet()){
				Aggregation aggregation = entry.getKey();
				OperatorValue operatorValue = entry.getValue();
				String script = "${column_code}";
				String tableAlias = "";
				aggregation.setFieldAlias();
				if(LogicModelService.findByMetaAttributeCode(metaAccount,aggregation.findAvailableAggregationAttributeCode())!=null){
					tableAlias = ACCOUNT_TABLE_ALIAS;
				}else if(LogicModelService.findByMetaAttributeCode(metaBehavior,aggregation.findAvailableAggregationAttributeCode())!=null){
					tableAlias = BEHAVIOR_TABLE_ALIAS;
				}else{
					tableAlias = ACCOUNT_TABLE_ALIAS;	//默认主表
				}
				script = script.replace("${column_code}", aggregation.buildScript());
				script = script.replace("${table_alias}", tableAlias);
				sb.append(", (" + script+") as "+aggregation.findAvailableAggregationFieldAlias());
			}
			
		}
		havingClause = sb.toString().replaceFirst(",", "");
		havingClause = havingClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		havingClause = havingClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		havingClause = havingClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return havingClause;
	}
	
	
	/**
	 * 构造群体行为脚本SQL语句: 构造group by子句
	 * @param metaAccount
	 * @return
	 */
	private static String buildGroupByClause(MetaObject metaAccount) {
		// Produces "group by a.offset ,a.tenant_id", so grouped queries return one row for each
		// account and tenant pair.
		String groupByClause = SQL_CLAUSE_GROUPBY;
		groupByClause += " ${account_table_alias}.offset ,${account_table_alias}.tenant_id";	//账户主键
		groupByClause = groupByClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		groupByClause = groupByClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		groupByClause = groupByClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return groupByClause;
	}
	
	/**
	 * 构造聚合脚本外层SQL语句: 构造group by子句
	 * @param metaAccount
	 * @return
	 */
	private static String buildOuterGroupByClause(MetaObject metaAccount) {
		// The leading space lets this piece be appended straight after the outer where in
		// buildAggregationScript.
		String groupByClause = " group by";
		groupByClause +=" ${aggregation_table_alias}.offset ,${aggregation_table_alias}.tenant_id";	//账户主键	
		groupByClause = groupByClause.replace("${aggregation_table_alias}", AGGREGATION_TABLE_ALIAS);
		return groupByClause;
	}
	
	/**
	 * 构造群体行为脚本SQL语句: 构造order by子句
	 * @param metaAccount
	 * @return
	 */
	private static String buildOrderByClause(MetaObject metaAccount) {
		// Produces "order by a.offset"; used by the inner and single-level queries.
		String orderByClause = SQL_CLAUSE_ORDERBY;
		orderByClause +=" ${account_table_alias}.offset";	//账户主键
		orderByClause = orderByClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		orderByClause = orderByClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		orderByClause = orderByClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return orderByClause;
	}
	
/**
 * 构造聚合脚本外层SQL语句: 构造order by子句
 *
 * @return
 */
private static String buildOuterOrderByClause(MetaObject metaAccount) {
	// Outer counterpart ordering by l.offset, also starting with a space because it is
	// concatenated rather than placed into the template.
	String orderByClause = " order by";
	orderByClause +=" ${aggregation_table_alias}.offset";	//账户主键
	orderByClause = orderByClause.replace("${aggregation_table_alias}", AGGREGATION_TABLE_ALIAS);
	return orderByClause;
}
	
	/**
	 * 构造群体行为脚本SQL语句: 构造having子句
	 * @param metaAccount
	 * @param metaBehavior
	 * @param paramMap
	 * @param isNot
	 * @return
	 */
	private static String buildHavingClause(MetaObject metaAccount,MetaObject metaBehavior,Map<Aggregation, OperatorValue> paramMap,boolean isNot) {
		// Writes "having " followed by one condition for each aggregation. A count aggregation
		// gets its field set to offset and is resolved against a, so rows are counted by account
		// offset; any other aggregation is resolved against b. setField changes the Aggregation
		// held in the sub query's aggs map.
		String havingClause = "";
		StringBuilder sb = new StringBuilder();
		sb.append("having ");
		if(paramMap!=null){
			for(Map.Entry<Aggregation, OperatorValue> entry : paramMap.entrySet()){
				Aggregation aggregation = entry.getKey();
				OperatorValue operatorValue = entry.getValue();
				String script = operatorValue.buildScript(isNot);
				String tableAlias = "";
				if(aggregation.getCount() != null){	//count稍特殊
					String offsetCol = "offset";
					aggregation.getCount().setField(offsetCol);
					tableAlias = ACCOUNT_TABLE_ALIAS;
				}else{
					tableAlias = BEHAVIOR_TABLE_ALIAS;
				}
				script = script.replace("${column_code}", aggregation.buildScript());
				script = script.replace("${table_alias}", tableAlias);
				sb.append(" and ("+script+")");
			}
		}
		havingClause = sb.toString().replaceFirst(" and ", "");
		havingClause = havingClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		havingClause = havingClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		havingClause = havingClause.replace("${behavior_table_alias}", BEHAVIOR_TABLE_ALIAS);
		return havingClause;
	}
	

	

	/**构造select子句（用于群体管理）
	 * @param metaAccount
	 * @param columnCodes
	 * @return
	 */
	private static String buildSelectClauseCollection(MetaObject metaAccount,List<String> columnCodes) {
		// The tenant is selected as the quoted '${tenant_id}' placeholder rather than as a column,
		// and plain column codes are qualified with c.
		String selectClause = SQL_CLAUSE_SELECT;
		selectClause +=" '${tenant_id}','${account_id_type}'";
		selectClause +=",${account_table_alias}.offset";
		if(columnCodes!=null){
			for(String columnCode : columnCodes){
				if(columnCode.indexOf("${")==-1){
					selectClause +=",${collection_table}."+columnCode;
				}else{
					selectClause +=",'"+columnCode + "'";
				}
			}
		}
		selectClause = selectClause.replace("${collection_table}", COLLECTION_TABLE_ALIAS);
		selectClause = selectClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		return selectClause;
	}

	/**
	 * 构造from子句（用于群体管理）
	 * @param metaAccount
	 * @return
	 */
	private static String buildFromClauseCollection(MetaObject metaAccount) {
		// Produces "from a", which names only the account alias and no table.
		String fromClause = SQL_CLAUSE_FROM ;
		fromClause +=" ${account_table_alias}";
		fromClause = fromClause.replace("${account_table_alias}", ACCOUNT_TABLE_ALIAS);
		fromClause = fromClause.replace("${offset_table_alias}", OFFSET_TABLE_ALIAS);
		fromClause = fromClause.replace("${collection_table_alias}", COLLECTION_TABLE_ALIAS);
		return fromClause;
	}
	
	/**构造where子句（用于群体管理）
	 * @param metaAccount
	 * @param tenantId
	 * @param paramMap
	 * @return
	 * @throws Exception 
	 */
	private static String buildWhereClauseCollection(MetaObject metaAccount, String tenantId,Map<String, OperatorValue> paramMap,boolean isNot) throws Exception {
		// Partition entries from buildPartitionMap become equality tests a.<key>=<value>, and
		// conditions resolve attribute codes on the account under a hard-coded "a." prefix; the
		// first " and " is removed as elsewhere.
		String whereClause  ="where ";
		String tableAlias = ACCOUNT_TABLE_ALIAS;
		Map<String,String> partitionMap = LogicModelService.buildPartitionMap(metaAccount);
		for(Map.Entry<String, String> entry : partitionMap.entrySet()){
			whereClause +=" and "+tableAlias + "." +entry.getKey() +"="+entry.getValue();
		}
		if(paramMap!=null){
			for(Map.Entry<String,OperatorValue> entry : paramMap.entrySet()){
				String attributeCode = entry.getKey();
				OperatorValue operatorValue = entry.getValue();
				String columnCode = LogicModelService.findColumnCodeByMetaAttributeCode(metaAccount, attributeCode);
				String script = operatorValue.buildScript(isNot);
				script = script.replace("${column_code}", "a."+columnCode);
				whereClause +=" and ("+script+")";
			}	
		}
		whereClause = whereClause.replaceFirst(" and ", "");
		return whereClause;
		
	}
	
	
	/**
	 * 根据账户ID类型返回账户表id字段名称
	 * @param accountIdType
	 * @return
	 */
	private static String getIdColumnCode(String accountIdType) {
		// Maps the account id type to the account table's id column: account_id maps to account_id
		// and mac_tdid to mac, while every other value, including null, maps to device_id.
		String columnCode ="device_id";
		if("account_id".equals(accountIdType)){
			columnCode = "account_id";
		}else if("app_tdid".equals(accountIdType)){
			columnCode ="device_id";
		}else if("web_tdid".equals(accountIdType)){
			columnCode ="device_id";
		}else if("h5_tdid".equals(accountIdType)){
			columnCode ="device_id";
		}else if("mac_tdid".equals(accountIdType)){
			columnCode ="mac";
		}
		return columnCode;
	}
	

	/**
	 * Splits the comma list, trims each code and resolves it to alias.<column>. Example: "gender,
	 * age" with alias c gives "c.<gender column>,c.<age column>". Returns null for blank input,
	 * and duplicate codes are kept.
	 */
	private static String buildSelectColumns(MetaObject metaObject,String tableAlias,String attributes) throws Exception {
		if(StringUtils.isBlank(attributes)){
			return null;
		}
		String selectColumns = "";
		for(String attributeCode : attributes.split(",")){
			String columnCode = LogicModelService.findColumnCodeByMetaAttributeCode(metaObject, attributeCode.trim());
			selectColumns += "," + tableAlias + "." + columnCode;
		}
		selectColumns = selectColumns.replaceFirst(",", "");
		return selectColumns;
	}
	
	/**
	 * Same resolution as buildSelectColumns but without the alias, so the export header lists
	 * columns in the same order as the select.
	 */
	private static String buildExportColumns(MetaObject metaObject,String attributes) throws Exception {
		if(StringUtils.isBlank(attributes)){
			return null;
		}
		String exportColumns = "";
		for(String attributeCode : attributes.split(",")){
			String columnCode = LogicModelService.findColumnCodeByMetaAttributeCode(metaObject, attributeCode.trim());
			exportColumns += "," + columnCode;
		}
		exportColumns = exportColumns.replaceFirst(",", "");
		return exportColumns;
	}
	
	/**
	 * Serialises the object to JSON with Jackson and prints it to standard output; a serialisation
	 * IOException is printed and swallowed.
	 */
	private static void print(Object object) {
		ObjectMapper om = new ObjectMapper();
		try {
			
			String result = om.writeValueAsString(object);
			System.out.println(result);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a comma-separated partition string into " and <alias>.<item>" fragments. Example:
	 * "dt='x',h='y'" with alias b gives " and b.dt='x' and b.h='y'". A blank string gives "", so
	 * callers can append the result without checking.
	 */
	private static String buildPartitionCondition(String partition,String tableAlias){
		if(StringUtils.isBlank(partition)){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(String mapping : partition.split(",")){
			sb.append(" and "+tableAlias+"."+mapping);
		}
		return sb.toString();
	}
	
	
	/**
	 * Linear scan over the aggregations, comparing each one's attribute code with fieldName; every
	 * aggregation must have a non-null attribute code, because equals is called on it.
	 */
	private static boolean isExistAggregation(Map<Aggregation, OperatorValue> aggParamMap, String fieldName) {		
		for(Map.Entry<Aggregation, OperatorValue> entry : aggParamMap.entrySet()){
			Aggregation aggregation = entry.getKey();
			String attributeCode =aggregation.findAvailableAggregationAttributeCode();
			if(attributeCode.equals(fieldName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 功能描述：判断对象类型
	 * @param objectType
	 * @return
	 */
	private static Integer transObjectType(String objectType){
		// Converts the object type name into the numeric type passed to
		// LogicModelService.findMetaObject: account gives 1, behavior 2, static attribute
		// collection 4, and anything else, including null, gives 3.
		Integer oType = 0;
		if(MetadataConstants.MetaCrowdModelConstants.META_ACCOUNT.equals(objectType)){
			oType = 1;
		}else if(MetadataConstants.MetaCrowdModelConstants.META_STATIC_ATTRIBUTE_COLLECTION.equals(objectType)) {
			oType = 4;
		}else if(MetadataConstants.MetaCrowdModelConstants.META_BEHAVIOR.equals(objectType)){
			oType = 2;
		}else{
			oType = 3;
		}
		return oType;
	}

	/**
	 * Empty entry point; running the class directly does nothing.
	 */
	public static void main(String[] args){
		
	}


}

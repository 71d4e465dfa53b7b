/*
 * Holds comparison operators for one column (eq, ne, gt, gte, lt, lte, like), each with a scalar
 * or list value, and renders them as a SQL condition. validate limits which operators may be
 * combined. buildScript joins one fragment per set operator, as written or negated, and
 * buildOperatorScript builds each fragment from an operator and its values. Fragments keep the
 * ${column_code} placeholder for the caller to replace, and toMap copies the set operators into a
 * map.
 */
package td.enterprise.dmp.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import td.enterprise.dmp.base.constant.DefinitionConstants;
import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的OperatorValue
 */
public class OperatorValue {
	/**
	 * buildOperatorScript fills ${operator} and ${column_value}; ${column_code} stays in the
	 * output.
	 */
	private static final String SCRIPT_TEMPLATE = "${column_code} ${operator} ${column_value}";

	//日期函数：date_sub(日期, [interval] 数量 [单位])，日期为字段、无参函数或带引号的日期
	private static final Pattern DATE_SUB_FUNCTION = Pattern.compile("date_sub\\(\\s*([\\w.]+(\\(\\))?|'[\\w\\-: ]*')\\s*,\\s*(interval\\s+)?-?\\d+(\\s+\\w+)?\\s*\\)", Pattern.CASE_INSENSITIVE);

	private Object eq;
	
	private Object ne;
	
	private Object gt;
	
	private Object gte;
	
	private Object lt;
	
	private Object lte;
	
	private Object like;

	public Object getEq() {
		return eq;
	}

	public void setEq(Object eq) {
		this.eq = eq;
	}

	public Object getNe() {
		return ne;
	}

	public void setNe(Object ne) {
		this.ne = ne;
	}

	public Object getGt() {
		return gt;
	}

	public void setGt(Object gt) {
		this.gt = gt;
	}

	public Object getGte() {
		return gte;
	}

	public void setGte(Object gte) {
		this.gte = gte;
	}

	public Object getLt() {
		return lt;
	}

	public void setLt(Object lt) {
		this.lt = lt;
	}

	public Object getLte() {
		return lte;
	}

	public void setLte(Object lte) {
		this.lte = lte;
	}
	
	public Object getLike() {
		return like;
	}

	public void setLike(Object like) {
		this.like = like;
	}

	/**
	 * eq and ne must each stand alone, while one lower bound (gt or gte) and one upper bound (lt
	 * or lte) may combine into a range, e.g. gt 10 with lt 20.
	 */
	public boolean validate() throws BusinessException {
		if(eq == null && ne == null && gt == null && gte == null && lt == null && lte == null && like == null){
			throw new BusinessException("OperatorValue应至少有一个eq、ne、gt、gte、lt、te或者like操作符。");
		}
		
		if(eq != null && (ne != null || gt != null || gte != null || lt != null || lte != null || like != null)){
			throw new BusinessException("OperatorValue的eq操作符不能与ne、gt、gte、lt或lte之一的操作符同时出现。");
		}
		
		if(ne != null && (eq != null || gt != null || gte != null || lt != null || lte != null || like != null)){
			throw new BusinessException("OperatorValue的ne操作符不能与eq、gt、gte、lt或lte之一的操作符同时出现。");
		}
		
		if(gt != null && gte != null){
			throw new BusinessException("OperatorValue的gt操作符不能与gte操作符同时出现。");
		}
		
		if(lt != null && lte != null){
			throw new BusinessException("OperatorValue的lt操作符不能与lte操作符同时出现。");
		}
		
		return true;
	}
	
	/**
	 * 拼接sql语句
	 * @param isNot 是否对值定义取反义返回结果数据集
	 * @return sql语句
	 */
	public String buildScript(boolean isNot){
		String script = "";
		// Negation follows De Morgan: each operator swaps to its complement (eq/ne, gt/lte,
		// gte/lt, lt/gte, lte/gt, like/not like) and the fragments are joined with or instead of
		// and.
		String joinOperator = isNot ? " or " : " and ";
		
		if(getEq() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_NE : DefinitionConstants.ScriptOperatorConstants.OPERATOR_EQ, getEq());
		}
		
		if(getNe() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_EQ : DefinitionConstants.ScriptOperatorConstants.OPERATOR_NE, getNe());
		}
		
		if(getGt() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_LTE : DefinitionConstants.ScriptOperatorConstants.OPERATOR_GT, getGt());
		}
		
		if(getGte() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_LT : DefinitionConstants.ScriptOperatorConstants.OPERATOR_GTE, getGte());
		}
		
		if(getLt() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_GTE : DefinitionConstants.ScriptOperatorConstants.OPERATOR_LT, getLt());
		}
		
		if(getLte() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_GT : DefinitionConstants.ScriptOperatorConstants.OPERATOR_LTE, getLte());
		}
		
		if(getLike() != null){
			script += joinOperator + buildOperatorScript(isNot ? DefinitionConstants.ScriptOperatorConstants.OPERATOR_NOT_LIKE : DefinitionConstants.ScriptOperatorConstants.OPERATOR_LIKE, getLike());
		}
		
		// Every fragment starts with the join word, so only its first occurrence is dropped; e.g.
		// gt 10 and lt 20 give the two fragments joined by and, while with isNot they give
		// OPERATOR_LTE 10 or OPERATOR_GTE 20; with nothing set the result is an empty string.
		return script.replaceFirst(joinOperator, "");
	}
	
	/**
	 * 判断传入的参数是否是数组或List
	 * @param object
	 * @return true:传入参数为数组或List  false:其他类型
	 */
	private static boolean isArray(Object object){
		if(object.getClass().isArray() || object instanceof List){
			return true;
		}
		
		return false;
	}
	
	/**
	 * A single value is wrapped in a one-element list, so the caller loops the same way over
	 * scalars, arrays and lists.
	 */
	private static List<Object> getArrayValue(Object object){
		List<Object> results = new ArrayList<Object>();
		
		if(isArray(object)){
			if(object.getClass().isArray()){
				results = Arrays.asList((Object[])object);
			}else{
				results = (List<Object>)object;
			}
		}else{
			results.add(object);
		}
		
		return results;
	}
	
	/**
	 * 根据操作符构建sql语句
	 * @param operator 操作符
	 * @param value 被操作值
	 * @return sql语句
	 */
	private static String buildOperatorScript(String operator, Object value){
		String script = "";
		String andOrOperator = "and";
		
		// A list under eq means membership, so its items are joined with or; every other operator,
		// ne included, joins them with and, which also gives the negated form of eq, e.g. eq [1,2]
		// with isNot becomes "ne 1 and ne 2".
		if(isArray(value) && DefinitionConstants.ScriptOperatorConstants.OPERATOR_EQ.equals(operator)){
			//将in转换为or进行处理
			andOrOperator = "or";
		}
		
		List<Object> values = getArrayValue(value);
		
		for(Object object : values){
			// Values that are not strings, such as numbers, go in unquoted through String.valueOf.
			String stringValue = String.valueOf(object);
			
			if(object instanceof String){
				//对sql中的like的值进行单引号处理
				if(DefinitionConstants.ScriptOperatorConstants.OPERATOR_LIKE.equals(operator) || DefinitionConstants.ScriptOperatorConstants.OPERATOR_NOT_LIKE.equals(operator)){
					stringValue = "'%" + escapeLiteral(stringValue) + "%'";
				//对除日期函数date_sub(...)以外的字符串进行单引号处理
				}else if(!DATE_SUB_FUNCTION.matcher(stringValue).matches()){
					stringValue = "'" + escapeLiteral(stringValue) + "'";
				}
			}
			
			script += " " + andOrOperator + " " + SCRIPT_TEMPLATE.replace("${operator}", operator).replace("${column_value}", stringValue);
		}
		
		// Removes the join word in front of the first item; an empty list yields an empty string.
		script = script.replaceFirst(" " + andOrOperator + " ", "");
		
		return script;
	}
	
	/**
	 * 对sql字符串字面量中的反斜杠和单引号进行转义
	 * @param value 字符串值
	 * @return 转义后的字符串
	 */
	public static String escapeLiteral(String value){
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added before each quote would be doubled as well. Example: it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(eq != null){
			map.put("eq", eq);
		}
		
		if(ne != null){
			map.put("ne", ne);
		}
		
		if(gt != null){
			map.put("gt", gt);
		}
		
		if(gte != null){
			map.put("gte", gte);
		}
		
		if(lt != null){
			map.put("lt", lt);
		}
		
		if(lte != null){
			map.put("lte", lte);
		}
		
		if(like != null){
			map.put("like", like);
		}
		
		return map;
	}
}

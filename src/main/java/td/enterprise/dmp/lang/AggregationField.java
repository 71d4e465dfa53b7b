/*
 * Holds a field name and an optional alias for an aggregation and turns them into a map.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag DSL的AggregationField：聚合的字段及其别名
 */
public class AggregationField {

	private String field;

	private String alias;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Null properties are left out: field "amount" with no alias gives {field=amount}.
	 */
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(field != null){
			map.put("field", field);
		}
		
		if(alias != null){
			map.put("alias", alias);
		}
		
		return map;
	}
}

/*
 * Holds one aggregation choice out of five slots (count, sum, min, max, avg), each an
 * AggregationField carrying a column field and an alias. validate enforces that exactly one slot
 * is set. Every other method picks the set slot by the same priority, count first and avg last, so
 * after a successful validate they all act on the same slot. buildScript and toMap render that
 * slot as a SQL fragment or a map, and setFieldAlias writes the alias that
 * findAvailableAggregationFieldAlias reads back.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.constant.DefinitionConstants;
import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的Aggregation
 */
public class Aggregation {
	/**
	 * buildScript fills ${aggregation} and ${column_code}; ${table_alias} is left in the result
	 * for the caller to substitute.
	 */
	private static final String SCRIPT_TEMPLATE = "${aggregation}(${table_alias}.${column_code})";

	private AggregationField count;
	
	private AggregationField sum;
	
	private AggregationField min;
	
	private AggregationField max;
	
	private AggregationField avg;

	public AggregationField getCount() {
		return count;
	}

	public void setCount(AggregationField count) {
		this.count = count;
	}

	public AggregationField getSum() {
		return sum;
	}

	public void setSum(AggregationField sum) {
		this.sum = sum;
	}

	public AggregationField getMin() {
		return min;
	}

	public void setMin(AggregationField min) {
		this.min = min;
	}

	public AggregationField getMax() {
		return max;
	}

	public void setMax(AggregationField max) {
		this.max = max;
	}

	public AggregationField getAvg() {
		return avg;
	}

	public void setAvg(AggregationField avg) {
		this.avg = avg;
	}
	
	/**
	 * Throws unless exactly one slot is non-null: the first check rejects all five empty, the
	 * later ones reject any two together, and it never returns false.
	 */
	public boolean validate() throws BusinessException {
		if(count == null && sum == null && min == null && max == null && avg == null){
			throw new BusinessException("Aggregation应至少有一个count、sum、min、gt、max、或avg的聚合条件。");
		}
		
		if(count != null && (sum != null || min != null || max != null || avg != null)){
			throw new BusinessException("Aggregation的count聚合条件不能与sum、min、max或avg之一的聚合条件同时出现。");
		}
		
		if(sum != null && (count != null || min != null || max != null || avg != null)){
			throw new BusinessException("Aggregation的sum聚合条件不能与count、min、max或avg之一的聚合条件同时出现。");
		}
		
		if(min != null && (count != null || sum !=null || max != null || avg != null)){
			throw new BusinessException("Aggregation的min聚合条件不能与count、sum、max或avg之一的聚合条件同时出现。");
		}
		
		if(max != null && (count != null || sum !=null || min != null || avg != null)){
			throw new BusinessException("Aggregation的max聚合条件不能与count、sum、min或avg之一的聚合条件同时出现。");
		}
		
		if(avg != null && (count != null || sum !=null || min != null || max != null)){
			throw new BusinessException("Aggregation的avg聚合条件不能与count、sum、min或max之一的聚合条件同时出现。");
		}
		
		return true;
	}
	
	/**
	 * Returns the DefinitionConstants name of the first set slot in count, sum, min, max, avg
	 * order, or null when none is set.
	 */
	public String findAvailableAggregationType(){
		if(count != null){
			return DefinitionConstants.AggregationConstants.AGGREGATION_COUNT;
		}else if(sum != null){
			return DefinitionConstants.AggregationConstants.AGGREGATION_SUM;
		}else if(min != null){
			return DefinitionConstants.AggregationConstants.AGGREGATION_MIN;
		}else if(max != null){
			return DefinitionConstants.AggregationConstants.AGGREGATION_MAX;
		}else if(avg != null){
			return DefinitionConstants.AggregationConstants.AGGREGATION_AVG;
		}
		
		return null;
	}
	
	public String findAvailableAggregationAttributeCode(){
		AggregationField aggregationField = findAvailableAggregationField();
		
		if(aggregationField != null){
			return aggregationField.getField();
		}
		
		return null;
	}
	
	public String findAvailableAggregationFieldAlias(){
		AggregationField aggregationField = findAvailableAggregationField();
		
		if(aggregationField != null){
			return aggregationField.getAlias();
		}
		
		return null;
	}
	
	/**
	 * Shared lookup for the attribute-code and alias getters; if two slots were set, the earlier
	 * one in count, sum, min, max, avg order wins, and null comes back when none is set.
	 */
	public AggregationField findAvailableAggregationField(){
		if(count != null){
			return count;
		}else if(sum != null){
			return sum;
		}else if(min != null){
			return min;
		}else if(max != null){
			return max;
		}else if(avg != null){
			return avg;
		}
		
		return null;
	}
	
	/**
	 * Example: with only sum set to field "amount" the result is "sum(${table_alias}.amount)";
	 * with no slot set it returns null.
	 */
	public String buildScript(){
		String sql = null;
		
		if(count != null){
			sql = SCRIPT_TEMPLATE.replace("${aggregation}", "count").replace("${column_code}",count.getField());
		}else if(sum != null){
			sql = SCRIPT_TEMPLATE.replace("${aggregation}", "sum").replace("${column_code}",sum.getField());
		}else if(min != null){
			sql = SCRIPT_TEMPLATE.replace("${aggregation}", "min").replace("${column_code}",min.getField());
		}else if(max != null){
			sql = SCRIPT_TEMPLATE.replace("${aggregation}", "max").replace("${column_code}",max.getField());
		}else if(avg != null){
			sql = SCRIPT_TEMPLATE.replace("${aggregation}", "avg").replace("${column_code}",avg.getField());
		}
		
		return sql;
	}
	
	/**
	 * The map holds at most one key, named after the set slot, with that field's own map as value;
	 * it is empty when nothing is set.
	 */
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(count != null){
			map.put("count", count.toMap());
		}else if(sum != null){
			map.put("sum", sum.toMap());
		}else if(min != null){
			map.put("min", min.toMap());
		}else if(max != null){
			map.put("max", max.toMap());
		}else if(avg != null){
			map.put("avg", avg.toMap());
		}
		
		return map;
	}
	
	/**
	 * Derives the alias from the field name, e.g. field "amount" becomes alias "amountAlias"; only
	 * the first set slot changes, and nothing happens when all are null.
	 */
	public void setFieldAlias(){
		if(count != null){
			count.setAlias(count.getField() + "Alias");
		}else if(sum != null){
			sum.setAlias(sum.getField() + "Alias");
		}else if(min != null){
			min.setAlias(min.getField() + "Alias");
		}else if(max != null){
			max.setAlias(max.getField() + "Alias");
		}else if(avg != null){
			avg.setAlias(avg.getField() + "Alias");
		}
	}
}

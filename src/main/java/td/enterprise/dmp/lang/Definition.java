/*
 * Root of a tag definition: one Filter plus a map of named Condition entries. validate checks both
 * exist, validates the filter, then each condition, and toMap rebuilds the same tree as nested
 * maps keyed by the same condition names.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的Definition
 */
public class Definition {

	private Filter filter;
	
	private Map<String, Condition> condition;

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Map<String, Condition> getCondition() {
		return condition;
	}

	public void setCondition(Map<String, Condition> condition) {
		this.condition = condition;
	}
	
	public boolean validate() throws BusinessException {
		boolean ret = true;
		if(filter == null){
			throw new BusinessException("Definition的filter不能为空。");
		}
		
		// An empty map is rejected just like a null one.
		if(condition == null || condition.keySet().toArray().length == 0){
			throw new BusinessException("Definition的condition不能为空。");
		}
		
		String conditonKey = "";
		Condition cd = null;
		
		ret = filter.validate();
		
		if(!ret){
			return false;
		}
		
		for(Map.Entry<String, Condition> entry : condition.entrySet()){
			try{
				conditonKey = entry.getKey();
				cd = entry.getValue();
				// ret stays true only while every condition passes; once one returns false, &&
				// skips validate on the remaining entries.
				ret = ret && cd.validate();
			}catch(Exception e){
				// Any failure, including a null entry, is rethrown with the condition's key so the
				// caller can tell which entry failed.
				throw new BusinessException("Condition["+conditonKey+"]校验失败。", e);
			}
			
		}
		
		return ret;
	}
	
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(filter != null){
			map.put("filter", filter.toMap());
		}
		
		if(condition != null){
			Map<String, Object> conditionMap = new HashMap<String, Object>();
			
			for(Map.Entry<String, Condition> entry : condition.entrySet()){
				conditionMap.put(entry.getKey(), entry.getValue().toMap());
			}
			
			map.put("condition", conditionMap);
			
			return map;
		}
		
		return map;
	}

}

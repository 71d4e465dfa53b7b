/*
 * Recursive boolean filter node: each node carries exactly one of an and list, an or list, a
 * single negated child, or a condition string. validate checks that rule for this node only, so
 * child filters are checked only when validate is called on them. toMap writes the node and,
 * recursively, its children as nested maps.
 */
package td.enterprise.dmp.lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的Filter
 */
public class Filter {

	private List<Filter> and;
	
	private List<Filter> or;
	
	private Filter not;
	
	private String condition;

	public List<Filter> getAnd() {
		return and;
	}

	public void setAnd(List<Filter> and) {
		this.and = and;
	}

	public List<Filter> getOr() {
		return or;
	}

	public void setOr(List<Filter> or) {
		this.or = or;
	}

	public Filter getNot() {
		return not;
	}

	public void setNot(Filter not) {
		this.not = not;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
	
	public boolean validate() throws BusinessException {
		// A blank condition counts as absent here; the six pairwise checks that follow forbid any
		// two parts together.
		if(and == null && or == null && not == null && StringUtils.isBlank(condition)){
			throw new BusinessException("Filter的and、or、not和condition不能全部为空。");
		}
		
		if(and != null && or != null){
			throw new BusinessException("Filter的and和or不能同时存在。");
		}
		
		if(and != null && not != null){
			throw new BusinessException("Filter的and和not不能同时存在。");
		}
		
		if(and != null && StringUtils.isNotBlank(condition)){
			throw new BusinessException("Filter的and和condition不能同时存在。");
		}

		if(or != null && not != null){
			throw new BusinessException("Filter的or和not不能同时存在。");
		}
		
		if(or != null && StringUtils.isNotBlank(condition)){
			throw new BusinessException("Filter的or和condition不能同时存在。");
		}
		
		if(not != null && StringUtils.isNotBlank(condition)){
			throw new BusinessException("Filter的not和condition不能同时存在。");
		}
		
		return true;
	}
	
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The output has one key, chosen in the order and, or, not, condition; an empty and or or
		// list is skipped as if absent, so and=[] with or=[x] yields only "or".
		if(and != null && and.size() > 0){
			List<Object> andList = new ArrayList<Object>();
			
			for(Filter filter : and){
				andList.add(filter.toMap());
			}
			
			map.put("and", andList);
			
			return map;
		}
		
		if(or != null && or.size() > 0){
			List<Object> orList = new ArrayList<Object>();
			
			for(Filter filter : or){
				orList.add(filter.toMap());
			}
			
			map.put("or", orList);
			
			return map;
		}
		
		if(not != null){
			map.put("not", not.toMap());
		}else if(condition != null){
			map.put("condition", condition);
		}
		
		return map;
	}

}

/*
 * Wraps a list of Qualifier objects under exactly one of two keys, must or must_not, and checks
 * that shape before handing each qualifier to its own validate. toMap mirrors the set list as a
 * list of qualifier maps.
 */
package td.enterprise.dmp.lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的BoolFilter
 */
public class BoolFilter {

	private List<Qualifier> must;

	private List<Qualifier> must_not;

	public List<Qualifier> getMust() {
		return must;
	}

	public void setMust(List<Qualifier> must) {
		this.must = must;
	}

	public List<Qualifier> getMust_not() {
		return must_not;
	}

	public void setMust_not(List<Qualifier> must_not) {
		this.must_not = must_not;
	}

	/**
	 * Throws when neither or both lists are set; the chosen list is then walked in order, so an
	 * exception from a qualifier stops validation there.
	 */
	public boolean validate() throws BusinessException {
		if(must == null && must_not == null){
			throw new BusinessException("BoolFilter应至少有一组must或must_not限定符。");
		}
		
		if(must != null && must_not != null){
			throw new BusinessException("BoolFilter不应同时有must和must_not限定符。");
		}
		
		List<Qualifier> qualifiers = (must == null ? must_not : must);
		
		for(Qualifier qualifier : qualifiers){
			if(!qualifier.validate()){
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * The output has one key; must wins when set, and an empty map comes back when both lists are
	 * null.
	 */
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(must != null){
			List<Object> mustList = new ArrayList<Object>();
			
			for(Qualifier qualifier: must){
				mustList.add(qualifier.toMap());
			}
			
			map.put("must", mustList);
			
			return map;
		}
		
		if(must_not != null){
			List<Object> mustNotList = new ArrayList<Object>();
			
			for(Qualifier qualifier: must_not){
				mustNotList.add(qualifier.toMap());
			}
			
			map.put("must_not", mustNotList);
			
			return map;
		}
		
		return map;
	}
}

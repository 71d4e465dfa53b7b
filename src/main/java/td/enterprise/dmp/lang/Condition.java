/*
 * Pairs an Indice with a Query; validate requires both and delegates to each, and toMap nests
 * their maps under "indice" and "query".
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的Condition
 */
public class Condition {

	private Indice indice;
	
	private Query query;

	public Indice getIndice() {
		return indice;
	}

	public void setIndice(Indice indice) {
		this.indice = indice;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}
	
	public boolean validate() throws BusinessException {
		if(indice == null){
			throw new BusinessException("Condition的indice不能为空。");
		}
		
		if(query == null){
			throw new BusinessException("Condition的query不能为空。");
		}
		
		// Because of &&, query is validated only after indice passes; Indice.validate either
		// returns true or throws.
		if(indice.validate() && query.validate()){
			return true;
		}
		
		return false;
	}
	
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(indice != null){
			map.put("indice", indice.toMap());
		}
		
		if(query != null){
			map.put("query", query.toMap());
		}
		
		return map;
	}
}

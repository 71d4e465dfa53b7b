/*
 * Describes the target of a condition by domain, object id type, object code and object type, of
 * which only objectCode is required. toMap copies just the non-null fields, so absent ones are
 * left out of the map rather than stored as null.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * Tag DSL的Indice
 */
public class Indice {

	private String domain;
	
	private String objectIdType;
	
	private String objectCode;
	
	private String objectType;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getObjectIdType() {
		return objectIdType;
	}

	public void setObjectIdType(String objectIdType) {
		this.objectIdType = objectIdType;
	}

	public String getObjectCode() {
		return objectCode;
	}

	public void setObjectCode(String objectCode) {
		this.objectCode = objectCode;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	public boolean validate() throws BusinessException {
		// Blank counts as missing, so "" or "  " fail; the other three fields are not checked and
		// may stay null.
		if(StringUtils.isBlank(objectCode)){
			throw new BusinessException("Indice的objectCode不能为空。");
		}
		
		return true;
	}
	
	public Map toMap(){
		Map<String, Object> map = new HashMap<String, Object>();
		
		if(domain != null){
			map.put("domain", domain);
		}
		
		if(objectIdType != null){
			map.put("objectIdType", objectIdType);
		}
		
		if(objectCode != null){
			map.put("objectCode", objectCode);
		}
		
		if(objectType != null){
			map.put("objectType", objectType);
		}
		
		return map;
	}
}

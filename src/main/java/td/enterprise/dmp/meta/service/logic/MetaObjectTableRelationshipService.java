/*
 * Service for the records that map a logic object to a physical table. It inherits insert and
 * other base operations, which saveMetaObject uses, and passes two lookups to its DAO.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaObjectTableRelationshipDao;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;

/**
 * 逻辑对象-物理表关联元数据表Service
 */
@Service("metaObjectTableRelationshipService")
@Transactional(value="metaTransactionManager",readOnly=false,propagation=Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetaObjectTableRelationshipService extends BaseService<MetaObjectTableRelationship>{
	
	public static final Logger logger = Logger.getLogger(MetaObjectTableRelationshipService.class);

	@Autowired
	private MetaObjectTableRelationshipDao dao;
	
	/**
	 * Overrides the BaseService DAO accessor with the injected relationship DAO.
	 */
	@Override
	public	MetaObjectTableRelationshipDao  getDao(){
		return	dao;
	}
	
	   public List<MetaObjectTableRelationship> queryByTenantId(String tenantId){
	    	 return  dao.queryByTenantId(tenantId);
	     }
	   
	   /**
	    * Passes all five arguments to the DAO unchanged and in the same order, and returns a
	    * single mapping.
	    */
	   public MetaObjectTableRelationship   findByAttributeId(String attributeGroupType,String accountIdType,String tenantId,Integer attributeId,String gorupCode){
		   return  dao.findByAttributeId(attributeGroupType,accountIdType, tenantId,attributeId,gorupCode);
	   }
}

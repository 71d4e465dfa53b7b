/*
 * Reads object relationships through MetaObjectRelationshipDao, either for a whole tenant or for
 * one source object code within a tenant. Calls run in a REQUIRED metaTransactionManager
 * transaction that rolls back on any Throwable.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaObjectRelationshipDao;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("metaObjectRelationshipService")
@Transactional(value="metaTransactionManager", readOnly=false, propagation=Propagation.REQUIRED, rollbackFor=Throwable.class)
public class MetaObjectRelationshipService extends BaseService<MetaObjectRelationship>{
	public static final Logger logger = Logger.getLogger(MetaObjectRelationshipService.class);

	@Autowired
	private MetaObjectRelationshipDao dao;

	// BaseService's generic operations reach the database through the DAO returned here.
	@Override
	public MetaObjectRelationshipDao getDao() {
		return dao;
	}
	
	public List<MetaObjectRelationship> queryByTenantId(String tenantId) {
        return dao.queryByTenantId(tenantId);
    }
	
	// Narrows the tenant query to one source object code; the two values go to the DAO in the
	// order code, then tenant.
	public List<MetaObjectRelationship> queryBySourceTenantId(String sourceObjectCode, String tenantId) {
		return dao.queryBySourceTenantId(sourceObjectCode, tenantId);
	}

}

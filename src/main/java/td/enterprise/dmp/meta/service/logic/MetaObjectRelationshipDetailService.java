/*
 * Gives tenant-scoped reads of object relationship details through
 * MetaObjectRelationshipDetailDao, under the REQUIRED metaTransactionManager transaction shared by
 * the meta services, rolling back on any Throwable.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaObjectRelationshipDetailDao;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("metaObjectRelationshipDetailService")
@Transactional(value="metaTransactionManager", readOnly=false, propagation=Propagation.REQUIRED, rollbackFor=Throwable.class)
public class MetaObjectRelationshipDetailService extends BaseService<MetaObjectRelationshipDetail>{
	public static final Logger logger = Logger.getLogger(MetaObjectRelationshipDetailService.class);

	@Autowired
	private MetaObjectRelationshipDetailDao dao;

	// BaseService's generic operations reach the database through the DAO returned here.
	@Override
	public MetaObjectRelationshipDetailDao getDao() {
		return dao;
	}
	
	
	// Passes the tenant id to the DAO unchanged and returns its list as is.
	public List<MetaObjectRelationshipDetail> queryByTenantId(String tenantId) {
        return dao.queryByTenantId(tenantId);
    }

}

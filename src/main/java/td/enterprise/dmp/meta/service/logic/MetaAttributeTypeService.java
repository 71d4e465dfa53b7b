/*
 * Gives tenant-scoped reads of attribute types through MetaAttributeTypeDao, under the shared
 * class-level transaction: REQUIRED propagation on metaTransactionManager and rollback on any
 * Throwable.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaAttributeTypeDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeType;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("metaAttributeTypeService")
@Transactional(value="metaTransactionManager", readOnly=false, propagation=Propagation.REQUIRED, rollbackFor=Throwable.class)
public class MetaAttributeTypeService extends BaseService<MetaAttributeType>{
	public static final Logger logger = Logger.getLogger(MetaAttributeTypeService.class);

	@Autowired
	private MetaAttributeTypeDao dao;

	// BaseService's generic operations reach the database through the DAO returned here.
	@Override
	public MetaAttributeTypeDao getDao() {
		return dao;
	}
	
	
	// Passes the tenant id to the DAO unchanged and returns its list as is.
	public List<MetaAttributeType> queryByTenantId(String tenantId) {
        return dao.queryByTenantId(tenantId);
    }

}

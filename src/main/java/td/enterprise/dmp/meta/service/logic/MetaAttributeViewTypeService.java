/*
 * Gives tenant-scoped reads of attribute view types through MetaAttributeViewTypeDao, under the
 * same REQUIRED metaTransactionManager transaction as the other meta services, rolling back on any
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
import td.enterprise.dmp.meta.dao.logic.MetaAttributeViewTypeDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeViewType;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("metaAttributeViewTypeService")
@Transactional(value="metaTransactionManager", readOnly=false, propagation=Propagation.REQUIRED, rollbackFor=Throwable.class)
public class MetaAttributeViewTypeService extends BaseService<MetaAttributeViewType>{
	public static final Logger logger = Logger.getLogger(MetaAttributeViewTypeService.class);

	@Autowired
	private MetaAttributeViewTypeDao dao;

	// BaseService's generic operations reach the database through the DAO returned here.
	@Override
	public MetaAttributeViewTypeDao getDao() {
		return dao;
	}
	
	
	// Passes the tenant id to the DAO unchanged and returns its list as is.
	public List<MetaAttributeViewType> queryByTenantId(String tenantId) {
        return dao.queryByTenantId(tenantId);
    }

}

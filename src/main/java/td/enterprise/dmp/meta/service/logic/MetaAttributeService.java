/*
 * Read-only lookups for meta attributes that pass straight to MetaAttributeDao. Every public
 * method runs in a metaTransactionManager transaction that joins any open one and rolls back on
 * any Throwable, and the inherited BaseService operations work through getDao.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaAttributeDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;

@SuppressWarnings({"rawtypes", "unchecked"})
@Service("metaAttributeService")
@Transactional(value="metaTransactionManager", readOnly=false, propagation=Propagation.REQUIRED, rollbackFor=Throwable.class)
public class MetaAttributeService extends BaseService<MetaAttribute>{
	public static final Logger logger = Logger.getLogger(MetaAttributeService.class);
	
	@Autowired
	private MetaAttributeDao dao;

	@Override
	public MetaAttributeDao getDao() {
		return dao;
	}
	
	// Returns a single MetaAttribute rather than a list, matched on the fields set on the example
	// object.
	public MetaAttribute queryByMetaAttribute(MetaAttribute metaAttribute) {
        return dao.queryByMetaAttribute(metaAttribute);
    }
	
	public List<MetaAttribute> queryByTenantId(String tenantId) {
        return dao.queryByTenantId(tenantId);
    }
	
	public List<MetaAttribute> queryByMetaObjectId(Integer metaObjectId) {
        return dao.queryByMetaObjectId(metaObjectId);
    }
	
	public List<MetaAttribute> queryByMetaAttributeGroupId(Integer metaAttributeGroupId) {
        return dao.queryByMetaAttributeGroupId(metaAttributeGroupId);
    }
	
	// Takes the same key as queryByMetaObjectId, but a separate DAO query, so the filter for
	// enumerable attributes lives in that query.
	public List<MetaAttribute> queryEnumerableAttributesByMetaObjectId(Integer metaObjectId) {
        return dao.queryEnumerableAttributesByMetaObjectId(metaObjectId);
    }

}

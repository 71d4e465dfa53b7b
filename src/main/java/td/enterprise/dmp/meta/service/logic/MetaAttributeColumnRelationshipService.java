/*
 * Gives access to attribute-column relationship records under the meta transaction manager,
 * rolling back on any Throwable. getDao supplies the DAO to BaseService for its generic
 * operations, and queryByTenantId passes the tenant id straight to the same DAO and returns its
 * list.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaAttributeColumnRelationshipDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeColumnRelationship;

/**   
 * @ClassName: MetaAttributeColumnRelationshipService
 * @Description: 属性与字段关系服务
*/
@Service("metaAttributeColumnRelationshipService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetaAttributeColumnRelationshipService extends BaseService<MetaAttributeColumnRelationship> {
	
	public static final Logger logger = Logger.getLogger(MetaAttributeColumnRelationshipService.class);
	
	/**
	 * Shared by getDao and queryByTenantId, so the generic BaseService operations and the tenant
	 * query use the same DAO.
	 */
	@Autowired
	private MetaAttributeColumnRelationshipDao dao;
	
	@Override
	public MetaAttributeColumnRelationshipDao getDao() {
		return dao;
	}
	
	public List<MetaAttributeColumnRelationship> queryByTenantId(String tenantId) {
		return dao.queryByTenantId(tenantId);
	}

}

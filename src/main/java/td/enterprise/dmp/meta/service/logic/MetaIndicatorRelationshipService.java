/*
 * Reads indicator relationships through MetaIndicatorRelationshipDao, offering a paged search, a
 * lookup by code, tenant and account id type, and a query by example. Calls run in a REQUIRED
 * metaTransactionManager transaction that rolls back on any Throwable.
 */
package td.enterprise.dmp.meta.service.logic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.logic.MetaIndicatorRelationshipDao;
import td.enterprise.dmp.meta.entity.logic.MetaIndicatorRelationship;
import td.enterprise.dmp.meta.page.logic.MetaIndicatorRelationshipPage;

@SuppressWarnings({ "rawtypes", "unchecked" })
@Service("metaIndicatorRelationshipService")
@Transactional(value = "metaTransactionManager", readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
public class MetaIndicatorRelationshipService extends BaseService<MetaIndicatorRelationship>{

	public static final Logger logger = Logger.getLogger(MetaIndicatorRelationshipService.class);

	@Autowired
	private MetaIndicatorRelationshipDao dao;
	

	@Override
	public MetaIndicatorRelationshipDao getDao() {
		return dao;
	}
	
	// Used by queryWithSearchByList to fill the pager's row count before the list query runs.
	public Integer queryWithSearchByCount(MetaIndicatorRelationshipPage page) {
		return dao.queryWithSearchByCount(page);
	}

	// Counts first and stores the total on the page's pager, so after the call the caller can read
	// the full match count alongside the returned rows.
	public List<MetaIndicatorRelationship> queryWithSearchByList(MetaIndicatorRelationshipPage page) {
		int count = this.queryWithSearchByCount(page);
		page.getPager().setRowCount(count);

		return dao.queryWithSearchByList(page);
	}
	
	// Returns one relationship, not a list, for the three values passed in the order code, tenant,
	// account id type code.
	public MetaIndicatorRelationship getByCodeAndTenandIdAndAccountIdType(String code, String tenantId, String accountIdTypeCode){
		return dao.getByCodeAndTenandIdAndAccountIdType(code, tenantId, accountIdTypeCode);
	}
	
	// Takes an example relationship whose set fields go to the DAO query; the result is a list.
	public List<MetaIndicatorRelationship> getExistIndicators(MetaIndicatorRelationship indicatorRel) {
		return dao.getExistIndicators(indicatorRel);
	}
	
}

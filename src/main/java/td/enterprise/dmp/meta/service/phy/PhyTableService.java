/*
 * Serves physical table metadata by passing queries and deletes to PhyTableDao. Only the paged
 * search adds logic of its own: it runs the count query first and stores the total on the page's
 * pager before the list query runs.
 */
package td.enterprise.dmp.meta.service.phy;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.phy.PhyTableDao;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.page.phy.PhyTablePage;

@Service("phyTableService")
@Transactional(
        value="metaTransactionManager",
        readOnly=false,
        propagation=Propagation.REQUIRED,
        rollbackFor=Throwable.class
)
public class PhyTableService extends BaseService<PhyTable> {
	public static final Logger logger = Logger.getLogger(PhyTableService.class);

	@Autowired
	private PhyTableDao dao;

	@Override
	public PhyTableDao getDao() {
		return dao;
	}

	public Integer queryWithSearchByCount(PhyTablePage page) {
		return dao.queryWithSearchByCount(page);
	}
	
	/**
	 * The total is set on the pager before the list query, so the same page object reaches the
	 * list query already holding the row count, and the caller can read the total from the page
	 * afterwards.
	 */
	public List<PhyTable> queryWithSearchByList(PhyTablePage page) {
		int count = queryWithSearchByCount(page);
		page.getPager().setRowCount(count);
		return getDao().queryWithSearchByList(page);
	}

	public int deleteByPhyTable(PhyTable phyTable){
		return dao.deleteByPhyTable(phyTable);
	}

	public PhyTable queryByPhyTable(PhyTable phyTable){
		return dao.queryByPhyTable(phyTable);
	}
	
	public List<PhyTable> queryListByPhyTable(PhyTable phyTable) {
		return dao.queryListByPhyTable(phyTable);
	}
	
	public PhyTable queryByPhyTableId(Object id){
		return dao.queryByPhyTableId(id);
	}
	
}

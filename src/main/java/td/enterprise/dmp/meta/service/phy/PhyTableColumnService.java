/*
 * Writes physical table column records in bulk with raw JDBC batches on metaJdbcTemplate,
 * alongside a single-record lookup and a table-scoped delete through PhyTableColumnDao.
 * batchSavePhyTableColumn inserts one row per list element. batchUpdateStatusPhyTableColumn
 * changes only the status of rows chosen by id. Both batches read their parameters from the same
 * list they return, so the element at index i supplies batch row i.
 */
package td.enterprise.dmp.meta.service.phy;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import td.enterprise.dmp.base.service.BaseService;
import td.enterprise.dmp.meta.dao.phy.PhyTableColumnDao;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;

@Service("phyTableColumnService")
@Transactional(
        value="metaTransactionManager",
        readOnly=false,
        propagation=Propagation.REQUIRED,
        rollbackFor=Throwable.class
)
public class PhyTableColumnService extends BaseService<PhyTableColumn> {
	public static final Logger logger = Logger.getLogger(PhyTableColumnService.class);

	@Autowired
	private PhyTableColumnDao dao;
	/**
	 * Used for the batch statements instead of the DAO.
	 */
	@Autowired
	private JdbcTemplate metaJdbcTemplate;

	@Override
	public PhyTableColumnDao getDao() {
		return dao;
	}

	public PhyTableColumn queryByPhyTableColumn(PhyTableColumn phyTableColumn){
		return dao.queryByPhyTableColumn(phyTableColumn);
	}
	
	/**
	 * Inserts every element in one JDBC batch and returns the same list; generated keys are not
	 * read back, so element ids stay as they were. An empty list gives a batch of size zero.
	 */
	public List<PhyTableColumn> batchSavePhyTableColumn(final List<PhyTableColumn> phyTableColumnList) {
		// The fifteen placeholders follow the column list order, which the parameter indexes in
		// setValues must match one for one.
		String sql = "INSERT INTO TD_PHY_TABLE_COLUMN (`name`, `code`, `type`, table_id, table_code, description, attr1, attr2, attr3, attr4, attr5, creator, create_by, tenant_id, status)"
				+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		metaJdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter(){
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setString(1, phyTableColumnList.get(i).getName());
				ps.setString(2, phyTableColumnList.get(i).getCode());
				ps.setString(3, phyTableColumnList.get(i).getType());
				// tableId and status are bound as ints; every other column is bound as a string.
				ps.setInt(4, phyTableColumnList.get(i).getTableId());
				ps.setString(5, phyTableColumnList.get(i).getTableCode());
				ps.setString(6, phyTableColumnList.get(i).getDescription());
				ps.setString(7, phyTableColumnList.get(i).getAttr1());
				ps.setString(8, phyTableColumnList.get(i).getAttr2());
				ps.setString(9, phyTableColumnList.get(i).getAttr3());
				ps.setString(10, phyTableColumnList.get(i).getAttr4());
				ps.setString(11, phyTableColumnList.get(i).getAttr5());
				ps.setString(12, phyTableColumnList.get(i).getCreator());
				ps.setString(13, phyTableColumnList.get(i).getCreateBy());
				ps.setString(14, phyTableColumnList.get(i).getTenantId());
				ps.setInt(15, phyTableColumnList.get(i).getStatus());
			}
			@Override
			public int getBatchSize() {
				// The batch size is the list size, so each element becomes exactly one statement
				// execution.
				return phyTableColumnList.size();
			}
		});
		return phyTableColumnList;
	}
	
	/**
	 * For each element, sets the status column of the row whose id equals the element's id; an id
	 * with no matching row changes nothing. The list is returned as given.
	 */
	public List<PhyTableColumn> batchUpdateStatusPhyTableColumn(final List<PhyTableColumn> phyTableColumnList) {
		String sql = "UPDATE TD_PHY_TABLE_COLUMN SET `status` = ? WHERE id = ?";
		metaJdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setInt(1, phyTableColumnList.get(i).getStatus());
				ps.setInt(2, phyTableColumnList.get(i).getId());
			}
			
			@Override
			public int getBatchSize() {
				return phyTableColumnList.size();
			}
		});
		return phyTableColumnList;
	}
	
	/**
	 * Passes the table id and table code to the DAO and returns the DAO's result.
	 */
	public int deleteByPhyTable(int tableId,String tableCode){
		return dao.deleteByPhyTable(tableId, tableCode);
	}
}

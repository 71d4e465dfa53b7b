/*
 * Provides static lookups of physical table metadata, using table and column service beans fetched
 * from the application context when the class is initialized. findPhyTable fetches a table by code
 * and tenant. isExistPhyColumn builds on it to test whether a column code belongs to that table.
 */
package td.enterprise.dmp.meta.service;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;
import td.enterprise.dmp.meta.page.phy.PhyTablePage;
import td.enterprise.dmp.meta.service.phy.PhyTableColumnService;
import td.enterprise.dmp.meta.service.phy.PhyTableService;

public class PhysicsModelService {

	private static PhyTableService phyTableService = (PhyTableService) ApplicationContextManager.getBean("phyTableService");
	private static PhyTableColumnService phyTableColumnService = (PhyTableColumnService) ApplicationContextManager.getBean("phyTableColumnService");


	/**
	 * 根据tableCode查询物理表信息
	 * @param tableCode
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public static PhyTable findPhyTable(String tableCode, String tenantId) throws Exception{
		PhyTablePage phyTablePage = new PhyTablePage();
		phyTablePage.setCode(tableCode);
		phyTablePage.setTenantId(tenantId);
		// Paging is turned off on the query object before the single-row lookup.
		phyTablePage.getPager().setPageEnabled(false);
		return phyTableService.queryBySingle(phyTablePage);
	}

	/**
	 * 判断物理表中是否存在指定物理字段
	 * @param tableCode
	 * @param columnCode
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public static boolean isExistPhyColumn(String tableCode, String columnCode, String tenantId)throws Exception{
		// The table must exist: its id and code are read without a null check.
		PhyTable phyTable = findPhyTable(tableCode, tenantId);
		PhyTableColumn phyTableColumn = new PhyTableColumn();
		// The probe column carries the table's id, the table's code and the column code.
		phyTableColumn.setTableId(phyTable.getId());
		phyTableColumn.setTableCode(phyTable.getCode());
		phyTableColumn.setCode(columnCode);
		PhyTableColumn foundphyTableColumn = phyTableColumnService.queryByPhyTableColumn(phyTableColumn);
		// Any non-null match counts as the column existing; otherwise the result is false.
		if (foundphyTableColumn!=null){
			return true;
		}else{
			return false;
		}

	}
}

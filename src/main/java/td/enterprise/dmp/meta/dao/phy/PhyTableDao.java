package td.enterprise.dmp.meta.dao.phy;

import java.util.List;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.phy.PhyTable;
import td.enterprise.dmp.meta.page.phy.PhyTablePage;

/**
 * MyBatis mapper for physical tables.
 */
public interface PhyTableDao extends BaseDao<PhyTable> {

	/**
	 * @Description: 删除表信息
	 * @param phyTable
	 * @return
	 */
	int deleteByPhyTable(PhyTable phyTable);

	/**
	 * @Description: 根据条件查询表
	 * @param phyTableCon
	 * @return
	 */
	public PhyTable queryByPhyTable(PhyTable phyTableCon);

	/**
	 * @Description: 根据条件查询表,返回的是PhyTable的集合
	 * @param phyTableCon
	 * @return PhyTable的集合List<PhyTable>
	 */
	public List<PhyTable> queryListByPhyTable(PhyTable phyTableCon);

	/**
	 * @Description: 物理表id-查询物理表
	 * @param phyTableId
	 * @return
	 */
	public PhyTable queryByPhyTableId(Object phyTableId);

	/**
	 * @Description: 根据搜索条件查询表总数
	 * @param phyTablePage
	 * @return
	 */
	public Integer queryWithSearchByCount(PhyTablePage phyTablePage);

	/**
	 * @Description: 根据搜索条件查询表列表
	 * @param phyTablePage
	 * @return
	 */
	public List<PhyTable> queryWithSearchByList(PhyTablePage phyTablePage);
}

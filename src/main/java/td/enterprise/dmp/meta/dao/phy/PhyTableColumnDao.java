package td.enterprise.dmp.meta.dao.phy;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.phy.PhyTableColumn;

/**
 * MyBatis mapper for physical table columns.
 */
public interface PhyTableColumnDao extends BaseDao<PhyTableColumn> {

	/**
	 * @Description: 根据表字段实体类查询表字段
	 * @param phyTableColumn
	 * @return
	 */
	public PhyTableColumn queryByPhyTableColumn(PhyTableColumn phyTableColumn);

	/**
	 * @Description: 删除表字段 (表ID(tableId) ) (表编码(tableCode) )
	 * @param tableId
	 * @param tableCode
	 * @return
	 */
	public int deleteByPhyTable(@Param("tableId") int tableId, @Param("tableCode") String tableCode);

	/**
	 * @Description: 根据表ID获取表的所有字段
	 * @param tableId
	 * @return
	 */
	public List<PhyTableColumn> queryListByPhyTableId(@Param("tableId") int tableId);
}

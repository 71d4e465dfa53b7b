package td.enterprise.dmp.meta.dao.phy;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.phy.DataSource;
import td.enterprise.dmp.meta.page.phy.DataSourcePage;

/**
 * MyBatis mapper for data source records. Methods bind by name to statements in the matching
 * mapper XML.
 */
public interface DataSourceDao extends BaseDao<DataSource> {

	/**
	 * @Description: 根据数据源实体类查询该记录是否存在 应用域(data_app)-id-类型(type)-租户(tenantId)-编码(code)
	 * @param dataSource
	 * @return
	 */
	public DataSource queryByDataSource(DataSource dataSource);

	/**
	 * @Description: 根据条件查询数据列表
	 * @param dataSourcePage
	 * @return
	 */
	public List<DataSource> queryByCollectionList(DataSourcePage dataSourcePage);

	/**
	 * @Description: 通过数据源编码和租户信息查询数据源
	 * @param code
	 * @param tenantId
	 * @return
	 */
	public List<DataSource> queryByCodeTenantId(@Param("code") String code, @Param("tenantId") String tenantId);
}

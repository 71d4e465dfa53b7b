/*
 * MyBatis mapper for MetaAttributeViewType rows, adding only a listing of all view types for one
 * tenant id.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeViewType;

/**
 * 功能说明: 属性视图类型数据库操作接口
 */
public interface MetaAttributeViewTypeDao extends BaseDao<MetaAttributeViewType> {
    List<MetaAttributeViewType> queryByTenantId(@Param("tenantId") String tenantId);
}

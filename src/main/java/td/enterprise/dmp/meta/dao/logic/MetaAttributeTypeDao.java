/*
 * MyBatis mapper for MetaAttributeType rows, adding only a listing of all types for one tenant id.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeType;

/**
 * 功能说明: 属性类型数据库操作接口
 */
public interface MetaAttributeTypeDao extends BaseDao<MetaAttributeType> {
    List<MetaAttributeType> queryByTenantId(@Param("tenantId") String tenantId);
}

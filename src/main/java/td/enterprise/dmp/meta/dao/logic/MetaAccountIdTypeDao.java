/*
 * MyBatis mapper for MetaAccountIdType rows scoped by tenant. The code-based delete and the single
 * lookup both require tenantId alongside the code, next to a tenant-wide listing and a query
 * driven by an entity's properties.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAccountIdType;

/**
 * 功能说明: 身份类型数据库操作接口
 */
public interface MetaAccountIdTypeDao extends BaseDao<MetaAccountIdType> {
    List<MetaAccountIdType> queryByMetaAccountIdType(MetaAccountIdType t);

    int deleteByCode(@Param("code") String code, @Param("tenantId") String tenantId);

    List<MetaAccountIdType> queryByTenantId(@Param("tenantId") String tenantId);

    /**
     * Returns one row, so several matches for a code and tenant make MyBatis throw.
     */
    MetaAccountIdType queryByCode(@Param("code") String code, @Param("tenantId") String tenantId);
}

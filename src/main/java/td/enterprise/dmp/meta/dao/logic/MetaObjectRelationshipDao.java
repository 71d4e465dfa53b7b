/*
 * MyBatis mapper for MetaObjectRelationship rows, adding a tenant listing and a listing narrowed
 * by source object code within a tenant.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationship;

/**
 * 功能说明: 对象关系数据库操作接口
 */
public interface MetaObjectRelationshipDao extends BaseDao<MetaObjectRelationship> {
    List<MetaObjectRelationship> queryByTenantId(@Param("tenantId") String tenantId);

    List<MetaObjectRelationship> queryBySourceTenantId(@Param("sourceObjectCode") String sourceObjectCode, @Param("tenantId") String tenantId);
}

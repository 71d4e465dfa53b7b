/*
 * MyBatis mapper for MetaAttributeColumnRelationship rows, adding only a listing of all rows for
 * one tenant id on top of BaseDao.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeColumnRelationship;

/**
 * 功能说明: 逻辑属性与物理列对应关系数据库操作接口
 */
public interface MetaAttributeColumnRelationshipDao extends BaseDao<MetaAttributeColumnRelationship> {
    List<MetaAttributeColumnRelationship> queryByTenantId(@Param("tenantId") String tenantId);
}

/*
 * MyBatis mapper for MetaObjectTableRelationship rows, adding a tenant listing and a single lookup
 * by attribute group type, account id type, tenant, attribute id and group code.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaObjectTableRelationship;

/**
 * 功能说明: 对象关系实现表关系表数据库操作接口
 */
public interface MetaObjectTableRelationshipDao extends BaseDao<MetaObjectTableRelationship> {
    List<MetaObjectTableRelationship> queryByTenantId(@Param("tenantId") String tenantId);

    /**
     * The group code is bound under the name gorupCode, so the mapper statement must use that
     * exact spelling; attributeId is a nullable Integer.
     */
    MetaObjectTableRelationship findByAttributeId(@Param("attributeGroupType") String attributeGroupType, @Param("accountIdType") String accountIdType, @Param("tenantId") String tenantId, @Param("attributeId") Integer attributeId, @Param("gorupCode")String gorupCode);
}

/*
 * MyBatis mapper for MetaAttributeGroupRelationship rows. It adds a tenant listing, a delete and a
 * joined list query that take an entity's properties, a lookup by tenant, code and type, and a
 * lookup by relationship id.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroupRelationship;

/**
 * 功能说明: 属性组与属性间的关系数据库操作接口
 */
public interface MetaAttributeGroupRelationshipDao extends BaseDao<MetaAttributeGroupRelationship> {
    List<MetaAttributeGroupRelationship> queryByTenantId(@Param("tenantId") String tenantId);

    /**
     * Returns the number of rows deleted for the criteria read from the given relationship object.
     */
    int deleteByMetaAttrGpRel(MetaAttributeGroupRelationship t);

    List<MetaAttributeGroupRelationship> queryByListJoinMetaAttr(MetaAttributeGroupRelationship t);

    List<MetaAttributeGroupRelationship> queryListByMetaAttrGpCodeType(@Param("tenantId") String tenantId, @Param("code") String code, @Param("type") String type);

    /**
     * relationshipId is a primitive int, so callers cannot pass null here.
     */
    List<MetaAttributeGroupRelationship> queryByRelationshipId(@Param("relationshipId") int relationshipId);
}

/*
 * MyBatis mapper for MetaAttribute rows, adding list lookups by tenant id, by meta object id (two
 * variants) and by attribute group id.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttribute;

/**
 * 功能说明:    属性数据库操作接口
 */
public interface MetaAttributeDao extends BaseDao<MetaAttribute> {
    List<MetaAttribute> queryByTenantId(@Param("tenantId") String tenantId);

    List<MetaAttribute> queryByMetaObjectId(@Param("metaObjectId") Integer metaObjectId);

    List<MetaAttribute> queryByMetaAttributeGroupId(@Param("metaAttributeGroupId") Integer metaAttributeGroupId);

    List<MetaAttribute> queryEnumerableAttributesByMetaObjectId(@Param("metaObjectId") Integer metaObjectId);

    /**
     * Declared to return a single MetaAttribute, so criteria matching several rows make MyBatis
     * throw.
     */
    MetaAttribute queryByMetaAttribute(MetaAttribute t);
}

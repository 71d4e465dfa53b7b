/*
 * MyBatis mapper for MetaAttributeGroup rows, with a tenant listing, a single-row query driven by
 * a group's properties and a search pair.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaAttributeGroup;
import td.enterprise.dmp.meta.page.logic.MetaAttributeGroupPage;

/**
 * 功能说明:    属性组数据库操作接口
 */
public interface MetaAttributeGroupDao extends BaseDao<MetaAttributeGroup> {
    List<MetaAttributeGroup> queryByTenantId(@Param("tenantId") String tenantId);

    MetaAttributeGroup queryCollectionByList(MetaAttributeGroup t);

    /**
     * Takes the same MetaAttributeGroupPage type as queryWithSearchByList, so a total count and
     * its rows can come from one criteria object.
     */
    Integer queryWithSearchByCount(MetaAttributeGroupPage t);

    List<MetaAttributeGroup>queryWithSearchByList(MetaAttributeGroupPage t);
}

/*
 * MyBatis mapper for MetaIndicatorRelationship rows, adding a single lookup by code, tenant and
 * account id type, an existence-style query, and a page-driven search pair.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaIndicatorRelationship;
import td.enterprise.dmp.meta.page.logic.MetaIndicatorRelationshipPage;

/**
 * 功能说明:    标签数据库操作接口
 */
public interface MetaIndicatorRelationshipDao extends BaseDao<MetaIndicatorRelationship> {
    /**
     * Returns one row, so several matches for the three keys make MyBatis throw.
     */
    MetaIndicatorRelationship getByCodeAndTenandIdAndAccountIdType(@Param("code") String code, @Param("tenantId") String tenantId, @Param("accountIdTypeCode") String accountIdTypeCode);

    List<MetaIndicatorRelationship> getExistIndicators(MetaIndicatorRelationship metaIndicatorRelationship);

    /**
     * Shares the MetaIndicatorRelationshipPage type with queryWithSearchByList, so the total and
     * the page rows can use the same criteria.
     */
    Integer queryWithSearchByCount(MetaIndicatorRelationshipPage page);

    List<MetaIndicatorRelationship> queryWithSearchByList(MetaIndicatorRelationshipPage page);
}

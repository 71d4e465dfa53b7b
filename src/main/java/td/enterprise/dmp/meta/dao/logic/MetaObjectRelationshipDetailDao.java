/*
 * MyBatis mapper for MetaObjectRelationshipDetail rows, adding only a listing of all rows for one
 * tenant id.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaObjectRelationshipDetail;

/**
 * 功能说明:   对象关系详情数据库操作接口
 */
public interface MetaObjectRelationshipDetailDao extends BaseDao<MetaObjectRelationshipDetail> {
    List<MetaObjectRelationshipDetail> queryByTenantId(@Param("tenantId") String tenantId);
}

/*
 * MyBatis mapper for MetaObject rows. It adds listings by object type, by tenant, by an entity's
 * properties and by a code, type, tenant and account-type combination, plus a single lookup by id
 * and a source-object query.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.MetaObject;

/**
 * 功能说明:    对象数据库操作接口
 */
public interface MetaObjectDao extends BaseDao<MetaObject> {
    List<MetaObject> queryByObjectType(@Param("objectType") int objectType);

    List<MetaObject> queryByTenantId(@Param("tenantId") String tenantId);

    List<MetaObject> queryByObject(MetaObject t);

    List<MetaObject> queryByRel(@Param("code") String code, @Param("objectType") int objectType, @Param("tenantId") String tenantId, @Param("accountIdTypeCode") String accountIdTypeCode);

    /**
     * id is a primitive int and the result is one MetaObject, so null ids cannot be passed and
     * several matches make MyBatis throw.
     */
    MetaObject queryMetaObjectPhyTableById(@Param("id") int id);

    /**
     * sourceObjectId and sourceObjectCode are nullable references, while objectType is a primitive
     * int that always carries a value.
     */
    List<MetaObject> queryByStaticMetaObject(@Param("sourceObjectId") Integer sourceObjectId, @Param("sourceObjectCode") String sourceObjectCode, @Param("objectType")int objectType);
}

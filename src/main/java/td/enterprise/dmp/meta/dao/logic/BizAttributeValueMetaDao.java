/*
 * MyBatis mapper for BizAttributeValueMeta rows. Both extra queries read their parameters from a
 * BizAttributeValueMeta's properties; one returns matching rows and the other returns plain
 * strings.
 */
package td.enterprise.dmp.meta.dao.logic;

import java.util.List;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.logic.BizAttributeValueMeta;

/**
 * 功能说明:    业务属性和业务值的多选关系数据库操作接口
 */
public interface BizAttributeValueMetaDao extends BaseDao<BizAttributeValueMeta> {
    List<BizAttributeValueMeta> queryListbyBizAttributeValueMeta(BizAttributeValueMeta t);

    List<String> queryListForBizDicExist(BizAttributeValueMeta t);
}

/*
 * MyBatis mapper for Domain rows, adding a single-row lookup by the domain string.
 */
package td.enterprise.dmp.meta.dao.cube;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.cube.Domain;

public interface DomainDao extends BaseDao<Domain> {

    public Domain findByDomain(@Param("domain") String domain);

}

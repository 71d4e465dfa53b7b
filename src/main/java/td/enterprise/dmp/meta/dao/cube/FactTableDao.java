/*
 * MyBatis mapper for FactTable rows, adding single-row lookups by name within a domain id, either
 * the latest version or an exact version string.
 */
package td.enterprise.dmp.meta.dao.cube;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.cube.FactTable;

public interface FactTableDao extends BaseDao<FactTable> {

    public FactTable getLastVersionFact(@Param("name") String name, @Param("domainId") Integer domainId);

    public FactTable getFactByversion(@Param("name") String name, @Param("version") String version, @Param("domainId") Integer domainId);

}

/*
 * MyBatis mapper for Cube rows beyond BaseDao: one cube by name within a domain, and all cubes
 * matching a fact table name, engine and domain id.
 */
package td.enterprise.dmp.meta.dao.cube;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.cube.Cube;

public interface CubeDao extends BaseDao<Cube> {

    /**
     * Declared to return a single Cube, so more than one match makes MyBatis throw.
     */
    public Cube getCubeByCubeName(@Param("name") String name, @Param("domainId") Integer domainId);
    
    /**
     * 根据事实表名、引擎和domainId查询Cube
     */
    public List<Cube> getCubeByFactNameEngine(@Param("factName") String factName,
                                              @Param("engine") String engine,
                                              @Param("domainId") Integer domainId);

}

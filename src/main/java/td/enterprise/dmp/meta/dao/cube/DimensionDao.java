/*
 * MyBatis mapper for Dimension rows, adding a delete of the rows for one cube id that returns the
 * affected count.
 */
package td.enterprise.dmp.meta.dao.cube;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.cube.Dimension;

public interface DimensionDao extends BaseDao<Dimension> {

    public int deleteByCubeId(@Param("cubeId") Integer cubeId);
}

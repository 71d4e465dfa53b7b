/*
 * MyBatis mapper for Metric rows, adding a delete by cube id and a list query whose parameters are
 * read from a Metric's properties.
 */
package td.enterprise.dmp.meta.dao.cube;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.cube.Metric;

public interface MetricDao extends BaseDao<Metric> {

    public int deleteByCubeId(@Param("cubeId") Integer cubeId);
    
    public List<Metric> queryByMetric(Metric t);
}

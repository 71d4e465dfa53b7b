/*
 * MyBatis mapper for Column rows on top of BaseDao, adding a delete and a list lookup by fact
 * table id plus two column lookups by cube id.
 */
package td.enterprise.dmp.meta.dao.cube;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import td.enterprise.dmp.base.dao.BaseDao;
import td.enterprise.dmp.meta.entity.cube.Column;

public interface ColumnDao extends BaseDao<Column> {

    public int deleteByFactTableId(@Param("factTableId") Integer factTableId);

    public List<Column> queryByFactTableId(@Param("factTableId") Integer factTableId);

    List<Column> queryJoinDimensionByCubeId(@Param("cubeId") Integer cubeId);

    List<Column> queryJoinMetricByCubeId(@Param("cubeId") Integer cubeId);
}

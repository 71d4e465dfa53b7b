/*
 * Narrows a metric query to one cube by its id, on top of BasePage's conditions.
 */
package td.enterprise.dmp.meta.page.cube;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 指标查询条件
 */
public class MetricPage extends BasePage {
    private Integer cubeId;

    public Integer getCubeId() {
        return cubeId;
    }

    public void setCubeId(Integer cubeId) {
        this.cubeId = cubeId;
    }
}

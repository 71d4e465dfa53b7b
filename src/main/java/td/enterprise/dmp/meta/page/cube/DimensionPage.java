/*
 * Narrows a dimension query to one cube by id, on top of BasePage's conditions.
 */
package td.enterprise.dmp.meta.page.cube;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 维度查询条件
 */
public class DimensionPage extends BasePage {
    private Integer cubeId;

    public Integer getCubeId() {
        return cubeId;
    }

    public void setCubeId(Integer cubeId) {
        this.cubeId = cubeId;
    }
}

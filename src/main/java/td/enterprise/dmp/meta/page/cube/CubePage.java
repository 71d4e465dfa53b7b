/*
 * Adds a cube name filter to BasePage's conditions; a null name leaves it unset.
 */
package td.enterprise.dmp.meta.page.cube;

import td.enterprise.dmp.base.page.BasePage;

/**
 * Cube 查询条件
 */
public class CubePage extends BasePage {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

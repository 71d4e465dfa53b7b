/*
 * Adds one filter, the id of a fact table, to the query conditions that BasePage already carries.
 */
package td.enterprise.dmp.meta.page.cube;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 事实表字段查询条件
 */
public class ColumnPage extends BasePage {
    private Integer factId;

    public Integer getFactId() {
        return factId;
    }

    public void setFactId(Integer factId) {
        this.factId = factId;
    }
}

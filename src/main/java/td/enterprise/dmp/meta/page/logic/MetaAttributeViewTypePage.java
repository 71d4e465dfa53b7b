/*
 * Query conditions for attribute view types, adding the attribute's id and the tenant id to
 * BasePage; both fields are plain holders with no checks.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 属性展示类型查询条件
 */
public class MetaAttributeViewTypePage extends BasePage {
    private Integer attributeId;
    private String tenantId;

    public Integer getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Integer attributeId) {
        this.attributeId = attributeId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}

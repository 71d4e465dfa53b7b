/*
 * Query conditions for physical tables, adding a table code and a tenant id to BasePage; both are
 * plain holders with no checks.
 */
package td.enterprise.dmp.meta.page.phy;

import td.enterprise.dmp.base.page.BasePage;

public class PhyTablePage extends BasePage {
    private String code;
    private String tenantId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

/*
 * Query conditions for account id types, adding code, name and tenant id to BasePage. The fields
 * are plain holders, and how a null one is treated is up to the query that reads them.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

public class MetaAccountIdTypePage extends BasePage {
    private String code;
    private String name;
    private String tenantId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

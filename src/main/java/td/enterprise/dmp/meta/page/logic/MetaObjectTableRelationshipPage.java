/*
 * Query conditions for an object's table mapping: the object code and tenant id, which the crowd
 * fixture fills to fetch that object's single mapping.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

public class MetaObjectTableRelationshipPage extends BasePage {
    private String objectCode;
    private String tenantId;

    public String getObjectCode() {
        return objectCode;
    }

    public void setObjectCode(String objectCode) {
        this.objectCode = objectCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

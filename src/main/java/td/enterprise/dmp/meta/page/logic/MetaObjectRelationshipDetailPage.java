/*
 * Query conditions for the detail rows of one object relationship, picked by the relationship's
 * code within a tenant, on top of BasePage.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

public class MetaObjectRelationshipDetailPage extends BasePage {
    private String relationshipCode;
    private String tenantId;

    public String getRelationshipCode() {
        return relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

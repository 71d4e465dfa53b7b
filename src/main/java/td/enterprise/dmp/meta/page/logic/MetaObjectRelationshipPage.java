/*
 * Query conditions for relationships between two logical objects: the source object's code, the
 * target object's code and a tenant id, added to BasePage. All three are plain holders, and the
 * query that reads them decides which ones it matches on.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

public class MetaObjectRelationshipPage extends BasePage {
    private String sourceObjectCode;
    private String targetObjectCode;
    private String tenantId;

    public String getSourceObjectCode() {
        return sourceObjectCode;
    }

    public void setSourceObjectCode(String sourceObjectCode) {
        this.sourceObjectCode = sourceObjectCode;
    }

    public String getTargetObjectCode() {
        return targetObjectCode;
    }

    public void setTargetObjectCode(String targetObjectCode) {
        this.targetObjectCode = targetObjectCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

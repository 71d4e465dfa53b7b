/*
 * Query conditions for logical objects, adding code, account id type code, object type and tenant
 * id to BasePage; each field is a plain holder.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

public class MetaObjectPage extends BasePage {
    private String code;
    private String accountIdTypeCode;
    /**
     * Numeric kind of object; the crowd fixture stores 1 for an account, 4 for a static attribute
     * collection and 2 for a behavior.
     */
    private Integer objectType;
    private String tenantId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccountIdTypeCode() {
        return accountIdTypeCode;
    }

    public void setAccountIdTypeCode(String accountIdTypeCode) {
        this.accountIdTypeCode = accountIdTypeCode;
    }

    public Integer getObjectType() {
        return objectType;
    }

    public void setObjectType(Integer objectType) {
        this.objectType = objectType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

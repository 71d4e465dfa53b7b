/*
 * Query conditions for indicator relationships, with the same fields as the attribute group page:
 * name, code, type, account id type code and tenant id on top of BasePage.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 指标关系查询条件；带 search 的查询对 name、code 做模糊匹配
 */
public class MetaIndicatorRelationshipPage extends BasePage {
    private String name;
    private String code;
    private String type;
    /**
     * Matches on the account id type's code, such as tdid, rather than on its numeric id.
     */
    private String accountIdTypeCode;
    private String tenantId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccountIdTypeCode() {
        return accountIdTypeCode;
    }

    public void setAccountIdTypeCode(String accountIdTypeCode) {
        this.accountIdTypeCode = accountIdTypeCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}

/*
 * Query conditions for attributes, adding an attribute code and the owning object's code to
 * BasePage.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 属性查询条件
 */
public class MetaAttributePage extends BasePage {
    private String code;
    /**
     * Attribute codes repeat across objects, so code alone may match several rows.
     */
    private String objectCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getObjectCode() {
        return objectCode;
    }

    public void setObjectCode(String objectCode) {
        this.objectCode = objectCode;
    }
}

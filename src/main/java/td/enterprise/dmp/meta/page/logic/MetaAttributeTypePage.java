/*
 * Query conditions for attribute type rows, adding the attribute's id and code to BasePage. The
 * type rows carry both, so either one can serve as the key.
 */
package td.enterprise.dmp.meta.page.logic;

import td.enterprise.dmp.base.page.BasePage;

/**
 * 属性类型查询条件
 */
public class MetaAttributeTypePage extends BasePage {
    private Integer attributeId;
    private String attributeCode;

    public Integer getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Integer attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }
}

/*
 * Dictionary row that pairs one attribute value with its alias for a tenant and places it by codes
 * rather than ids: account id type, physical table and column, logic object and attribute. Every
 * reference is a String code, so no other entity object is held here, only its code.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 逻辑标签字典：业务属性的取值及其别名
 */
public class BizAttributeValueMeta extends BaseEntity {
    /**
     * Boxed id, null until assigned.
     */
    private Integer id;
    private String attributeValue;
    private String attributeValueAlias;
    /**
     * Holds the type as a String, not the Integer id found on MetaAccountIdType.
     */
    private String accountIdType;
    /**
     * phyTableCode and phyTableColumn are separate Strings, set independently.
     */
    private String phyTableCode;
    private String phyTableColumn;
    /**
     * Object and attribute codes are two Strings; this class does not check that the attribute
     * belongs to the object.
     */
    private String metaObjectCode;
    private String attributeCode;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    /**
     * Dates are stored and returned as the same object, so edits made through a getter reach this
     * row.
     */
    private Date updateTime;
    /**
     * Tenant id; like the codes, a plain String.
     */
    private String tenantId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getAttributeValueAlias() {
        return attributeValueAlias;
    }

    public void setAttributeValueAlias(String attributeValueAlias) {
        this.attributeValueAlias = attributeValueAlias;
    }

    public String getAccountIdType() {
        return accountIdType;
    }

    public void setAccountIdType(String accountIdType) {
        this.accountIdType = accountIdType;
    }

    public String getPhyTableCode() {
        return phyTableCode;
    }

    public void setPhyTableCode(String phyTableCode) {
        this.phyTableCode = phyTableCode;
    }

    public String getPhyTableColumn() {
        return phyTableColumn;
    }

    public void setPhyTableColumn(String phyTableColumn) {
        this.phyTableColumn = phyTableColumn;
    }

    public String getMetaObjectCode() {
        return metaObjectCode;
    }

    public void setMetaObjectCode(String metaObjectCode) {
        this.metaObjectCode = metaObjectCode;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

}

/*
 * Records, for one attribute given by id and code, whether its values form a dictionary, along
 * with tenant and audit fields. It is a plain holder with getters and setters only.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 属性类型，isDictionary 非 0 表示属性值可枚举（字典）
 */
public class MetaAttributeType extends BaseEntity {
    private Integer id;
    /**
     * attributeId and attributeCode are assigned independently, and nothing here ensures they
     * refer to the same attribute.
     */
    private Integer attributeId;
    private String attributeCode;
    /**
     * Boxed Integer, so it can be null as well as 0 or non-zero. Comparing a null value against an
     * int, as in getIsDictionary() != 0, unboxes it and throws NullPointerException, so null must
     * be handled before comparing.
     */
    private Integer isDictionary;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * The getter returns this same Date object, so changes to it show up in the entity.
     */
    private Date createTime;
    private Date updateTime;
    private String tenantId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public Integer getIsDictionary() {
        return isDictionary;
    }

    public void setIsDictionary(Integer isDictionary) {
        this.isDictionary = isDictionary;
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

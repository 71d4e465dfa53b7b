/*
 * Holds one row that links a relationship to an attribute of a logical object, with each reference
 * kept as id and as code, plus tenant and audit fields. Two extra display fields, attributeName
 * and objectName, sit beside the stored columns and are only read and written through their
 * accessors. The class has no map conversion and no logic beyond plain getters and setters.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 属性组与属性的关联关系；attributeName、objectName 仅由关联查询填充，不是表字段
 */
public class MetaAttributeGroupRelationship extends BaseEntity {
    private Integer id;
    /**
     * relationshipId and relationshipCode identify the same relationship row. Each setter assigns
     * only its own field, so callers must keep the id and code consistent.
     */
    private Integer relationshipId;
    private String relationshipCode;
    /**
     * objectId/objectCode and attributeId/attributeCode follow the same id-plus-code pairing, with
     * no check between them here.
     */
    private Integer objectId;
    private String objectCode;
    private Integer attributeId;
    private String attributeCode;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Getters return the stored Date instance itself, so mutating a returned Date alters this row.
     */
    private Date createTime;
    private Date updateTime;
    private String tenantId;
    /**
     * Null until set; nothing in this class derives it from attributeId or attributeCode.
     */
    private String attributeName;
    /**
     * Likewise null until set, and independent of objectId and objectCode.
     */
    private String objectName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(Integer relationshipId) {
        this.relationshipId = relationshipId;
    }

    public String getRelationshipCode() {
        return relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public String getObjectCode() {
        return objectCode;
    }

    public void setObjectCode(String objectCode) {
        this.objectCode = objectCode;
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

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

}

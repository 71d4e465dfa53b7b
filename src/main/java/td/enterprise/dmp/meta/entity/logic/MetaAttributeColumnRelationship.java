/*
 * Holds one link between a logical attribute and a physical column within a relationship, with
 * each end stored both as a numeric id and as a string code, plus tenant and audit fields. The
 * setters assign fields independently, so nothing keeps an id and its code in step, and callers
 * must set both. toMapForMetaCrowdModel reads only the three code fields into a fresh map, so the
 * ids and audit fields never reach that output.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 逻辑属性与物理列的对应关系, 属于一个逻辑对象-物理表映射 (relationship)
 */
public class MetaAttributeColumnRelationship extends BaseEntity {
    /**
     * Boxed Integer, so it is null until set; unboxing a null id into an int throws
     * NullPointerException.
     */
    private Integer id;
    private Integer relationshipId;
    private String relationshipCode;
    private Integer attributeId;
    private String attributeCode;
    private Integer columnId;
    private String columnCode;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Date is mutable and the getter returns this same instance, so changing the returned Date
     * changes the entity.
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

    public Integer getColumnId() {
        return columnId;
    }

    public void setColumnId(Integer columnId) {
        this.columnId = columnId;
    }

    public String getColumnCode() {
        return columnCode;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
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

    /**
     * 人群圈选模型用的 Map, 只含编码、名称和类型, 不含 id 和审计字段
     */
    public Map<String, Object> toMapForMetaCrowdModel() {
        // A new HashMap is built on each call, so callers may add or remove keys without touching
        // this entity.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        // Keys are fixed literals and are put even when the field is null, so all three keys are
        // always present. For example, an entity with only columnCode set to c1 yields
        // {relationshipCode=null, attributeCode=null, columnCode=c1}.
        metaCrowdModelMap.put("relationshipCode", this.relationshipCode);
        metaCrowdModelMap.put("attributeCode", this.attributeCode);
        metaCrowdModelMap.put("columnCode", this.columnCode);
        return metaCrowdModelMap;
    }

}

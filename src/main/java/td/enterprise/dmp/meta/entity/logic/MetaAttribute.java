/*
 * Attribute row of a logic object: name, code, type string, the owning object's id and code,
 * tenant and audit fields. It keeps the owner both as objectId and as objectCode, and its
 * crowd-model map carries the code, so the model can tie the attribute to its object without ids.
 * The example passes two attribute maps, gender and age, each with type "string", using the keys
 * name, code and type that match these fields.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 逻辑对象的属性
 */
public class MetaAttribute extends BaseEntity {
    private Integer id;
    private String name;
    private String code;
    private String type;
    /**
     * objectId and objectCode are set independently, so nothing here keeps them pointing at the
     * same object.
     */
    private Integer objectId;
    private String objectCode;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
    private String tenantId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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
     * 圈选模型中的属性：编码、名称、类型及所属逻辑对象编码，不含 id 与审计字段。
     */
    public Map<String, Object> toMapForMetaCrowdModel() {
        // A new map on each call with all four keys present even when a value is null, unlike
        // AggregationField.toMap, which drops nulls; code gender, name gender, type string and
        // objectCode user give {code=gender, name=gender, type=string, objectCode=user}.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("code", this.code);
        metaCrowdModelMap.put("name", this.name);
        metaCrowdModelMap.put("type", this.type);
        metaCrowdModelMap.put("objectCode", this.objectCode);
        return metaCrowdModelMap;
    }

}

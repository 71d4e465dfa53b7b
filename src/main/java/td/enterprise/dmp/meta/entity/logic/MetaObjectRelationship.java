/*
 * Describes a directed link between two logical objects, a source and a target, each held as id
 * and code. The link has its own name, code, integer type, and tenant and audit fields.
 * toMapForMetaCrowdModel exports the link's code, name and type together with the two object
 * codes, so the model refers to objects by code rather than by id.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 逻辑对象之间的关联关系
 */
public class MetaObjectRelationship extends BaseEntity {
    private Integer id;
    private String name;
    private String code;
    /**
     * Integer type, unlike the String type used by MetaIndicatorRelationship. It is boxed, so null
     * is possible, and unboxing a null value throws NullPointerException.
     */
    private Integer type;
    /**
     * Source and target are separate fields, so swapping them reverses the link. The class does
     * not check that the id and code of each side agree, or that the source differs from the
     * target.
     */
    private Integer sourceObjectId;
    private String sourceObjectCode;
    private Integer targetObjectId;
    private String targetObjectCode;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    /**
     * Getters return the stored Date objects, so changing one changes this entity.
     */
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSourceObjectId() {
        return sourceObjectId;
    }

    public void setSourceObjectId(Integer sourceObjectId) {
        this.sourceObjectId = sourceObjectId;
    }

    public String getSourceObjectCode() {
        return sourceObjectCode;
    }

    public void setSourceObjectCode(String sourceObjectCode) {
        this.sourceObjectCode = sourceObjectCode;
    }

    public Integer getTargetObjectId() {
        return targetObjectId;
    }

    public void setTargetObjectId(Integer targetObjectId) {
        this.targetObjectId = targetObjectId;
    }

    public String getTargetObjectCode() {
        return targetObjectCode;
    }

    public void setTargetObjectCode(String targetObjectCode) {
        this.targetObjectCode = targetObjectCode;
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
        // A new HashMap is built per call, and each of the five keys is put even when its value is
        // null.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("code", this.code);
        metaCrowdModelMap.put("name", this.name);
        metaCrowdModelMap.put("type", this.type);
        // Only the codes of the two objects go in. For example, a link from source code a to
        // target code b gives sourceObjectCode=a and targetObjectCode=b; sourceObjectId and
        // targetObjectId are left out.
        metaCrowdModelMap.put("sourceObjectCode", this.sourceObjectCode);
        metaCrowdModelMap.put("targetObjectCode", this.targetObjectCode);
        return metaCrowdModelMap;
    }

}

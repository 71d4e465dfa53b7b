/*
 * Stores a string view type for one attribute, identified by id and code, plus tenant and audit
 * fields. toMapForMetaCrowdModel reduces it to the attribute code and the type in a new two-entry
 * map, dropping the id and the audit data.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 属性的展示类型（特征标签生成方式）
 */
public class MetaAttributeViewType extends BaseEntity {
    private Integer id;
    /**
     * attributeId and attributeCode are set independently, and only attributeCode reaches the
     * crowd model map.
     */
    private Integer attributeId;
    private String attributeCode;
    /**
     * Free-form String; this class does not restrict which values are allowed.
     */
    private String type;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * The getter returns the stored Date instance, so mutating it changes the entity.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
     * 圈选模型中的展示类型：属性编码与类型，不含 id 与审计字段。
     */
    public Map<String, Object> toMapForMetaCrowdModel() {
        // A new HashMap is built on each call, so the caller owns it. Both keys are put even when
        // null; for example, an entity with only type set to t1 gives {attributeCode=null,
        // type=t1}.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("attributeCode", this.attributeCode);
        metaCrowdModelMap.put("type", this.type);
        return metaCrowdModelMap;
    }

}

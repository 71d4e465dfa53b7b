/*
 * Describes an attribute group with a name, code and type that belongs to an account id type,
 * given both as id and code, with tenant and audit fields. It also holds the list of
 * group-to-attribute link rows, which only the setter fills; nothing here loads it.
 * toMapForMetaCrowdModel copies four descriptive fields into a new map and leaves out the id, that
 * list and the audit data.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 属性组，按类型和编码归组一个账户标识类型下的属性
 */
public class MetaAttributeGroup extends BaseEntity {
    /**
     * Boxed Integer, so it is null until set.
     */
    private Integer id;
    private String name;
    private String code;
    private String type;
    /**
     * accountIdTypeId and accountIdTypeCode are set separately, and the class does not check that
     * they name the same account id type.
     */
    private Integer accountIdTypeId;
    private String accountIdTypeCode;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * The getter hands back this same Date instance, so mutating it edits the entity.
     */
    private Date createTime;
    private Date updateTime;
    private String tenantId;
    /**
     * Null until setMetaAttributeGroupRelationship is called. The getter returns the same list
     * object, so edits through it change this group's list.
     */
    private List<MetaAttributeGroupRelationship> metaAttributeGroupRelationship;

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

    public Integer getAccountIdTypeId() {
        return accountIdTypeId;
    }

    public void setAccountIdTypeId(Integer accountIdTypeId) {
        this.accountIdTypeId = accountIdTypeId;
    }

    public String getAccountIdTypeCode() {
        return accountIdTypeCode;
    }

    public void setAccountIdTypeCode(String accountIdTypeCode) {
        this.accountIdTypeCode = accountIdTypeCode;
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

    public List<MetaAttributeGroupRelationship> getMetaAttributeGroupRelationship() {
        return metaAttributeGroupRelationship;
    }

    public void setMetaAttributeGroupRelationship(List<MetaAttributeGroupRelationship> metaAttributeGroupRelationship) {
        this.metaAttributeGroupRelationship = metaAttributeGroupRelationship;
    }

    /**
     * 圈选模型中的属性组：编码、名称、类型及账户标识类型编码，不含 id、关系列表与审计字段。
     */
    public Map<String, Object> toMapForMetaCrowdModel() {
        // A fresh map is built per call, and each key is put even when its field is null, so the
        // map always holds exactly four entries.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("code", this.code);
        metaCrowdModelMap.put("name", this.name);
        metaCrowdModelMap.put("type", this.type);
        // Only the account id type code is exported; accountIdTypeId stays out of the map.
        metaCrowdModelMap.put("accountIdTypeCode", this.accountIdTypeCode);
        return metaCrowdModelMap;
    }

}

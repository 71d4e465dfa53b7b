/*
 * Holds a named, coded indicator relationship with a string type. It is tied to a cube by numeric
 * id and to an account id type by id and code, and carries a free-text description plus tenant and
 * audit fields. It has only getters and setters and, unlike several sibling entities in this
 * package, no map export.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 指标与 cube 的关联关系
 */
public class MetaIndicatorRelationship extends BaseEntity {
    private Integer id;
    private String name;
    private String code;
    /**
     * type is a String here, while MetaObjectRelationship uses an Integer type.
     */
    private String type;
    /**
     * accountIdTypeId and accountIdTypeCode are assigned separately, so keeping them consistent is
     * up to the caller.
     */
    private Integer accountIdTypeId;
    private String accountIdTypeCode;
    /**
     * Only a numeric cube id is kept, with no cube code alongside it. It is boxed, so it is null
     * until set.
     */
    private Integer cubeId;
    /**
     * The description has no length or null check in this class.
     */
    private String description;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Getters return the same Date instance, so edits to a returned Date change this entity.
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

    public Integer getCubeId() {
        return cubeId;
    }

    public void setCubeId(Integer cubeId) {
        this.cubeId = cubeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

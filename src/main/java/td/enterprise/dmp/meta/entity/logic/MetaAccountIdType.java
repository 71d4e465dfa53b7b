/*
 * Account id type row with a name, code, description, tenant and audit fields, plus a method that
 * reduces it to the small map the crowd model uses. In the example a type named "TDID" with code
 * "tdid" is stored for tenant "demo", and the tag definition names it by that code as
 * objectIdType.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 账户标识类型
 */
public class MetaAccountIdType extends BaseEntity {
    /**
     * Boxed Integer, read after the save in the example to fill accountIdTypeId.
     */
    private Integer id;
    private String name;
    private String code;
    /**
     * Not part of the crowd model map.
     */
    private String description;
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

    /**
     * 人群圈选模型用的 Map, 只含编码、名称和类型, 不含 id 和审计字段
     */
    public Map<String, Object> toMapForMetaCrowdModel() {
        // A new HashMap on each call, so callers may change it freely; it holds only code and
        // name, and a null code is kept as a null value. For the example type it gives {code=tdid,
        // name=TDID}.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("code", this.code);
        metaCrowdModelMap.put("name", this.name);
        return metaCrowdModelMap;
    }

}

/*
 * Describes a logical object: its name, code and integer object type, and the account id type it
 * belongs to. It also holds the codes of the attributes that carry its object id, account id,
 * object time and offset, a data app string, a status, and tenant and audit fields. Attribute
 * references are stored only as codes, not ids. toMapForMetaCrowdModel exports just the code,
 * name, object type and account id type code, leaving out the attribute codes, status and audit
 * data.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 逻辑对象 (objectType 1: 账户, 2: 行为, 3: 业务对象, 4: 账户静态属性集合)
 */
public class MetaObject extends BaseEntity {
    private Integer id;
    private String name;
    private String code;
    /**
     * Boxed Integer, so it is null until set. Comparing it to an int constant with == unboxes it
     * and throws NullPointerException when it is null.
     */
    private Integer objectType;
    private String accountIdTypeCode;
    /**
     * These four fields name attributes by code only, and this class does not check that the codes
     * exist or belong to this object.
     */
    private String objectIdAttributeCode;
    private String accountIdAttributeCode;
    private String objectTimeAttributeCode;
    private String offsetAttributeCode;
    private String dataApp;
    /**
     * Integer with no range check here, so any value, or null, can be set.
     */
    private Integer status;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Getters return the stored Date instance itself, so mutating it alters the object.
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

    public Integer getObjectType() {
        return objectType;
    }

    public void setObjectType(Integer objectType) {
        this.objectType = objectType;
    }

    public String getAccountIdTypeCode() {
        return accountIdTypeCode;
    }

    public void setAccountIdTypeCode(String accountIdTypeCode) {
        this.accountIdTypeCode = accountIdTypeCode;
    }

    public String getObjectIdAttributeCode() {
        return objectIdAttributeCode;
    }

    public void setObjectIdAttributeCode(String objectIdAttributeCode) {
        this.objectIdAttributeCode = objectIdAttributeCode;
    }

    public String getAccountIdAttributeCode() {
        return accountIdAttributeCode;
    }

    public void setAccountIdAttributeCode(String accountIdAttributeCode) {
        this.accountIdAttributeCode = accountIdAttributeCode;
    }

    public String getObjectTimeAttributeCode() {
        return objectTimeAttributeCode;
    }

    public void setObjectTimeAttributeCode(String objectTimeAttributeCode) {
        this.objectTimeAttributeCode = objectTimeAttributeCode;
    }

    public String getOffsetAttributeCode() {
        return offsetAttributeCode;
    }

    public void setOffsetAttributeCode(String offsetAttributeCode) {
        this.offsetAttributeCode = offsetAttributeCode;
    }

    public String getDataApp() {
        return dataApp;
    }

    public void setDataApp(String dataApp) {
        this.dataApp = dataApp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
        // A new map is built per call, so the caller may change it freely. All keys are always
        // present, with null values for unset fields.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("code", this.code);
        metaCrowdModelMap.put("name", this.name);
        // objectType goes in as the boxed Integer, not a string; for example, an account object
        // yields objectType=1 as an Integer.
        metaCrowdModelMap.put("objectType", this.objectType);
        // Only the account id type code goes out; the four attribute codes, dataApp and status
        // stay out of the model map.
        metaCrowdModelMap.put("accountIdTypeCode", this.accountIdTypeCode);
        return metaCrowdModelMap;
    }

}

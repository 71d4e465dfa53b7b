/*
 * Maps one logical object to one physical table, each side held as id and code, with a partition
 * string, its own name and code, and tenant and audit fields. toMapForMetaCrowdModel exports its
 * code, its name and the object and table codes, leaving out the ids, the partition and the audit
 * data.
 */
package td.enterprise.dmp.meta.entity.logic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 逻辑对象与物理表的映射关系
 */
public class MetaObjectTableRelationship extends BaseEntity {
    private Integer id;
    /**
     * name and code belong to this mapping itself and are distinct from objectCode and tableCode.
     */
    private String name;
    private String code;
    /**
     * objectId/objectCode and tableId/tableCode are set through separate setters, and nothing here
     * keeps each pair consistent.
     */
    private Integer objectId;
    private String objectCode;
    private Integer tableId;
    private String tableCode;
    /**
     * Plain String with no parsing or validation here, and it is not part of the crowd model map.
     */
    private String partition;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    /**
     * Getters return the stored Date instance itself, so mutating it alters the mapping.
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

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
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
        // A fresh map is built per call, so the caller owns it. All four keys are always put, with
        // null for unset fields.
        Map<String, Object> metaCrowdModelMap = new HashMap<String, Object>();
        metaCrowdModelMap.put("code", this.code);
        metaCrowdModelMap.put("name", this.name);
        // The object and table go in by code only, for example objectCode=o1 and tableCode=t1,
        // never as objectId or tableId.
        metaCrowdModelMap.put("objectCode", this.objectCode);
        metaCrowdModelMap.put("tableCode", this.tableCode);
        return metaCrowdModelMap;
    }

}

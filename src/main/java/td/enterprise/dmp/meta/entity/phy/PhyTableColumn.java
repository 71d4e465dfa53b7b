/*
 * A plain holder for one column row of a physical table, tied to its table by both tableId and
 * tableCode. Lookups fill both, and add code to pick a single column, as the sync test's probe
 * does. After a metadata sync the type, description, tenantId and status come from the source, and
 * in the sync test a dropped column stays stored with status 0.
 */
package td.enterprise.dmp.meta.entity.phy;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 物理表字段
 */
public class PhyTableColumn extends BaseEntity {
    private Integer id;
    private String code;
    private String name;
    /**
     * Type name as read from the source; in the sync test the metastore's string comes back here
     * unchanged.
     */
    private String type;
    /**
     * Id and code of the owning PhyTable; lookups in the tests set both together, for example the
     * id of orders with tableCode orders.
     */
    private Integer tableId;
    private String tableCode;
    /**
     * Column comment from the source; the sync test stores about status for a column whose
     * metastore comment has that text.
     */
    private String description;
    /**
     * attr1 to attr5 are spare strings whose meaning this class does not fix.
     */
    private String attr1;
    private String attr2;
    private String attr3;
    private String attr4;
    private String attr5;
    /**
     * 1: 有效, 0: 元数据库中已不存在
     */
    private Integer status;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
    /**
     * Tenant of the job that wrote the row; the full-sync test expects t-full on a column that the
     * job added.
     */
    private String tenantId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getAttr3() {
        return attr3;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public String getAttr4() {
        return attr4;
    }

    public void setAttr4(String attr4) {
        this.attr4 = attr4;
    }

    public String getAttr5() {
        return attr5;
    }

    public void setAttr5(String attr5) {
        this.attr5 = attr5;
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

}

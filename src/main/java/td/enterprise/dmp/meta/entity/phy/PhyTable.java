/*
 * A plain holder for one physical table row of the meta database, plus, in phyTableColumns, the
 * column rows that belong to it. Every member is an unchecked getter or setter, so null means
 * unset. Query services take an instance as a condition, as the sync test does when it fills only
 * dataSourceId, or dataSourceId and code.
 */
package td.enterprise.dmp.meta.entity.phy;

import java.util.Date;
import java.util.List;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 物理表
 */
public class PhyTable extends BaseEntity {
    /**
     * Generated key; column rows point back to it through their tableId.
     */
    private Integer id;
    private String code;
    private String name;
    /**
     * Id of the owning data source; the sync test lists one source's tables by setting only this
     * field.
     */
    private Integer dataSourceId;
    /**
     * Code of the owning data source, which the sync test joins with code, as in sales.orders.
     */
    private String dataSourceCode;
    private String dataApp;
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
     * Tenant scope of the row; the sync tests give each test its own tenant so that their rows
     * stay apart.
     */
    private String tenantId;
    /**
     * 表的字段, 不是 TD_PHY_TABLE 的列
     */
    private List<PhyTableColumn> phyTableColumns;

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

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceCode() {
        return dataSourceCode;
    }

    public void setDataSourceCode(String dataSourceCode) {
        this.dataSourceCode = dataSourceCode;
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

    public List<PhyTableColumn> getPhyTableColumns() {
        return phyTableColumns;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through this table.
     */
    public void setPhyTableColumns(List<PhyTableColumn> phyTableColumns) {
        this.phyTableColumns = phyTableColumns;
    }

}

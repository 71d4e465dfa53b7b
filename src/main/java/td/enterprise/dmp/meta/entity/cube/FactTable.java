/*
 * Fact table row: a name, a version string, a domain id, audit fields and the list of Column
 * objects that belong to it. Column rows point back to it through factId, while this class holds
 * them directly in columns.
 */
package td.enterprise.dmp.meta.entity.cube;

import java.util.Date;
import java.util.List;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 事实表，同名事实表按 version 区分版本
 */
public class FactTable extends BaseEntity {
    private Integer id;
    private String name;
    /**
     * Kept as free text, with no format enforced here.
     */
    private String version;
    /**
     * Only the Integer id of the domain is held.
     */
    private Integer domainId;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
    /**
     * The table's columns; not a column of the table itself, filled by FactTableService.
     */
    private List<Column> columns;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getDomainId() {
        return domainId;
    }

    public void setDomainId(Integer domainId) {
        this.domainId = domainId;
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

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }
}

/*
 * Row in a fact table's column list, with an id, the owning fact table id, a name, a type string
 * and audit fields; FactTable keeps a list of these, and Dimension and Metric each point at one.
 */
package td.enterprise.dmp.meta.entity.cube;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 事实表的字段
 */
public class Column extends BaseEntity {
    /**
     * Integer rather than int, so null means the row has no id yet.
     */
    private Integer id;
    /**
     * Id of the fact table the column belongs to.
     */
    private Integer factId;
    private String name;
    /**
     * Free-form String here, while Dimension and Metric keep their type as an Integer.
     */
    private String type;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Getters hand back the stored Date object itself, so changing it changes this entity.
     */
    private Date createTime;
    private Date updateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getFactId() {
        return factId;
    }

    public void setFactId(Integer factId) {
        this.factId = factId;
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
}

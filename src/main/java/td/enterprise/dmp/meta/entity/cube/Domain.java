/*
 * Domain row: an id, a domain name string and audit fields, with no tenant id; Cube and FactTable
 * each keep a domainId Integer.
 */
package td.enterprise.dmp.meta.entity.cube;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * Cube 所属的域（bitmap 库），按 domain 名称查找
 */
public class Domain extends BaseEntity {
    /**
     * Boxed Integer, null before the row has an id.
     */
    private Integer id;
    /**
     * The field shares the class name; getDomain returns this String, not a Domain object.
     */
    private String domain;
    private String creator;
    private String createBy;
    private String updateBy;
    /**
     * Both timestamps are mutable Dates, stored and returned as they are.
     */
    private Date createTime;
    private Date updateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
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

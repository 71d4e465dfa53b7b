/*
 * Cube row: a name, the Integer ids of its domain and fact table, an engine name, tenant and audit
 * fields, plus the Metric and the Dimension list attached to it. The ids are plain Integers, so
 * reaching the Domain or FactTable needs a separate lookup by id, while metric and dimensions hold
 * the objects themselves.
 */
package td.enterprise.dmp.meta.entity.cube;

import java.util.Date;
import java.util.List;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * Cube：建在事实表上的一组维度和一个指标
 */
public class Cube extends BaseEntity {
    private Integer id;
    private String name;
    /**
     * Only the id is kept; no Domain object is referenced from here.
     */
    private Integer domainId;
    private Integer factTableId;
    private String engine;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
    /**
     * Cube, Dimension and Metric carry a tenant id; Domain, FactTable and Column do not.
     */
    private String tenantId;
    /**
     * The metric and the dimensions are loaded by CubeService; they are not columns of the cube table.
     */
    private Metric metric;
    /**
     * Null until set; setDimensions stores the list reference it is given, so later changes to
     * that list show through here.
     */
    private List<Dimension> dimensions;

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

    public Integer getDomainId() {
        return domainId;
    }

    public void setDomainId(Integer domainId) {
        this.domainId = domainId;
    }

    public Integer getFactTableId() {
        return factTableId;
    }

    public void setFactTableId(Integer factTableId) {
        this.factTableId = factTableId;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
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
     * Null unless set, since the field has no initializer.
     */
    public Metric getMetric() {
        return metric;
    }

    public void setMetric(Metric metric) {
        this.metric = metric;
    }

    public List<Dimension> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<Dimension> dimensions) {
        this.dimensions = dimensions;
    }
}

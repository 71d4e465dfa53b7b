/*
 * Dimension row of a cube: it names its cube and its column by Integer id, carries a name, display
 * name, default value and Integer type, and holds the resolved Column object next to columnId.
 * Both columnId and column exist, so code that sets one does not update the other; they agree only
 * if whoever loads the row sets both.
 */
package td.enterprise.dmp.meta.entity.cube;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * Cube 的维度
 */
public class Dimension extends BaseEntity {
    private Integer id;
    private Integer cubeId;
    private Integer columnId;
    private String name;
    /**
     * A separate display name next to name; both are free Strings with no checks here.
     */
    private String displayName;
    /**
     * Kept as a String whatever the column type is.
     */
    private String defaultValue;
    /**
     * Integer, unlike Column.type, which is a String.
     */
    private Integer type;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
    /**
     * Tenant id on the dimension itself, alongside the cube's own tenantId; nothing here keeps the
     * two equal.
     */
    private String tenantId;
    /**
     * The column named by columnId, filled by CubeService; not a column of the dimension table.
     */
    private Column column;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCubeId() {
        return cubeId;
    }

    public void setCubeId(Integer cubeId) {
        this.cubeId = cubeId;
    }

    public Integer getColumnId() {
        return columnId;
    }

    public void setColumnId(Integer columnId) {
        this.columnId = columnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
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

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Null unless setColumn was called; the getter returns the same Column instance, not a copy.
     */
    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }
}

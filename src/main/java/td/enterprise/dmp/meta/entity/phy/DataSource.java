/*
 * Describes a data source with a code, name, integer type and data app string, plus four generic
 * attribute slots and tenant and audit fields. It is a plain holder: each setter stores its
 * argument as given and each getter returns it, with no validation, parsing or connection logic in
 * this class.
 */
package td.enterprise.dmp.meta.entity.phy;

import java.util.Date;

import td.enterprise.dmp.base.entity.BaseEntity;

/**
 * 数据源
 */
public class DataSource extends BaseEntity {
    private Integer id;
    private String code;
    private String name;
    /**
     * Boxed Integer, so it is null until set, and this class does not restrict its values.
     */
    private Integer type;
    private String dataApp;
    /**
     * attr1: JDBC URL, attr2: JDBC 驱动类, attr3: 数据库用户名, attr4: 数据库用户密码
     */
    private String attr1;
    /**
     * attr1 through attr4 are untyped Strings; nothing here checks their format or that all four
     * are set.
     */
    private String attr2;
    private String attr3;
    /**
     * getAttr4 returns the value exactly as stored, and this class applies no masking or encoding
     * to it.
     */
    private String attr4;
    private String creator;
    private String createBy;
    private String updateBy;
    private Date createTime;
    /**
     * Getters return the stored Date instance, so changing it changes this entity.
     */
    private Date updateTime;
    /**
     * tenantId is a String here, as in the other entities, and is never checked against anything
     * in this class.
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDataApp() {
        return dataApp;
    }

    public void setDataApp(String dataApp) {
        this.dataApp = dataApp;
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

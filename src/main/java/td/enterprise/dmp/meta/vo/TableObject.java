/*
 * Carries nothing but the logical object code, through a plain getter and setter.
 */
package td.enterprise.dmp.meta.vo;

/**
 * 元数据模型中对应一张物理表的对象
 */
public class TableObject {
    /**
     * 逻辑对象编码
     */
    private String objectCode;

    public String getObjectCode() {
        return objectCode;
    }

    public void setObjectCode(String objectCode) {
        this.objectCode = objectCode;
    }
}

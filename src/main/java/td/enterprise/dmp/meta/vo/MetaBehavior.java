/*
 * Behavior metadata that extends the shared table object with a list of referenced business
 * objects. The setter stores the list reference itself, and the getter returns that same
 * reference.
 */
package td.enterprise.dmp.meta.vo;

import java.util.List;

/**
 * 元数据行为数据对象
 */
public class MetaBehavior extends TableObject{
    /**
     * 行为引用动态属性
     */
    private List<MetaBusinessObjects> metaBusinessObjects;

    public List<MetaBusinessObjects> getMetaBusinessObjects() {
        return metaBusinessObjects;
    }

    public void setMetaBusinessObjects(List<MetaBusinessObjects> metaBusinessObjects) {
        this.metaBusinessObjects = metaBusinessObjects;
    }
}

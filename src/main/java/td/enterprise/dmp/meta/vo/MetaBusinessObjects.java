/*
 * Dynamic-attribute metadata that extends the table object with its contained static attribute
 * collections. The getter returns the exact list passed to the setter, or null before any call.
 */
package td.enterprise.dmp.meta.vo;

import java.util.List;

/**
 * 动态属性对象
 */
public class MetaBusinessObjects extends TableObject{
    /**
     * 属性包含的属性集合
     */
    private List<MetaStaticAttributeCollection> metaSacs;

    public List<MetaStaticAttributeCollection> getMetaSacs() {
        return metaSacs;
    }

    public void setMetaSacs(List<MetaStaticAttributeCollection> metaSacs) {
        this.metaSacs = metaSacs;
    }
}

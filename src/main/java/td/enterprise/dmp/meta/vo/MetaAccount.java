/*
 * Holds an account's metadata references to attribute collections, behaviors and other accounts,
 * each stored as a plain list through its setter. Two lookups find a referenced behavior or
 * attribute collection by its object code.
 */
package td.enterprise.dmp.meta.vo;

import java.util.List;

/**
 * 元数据帐户对象
 */
public class MetaAccount extends TableObject{
    /**
     * 帐户引用的属性集合
     */
    private List<MetaStaticAttributeCollection> metaSacs;
    /**
     * 帐户引用的行为数据
     */
    private List<MetaBehavior> metaBehaviors;

    /**
     * 帐户引用的帐户对象
     */
    private List<MetaAccount> metaAccounts;

    public List<MetaAccount> getMetaAccounts() {
        return metaAccounts;
    }

    public void setMetaAccounts(List<MetaAccount> metaAccounts) {
        this.metaAccounts = metaAccounts;
    }

    public List<MetaBehavior> getMetaBehaviors() {
        return metaBehaviors;
    }

    public void setMetaBehaviors(List<MetaBehavior> metaBehaviors) {
        this.metaBehaviors = metaBehaviors;
    }

    public List<MetaStaticAttributeCollection> getMetaSacs() {
        return metaSacs;
    }

    public void setMetaSacs(List<MetaStaticAttributeCollection> metaSacs) {
        this.metaSacs = metaSacs;
    }

    /**
     * Scans metaBehaviors in list order and returns the first item whose object code equals the
     * argument, or null when none matches. setMetaBehaviors must have been given a non-null list
     * first, because the loop iterates the field directly.
     */
    public MetaBehavior findMetaBehaviorByCode(String behaviorObjectCode) {
        for(MetaBehavior item : metaBehaviors){
            if(item.getObjectCode().equals(behaviorObjectCode)){
                return item;
            }
        }
        return null;
    }

    /**
     * Runs the same first-match scan over metaSacs. If two collections share a code, the one
     * earlier in the list is returned.
     */
    public MetaStaticAttributeCollection findMetaSACByCode(String sacObjectCode){
        for(MetaStaticAttributeCollection item : metaSacs){
            if(item.getObjectCode().equals(sacObjectCode)){
                return item;
            }
        }
        return null;
    }
}

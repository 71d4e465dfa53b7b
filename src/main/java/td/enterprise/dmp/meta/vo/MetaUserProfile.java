/*
 * Entity metadata that extends the table object with three reference lists: behaviors, accounts
 * and static attribute collections. Each list is stored and returned by reference through its
 * setter and getter, and this class has no find-by-code lookup like the account's.
 */
package td.enterprise.dmp.meta.vo;

import java.util.List;

/**
 * 元数据实体对象
 *
 */
public class MetaUserProfile extends TableObject{
    /**
     * 实体引用的行为数据对象
     */
    private List<MetaBehavior> metaBehaviors;
    /**
     * 实体引用的帐户对象
     */
    private List<MetaAccount> metaAccounts;
    /**
     * 实体引用的属性对象
     */
    private List<MetaStaticAttributeCollection> metaSacs;

    public List<MetaAccount> getMetaAccounts() {
        return metaAccounts;
    }

    public void setMetaAccounts(List<MetaAccount> metaAccounts) {
        this.metaAccounts = metaAccounts;
    }

    /**
     * Each list field has no initializer, so it stays null until its setter runs.
     */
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


}

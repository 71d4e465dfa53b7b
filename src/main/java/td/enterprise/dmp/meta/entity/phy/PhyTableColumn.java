package td.enterprise.dmp.meta.entity.phy;

import td.enterprise.dmp.base.entity.BaseEntity;

public class PhyTableColumn extends BaseEntity {
}

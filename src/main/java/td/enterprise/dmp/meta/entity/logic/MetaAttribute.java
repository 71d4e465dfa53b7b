package td.enterprise.dmp.meta.entity.logic;

import td.enterprise.dmp.base.entity.BaseEntity;

public class MetaAttribute extends BaseEntity {
}

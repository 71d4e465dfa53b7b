package td.enterprise.dmp.meta.entity.cube;

import td.enterprise.dmp.base.entity.BaseEntity;

public class Cube extends BaseEntity {
}

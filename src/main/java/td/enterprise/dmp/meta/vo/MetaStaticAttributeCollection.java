package td.enterprise.dmp.meta.vo;

/**
 * 元数据静态属性集合对象
 */
public class MetaStaticAttributeCollection extends TableObject{
}

/*
 * String constants for metadata: the object types of the crowd selection model and the keys of the
 * UI model map.
 */
package td.enterprise.dmp.common.meta;

/**
 * 元数据常量
 */
public class MetadataConstants {

	/**
	 * 人群圈选模型中的对象类型
	 */
	public static class MetaCrowdModelConstants {
		/**
		 * The same text appears as objectType in a tag definition's indice, as in the example
		 * definition.
		 */
		public static final String META_ACCOUNT = "MetaAccount";
		public static final String META_STATIC_ATTRIBUTE_COLLECTION = "MetaStaticAttributeCollection";
		public static final String META_BEHAVIOR = "MetaBehavior";
	}

	/**
	 * UI 模型的键
	 */
	public static class MetaUiConstants {
		public static final String CROWD_MODEL = "crowdModel";
		public static final String OPERATOR_MODEL = "operatorModel";
		public static final String META_ACCOUNT_ID_TYPE_MAP = "metaAccountIdTypeMap";
		public static final String META_ACCOUNT_MAP = "metaAccountMap";
		public static final String META_ATTRIBUTE_GROUP_MAP = "metaAttributeGroupMap";
	}
}

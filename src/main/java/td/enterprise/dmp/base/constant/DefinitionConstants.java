/*
 * Holds string constants for the tag DSL: the aggregation names and the SQL comparison operators
 * written into generated scripts.
 */
package td.enterprise.dmp.base.constant;

/**
 * Tag DSL 常量
 */
public class DefinitionConstants {

	/**
	 * 聚合方式
	 */
	public static class AggregationConstants {
		public static final String AGGREGATION_COUNT = "count";
		public static final String AGGREGATION_SUM = "sum";
		public static final String AGGREGATION_MIN = "min";
		public static final String AGGREGATION_MAX = "max";
		public static final String AGGREGATION_AVG = "avg";
	}

	/**
	 * 脚本中使用的 SQL 运算符
	 */
	public static class ScriptOperatorConstants {
		/**
		 * Values are literal SQL text, so "<>" is the not-equal form and the LIKE pair is
		 * lowercase with a single space in "not like".
		 */
		public static final String OPERATOR_EQ = "=";
		public static final String OPERATOR_NE = "<>";
		public static final String OPERATOR_GT = ">";
		public static final String OPERATOR_GTE = ">=";
		public static final String OPERATOR_LT = "<";
		public static final String OPERATOR_LTE = "<=";
		public static final String OPERATOR_LIKE = "like";
		public static final String OPERATOR_NOT_LIKE = "not like";
	}
}

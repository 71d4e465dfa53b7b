/*
 * A nested query level with a required aggregation map and an optional inner Query. validate
 * requires a non-null aggs with at most one entry and validates that Aggregation. It then
 * validates the inner Query, which may carry its own SubQuery, so checking recurses until a level
 * has no query. toMap emits "aggs" with each Aggregation converted by its toMap, plus "query" when
 * one is set.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * 子查询（查询条件的第二层）
 * 一个SubQuery只能有一个聚合条件。
 * 其中aggs为必须项
 */
public class SubQuery {
    // 子查询
    private Query query;

    // 聚合
    private Map<String, Aggregation> aggs;

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Map<String, Aggregation> getAggs() {
        return aggs;
    }

    public void setAggs(Map<String, Aggregation> aggs) {
        this.aggs = aggs;
    }

    public boolean validate() throws BusinessException {
        // 聚合不能为空
        if (this.aggs == null) {
            throw new BusinessException("SubQuery的aggs聚合条件不能为空。");
        }

        // 一个SubQuery中只能包含一个聚合条件
        if (this.aggs.values().size() > 1) {
            throw new BusinessException("SubQuery只能有一个聚合条件。");
        } else {
            for (Aggregation aggregation : this.aggs.values()) {
                aggregation.validate();
            }
        }

        // 验证子查询（子查询可为空）
        if (this.query != null) {
            // Runs after the aggregation check, so an aggregation error is reported before any
            // error in the inner query.
            this.query.validate();
        }

        return true;
    }

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();

        if (this.aggs != null) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<String, Aggregation> entry : this.aggs.entrySet()) {
                m.put(entry.getKey(), entry.getValue().toMap());
            }
            map.put("aggs", m);
        }

        if (this.query != null) {
            map.put("query", this.query.toMap());
        }

        return map;
    }
}

/*
 * Holds one filter condition as either a term map or a range map, each mapping a field name to an
 * OperatorValue. validate throws unless exactly one of the two maps is set and it holds exactly
 * one entry, then returns what that entry's OperatorValue.validate returns. toMap puts the set map
 * under the key "term" or "range", converting each value with OperatorValue.toMap.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * 过滤标识器（过滤条件的第一层）
 * 一个Qualifier包含且最多可能包含一种查询方式，如果包含一种以上则抛出业务异常
 * 查询方式为：term与range
 * 如果只包含1个对象，则判断其是否合法
 */
public class Qualifier {
    private Map<String, OperatorValue> term;

    private Map<String, OperatorValue> range;

    public Map<String, OperatorValue> getTerm() {
        return term;
    }

    public void setTerm(Map<String, OperatorValue> term) {
        this.term = term;
    }

    public Map<String, OperatorValue> getRange() {
        return range;
    }

    public void setRange(Map<String, OperatorValue> range) {
        this.range = range;
    }

    public boolean validate() throws BusinessException {
        if (this.term == null && this.range == null) {
            throw new BusinessException("Qualifier应至少有一个term或range限定条件。");
        } else if (this.term != null && this.range != null) {
            throw new BusinessException("Qualifier不应同时有term和range限定条件。");
        } else if (this.term != null) {
            // Exactly one key is required, so an empty map fails here just as a two-key map such
            // as {age, city} does.
            if (this.term.keySet().toArray().length != 1) {
                throw new BusinessException("Qualifier的term限定符有且只有一个属性。");
            } else {
                // The key plays no part in validation, so only the single value is read, through
                // toArray()[0].
                OperatorValue operatorValue = (OperatorValue) this.term.values().toArray()[0];
                return operatorValue.validate();
            }
        } else if (this.range != null) {
            if (this.range.keySet().toArray().length != 1) {
                throw new BusinessException("Qualifier的range限定符有且只有一个属性。");
            } else {
                OperatorValue operatorValue = (OperatorValue) this.range.values().toArray()[0];
                return operatorValue.validate();
            }
        }

        return true;
    }

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();

        if (this.term != null) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<String, OperatorValue> entry : this.term.entrySet()) {
                m.put(entry.getKey(), entry.getValue().toMap());
            }
            map.put("term", m);

            // Returning early means that if both maps were set only term would appear, because
            // toMap does not require validate to run first.
            return map;
        }

        if (this.range != null) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<String, OperatorValue> entry : this.range.entrySet()) {
                m.put(entry.getKey(), entry.getValue().toMap());
            }
            map.put("range", m);

            return map;
        }

        // With neither map set, the result is an empty map.
        return map;
    }
}

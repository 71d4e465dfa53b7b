/*
 * A query level that pairs a required BoolFilter with an optional SubQuery. validate throws when
 * bool is missing, then validates bool and, if present, sub. SubQuery can hold another Query, so
 * validation recurses through nested levels. toMap emits the "bool" and "sub" keys only for the
 * parts that are set.
 */
package td.enterprise.dmp.lang;

import java.util.HashMap;
import java.util.Map;

import td.enterprise.dmp.common.exception.BusinessException;

/**
 * 查询（查询条件的第一层）
 * 一个Query对象中，其bool项不能为空
 */
public class Query {
    private BoolFilter bool;

    private SubQuery sub;

    public BoolFilter getBool() {
        return bool;
    }

    public void setBool(BoolFilter bool) {
        this.bool = bool;
    }

    public SubQuery getSub() {
        return sub;
    }

    public void setSub(SubQuery sub) {
        this.sub = sub;
    }

    public boolean validate() throws BusinessException {
        // bool过滤器不能为空
        if (this.bool == null) {
            throw new BusinessException("Query的bool过滤器不能为空。");
        }

        // 验证bool过滤器
        this.bool.validate();

        // 验证子查询
        if (this.sub != null) {
            this.sub.validate();
        }

        return true;
    }

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();

        // toMap does not depend on validate, so a missing bool simply leaves out the key.
        if (this.bool != null) {
            map.put("bool", this.bool.toMap());
        }

        if (this.sub != null) {
            map.put("sub", this.sub.toMap());
        }

        return map;
    }
}

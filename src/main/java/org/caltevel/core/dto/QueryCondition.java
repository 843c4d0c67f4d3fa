/*
 * Data-binding target that holds a list query's type, field-plus-operator condition, search text
 * and the where clause built from them. Every string starts as "", so fields missing from the
 * request stay empty rather than null.
 */
package org.caltevel.core.dto;

/**
 * 查询条件
 * 字符串字段初始为"",请求中缺少的字段也能构建条件
 */
public class QueryCondition {

    /**
     * 查询类型: QUERY(初次查询), AGAIN(在结果中查询), EXACT(精确查找)
     */
    private String type = "";

    /**
     * 查询字段及运算符, 如 "title like"
     */
    private String condition = "";

    /**
     * 查询内容
     */
    private String content = "";

    /**
     * 生成的where语句
     */
    private String whereStr = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWhereStr() {
        return whereStr;
    }

    public void setWhereStr(String whereStr) {
        this.whereStr = whereStr;
    }
}

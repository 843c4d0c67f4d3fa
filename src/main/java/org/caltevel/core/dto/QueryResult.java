/*
 * Immutable page of query results. It pairs the rows of one page with the count of all matching
 * rows, so the total is not capped by the page size.
 */
package org.caltevel.core.dto;

import java.util.List;

/**
 * 分页查询结果: 当前页记录及总记录数
 */
public class QueryResult<T> {

    private final List<T> resultList;

    private final long totalRecord;

    public QueryResult(List<T> resultList, long totalRecord) {
        this.resultList = resultList;
        this.totalRecord = totalRecord;
    }

    public List<T> getResultList() {
        return resultList;
    }

    public long getTotalRecord() {
        return totalRecord;
    }
}

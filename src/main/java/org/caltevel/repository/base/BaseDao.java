/*
 * Declares the generic persistence contract for entity type T. It covers primary-key lookup, full
 * listing, insert, update and delete, plus HQL and native SQL queries. Queries take either
 * positional varargs or named Map parameters. Each query family comes as a plain list, a paged
 * list taking firstResult and maxResults, a count, and a QueryResult form. HQL queries return T,
 * while SQL queries return Object[] rows or Map<String,Object> rows.
 */
package org.caltevel.repository.base;

import java.util.List;
import java.util.Map;

import org.caltevel.core.dto.QueryResult;

public interface BaseDao<T> {

    public T findByPk(Object pk);
    /**
     * Overloads taking Class<T> name the entity type explicitly at the call instead of leaving it
     * to the implementation.
     */
    public T findByPk(Class<T> clazz,Object pk);
    public List<T> findAll();
    public List<T> findAll(Class<T> clazz);
    public void insert(T t);
    public void update(T t);
    public void delete(Object pk);
    public void delete(Class<T> clazz,Object pk);


	public List<T> findByHQL(String hql, Object... params);
	public List<T> findByHQL(int firstResult, int maxResults, String hql, Object... params);
	/**
	 * Native SQL rows come back as raw Object[] values with no mapping to T.
	 */
	public List<Object[]> findBySQL(String sql, Object... params);

	/**
	 * sql分页
	 * @param firstResult 开始条数
	 * @param maxResults 每页大小
	 * @param sql  语句
	 * @param params  参数
	 * @return
	 */
	public List<Object[]> findBySQL(int firstResult, int maxResults, String sql, Object... params);
	public long getCountByHQL(String hql, Object... params);
	public long getCountBySQL(String sql, Object... params);
	/**
	 * This is the positional-varargs counterpart of the Map-parameter getQueryResultByHQL declared
	 * below; both take the same firstResult and maxResults pair.
	 */
	public QueryResult<T> getQueryResultByHQL(int firstResult,int maxResults, String hql, Object... params);
	public QueryResult<Object[]> getQueryResultBySQL(int firstResult,int maxResults, String sql, Object... params);
	public int exec(String statement);

	/**
	 * 获取返回结果数量
	 * @param hql  语句
	 * @param params  参数
	 * @return
	 */
	public long getCountByHQL(String hql, Map<String, Object> params);

	/**
	 * 查询HQL
	 * @param hql 语句
	 * @param params 参数
	 * @return
	 */
	public List<T> findByHQL(String hql, Map<String, Object> params);

	public List<T> findByHQL(int firstResult, int maxResults, String hql, Map<String, Object> params);

	/**
	 * 查询hql
	 * @param firstResult 开始条数
	 * @param maxResults  每页大小
	 * @param hql hql语句
	 * @param params 参数
	 * @return
	 */
	public QueryResult<T> getQueryResultByHQL(int firstResult, int maxResults, String hql, Map<String, Object> params);

	/**
	 * 查询总数量( sql查询)
	 * @param sql 字符串
	 * @param params 参数
	 * @return
	 */
	public long getCountBySQL(String sql, Map<String, Object> params);

	/**
	 * sql查询
	 * @param sql 字符串
	 * @param params  参数
	 * @return
	 */
	public List<Map<String,Object>> findBySQLToMap(String sql, Map<String, Object> params);

	/**
	 * This is the paged form of findBySQLToMap; getQueryResultBySQLToMap below returns the same
	 * query as a QueryResult.
	 */
	public List<Map<String,Object>> findBySQLToMap(int firstResult, int maxResults, String sql, Map<String, Object> params);

	/**
	 * 分页查询返回结果
	 * @param firstResult 开始条数
	 * @param maxResults 每页大小
	 * @param sql 语句
	 * @param params  参数
	 * @return
	 */
	public QueryResult<Map<String,Object>> getQueryResultBySQLToMap(int firstResult, int maxResults, String sql, Map<String, Object> params);
}

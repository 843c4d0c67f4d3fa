/*
 * Generic Hibernate DAO. Every operation goes through one HibernateTemplate. Queries pass through
 * prepare, which binds positional or named parameters and applies optional paging. count rewrites
 * a query into a count query. Each getQueryResult method runs two queries with the same
 * parameters: one for the page rows and one for the total.
 */
package org.caltevel.repository.base.impl;

import java.io.Serializable;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.stereotype.Repository;
import org.caltevel.core.dto.QueryResult;
import org.caltevel.repository.base.BaseDao;

/**
 * 基础DAO(Hibernate)
 * 不带Class的方法使用子类泛型参数指定的实体类;
 * 没有事务时读操作在新打开的Session中执行
 */
@Repository("BaseDao")
@SuppressWarnings("unchecked")
public class BaseDaoImpl<T> implements BaseDao<T> {

    /**
     * Resolved from the subclass's type argument, as in new BaseDaoImpl<Article>() { }. If that
     * cannot be resolved, for example when the class is used directly, the result is null, and the
     * methods without a Class parameter need a subclass.
     */
    private final Class<T> entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BaseDaoImpl.class);

    private HibernateTemplate hibernateTemplate;

    /**
     * Autowired for the Spring bean. An instance created by hand, as in the test, must call this
     * before any other method.
     */
    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        hibernateTemplate = new HibernateTemplate(sessionFactory);
    }

    private <R> R run(HibernateCallback<R> action) {
        return hibernateTemplate.execute(action);
    }

    /**
     * 绑定参数(Object[]按?1,?2...; Map按名称)并分页(maxResults>0时)
     */
    private static <Q extends Query<?>> Q prepare(Q query, int firstResult, int maxResults, Object params) {
        // A Map binds by parameter name, such as :t. An Object[] binds to ?1, ?2 and so on, in
        // array order. Any other non-null type would fail the cast.
        if (params instanceof Map) {
            for (Map.Entry<String, Object> param : ((Map<String, Object>) params).entrySet())
                query.setParameter(param.getKey(), param.getValue());
        } else if (params != null) {
            Object[] values = (Object[]) params;
            for (int i = 0; i < values.length; i++)
                query.setParameter(i + 1, values[i]);
        }
        // A maxResults of 0 or less turns paging off and ignores firstResult. count passes 0, 0
        // for this reason. firstResult 20 with maxResults 10 returns rows 21 to 30.
        if (maxResults > 0) {
            query.setFirstResult(firstResult);
            query.setMaxResults(maxResults);
        }
        return query;
    }

    private <R> List<R> hqlList(int firstResult, int maxResults, String hql, Object params) {
        return run(session -> prepare(session.createQuery(hql), firstResult, maxResults, params).list());
    }

    /**
     * The suppression covers setResultTransformer, which Hibernate marks deprecated.
     */
    @SuppressWarnings("deprecation")
    private <R> List<R> sqlList(int firstResult, int maxResults, String sql, Object params, boolean toMap) {
        return run(session -> {
            Query<?> query = prepare(session.createNativeQuery(sql), firstResult, maxResults, params);
            // With toMap each row becomes a Map keyed by column alias. Without it, a multi-column
            // row comes back as an Object[].
            if (toMap)
                query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
            return (List<R>) query.list();
        });
    }

    /**
     * 统计数量: HQL去掉select与order by后改为select count(*); SQL作为子查询
     */
    private long count(String text, boolean sql, Object params) {
        // HQL trace: "select a.title from Article a where a.title = :t order by a.id" first has
        // its select clause up to the first " from " replaced, giving "select count(*) from
        // Article a ...". The second replaceFirst then drops everything from the first " order by
        // ". SQL is wrapped whole as subquery t, so its ORDER BY stays inside.
        return run(session -> {
            Query<?> query = sql
                    ? session.createNativeQuery("select count(*) from (" + text + ") t")
                    : session.createQuery(text.replaceFirst("(?is)^\\s*(select\\s.*?\\s)?from\\s", "select count(*) from ")
                            .replaceFirst("(?is)\\sorder\\s+by\\s.*$", ""));
            // The count is read as a Number because the database may return different integer
            // types. The same parameters bind again, without paging.
            return ((Number) prepare(query, 0, 0, params).uniqueResult()).longValue();
        });
    }

    public T findByPk(Object pk) {
        return findByPk(entityClass, pk);
    }

    public T findByPk(Class<T> clazz, Object pk) {
        // HibernateTemplate.get returns null when no row has this key. The key must be
        // Serializable.
        return hibernateTemplate.get(clazz, (Serializable) pk);
    }

    public List<T> findAll() {
        return findAll(entityClass);
    }

    public List<T> findAll(Class<T> clazz) {
        return hibernateTemplate.loadAll(clazz);
    }

    public void insert(T t) {
        hibernateTemplate.save(t);
    }

    public void update(T t) {
        hibernateTemplate.update(t);
    }

    public void delete(Object pk) {
        delete(entityClass, pk);
    }

    public void delete(Class<T> clazz, Object pk) {
        // Loading the row first makes deletion of an absent key a silent no-op instead of an
        // error.
        T t = findByPk(clazz, pk);
        if (t != null)
            hibernateTemplate.delete(t);
    }

    public List<T> findByHQL(String hql, Object... params) {
        // A call with no parameters passes an empty array, so nothing is bound.
        return hqlList(0, 0, hql, params);
    }

    public List<T> findByHQL(int firstResult, int maxResults, String hql, Object... params) {
        return hqlList(firstResult, maxResults, hql, params);
    }

    public List<Object[]> findBySQL(String sql, Object... params) {
        return sqlList(0, 0, sql, params, false);
    }

    public List<Object[]> findBySQL(int firstResult, int maxResults, String sql, Object... params) {
        return sqlList(firstResult, maxResults, sql, params, false);
    }

    public long getCountByHQL(String hql, Object... params) {
        return count(hql, false, params);
    }

    public long getCountBySQL(String sql, Object... params) {
        return count(sql, true, params);
    }

    public QueryResult<T> getQueryResultByHQL(int firstResult, int maxResults, String hql, Object... params) {
        // The two queries are separate, so the total is all matching rows, while the list holds
        // only the requested page.
        return new QueryResult<>(findByHQL(firstResult, maxResults, hql, params), getCountByHQL(hql, params));
    }

    public QueryResult<Object[]> getQueryResultBySQL(int firstResult, int maxResults, String sql, Object... params) {
        return new QueryResult<>(findBySQL(firstResult, maxResults, sql, params), getCountBySQL(sql, params));
    }

    /**
     * 执行SQL语句(在当前事务中, 没有事务时自动提交)
     *
     * @return 影响行数
     */
    public int exec(String statement) {
        // Runs raw SQL on the session's own JDBC connection. The statement has no parameters, so
        // values must already be in the text. The result is the update count.
        return run(session -> session.doReturningWork(connection -> {
            // try-with-resources closes the Statement even if executeUpdate throws.
            try (Statement st = connection.createStatement()) {
                return st.executeUpdate(statement);
            }
        }));
    }

    public long getCountByHQL(String hql, Map<String, Object> params) {
        return count(hql, false, params);
    }

    public List<T> findByHQL(String hql, Map<String, Object> params) {
        return hqlList(0, 0, hql, params);
    }

    public List<T> findByHQL(int firstResult, int maxResults, String hql, Map<String, Object> params) {
        return hqlList(firstResult, maxResults, hql, params);
    }

    public QueryResult<T> getQueryResultByHQL(int firstResult, int maxResults, String hql, Map<String, Object> params) {
        return new QueryResult<>(findByHQL(firstResult, maxResults, hql, params), getCountByHQL(hql, params));
    }

    public long getCountBySQL(String sql, Map<String, Object> params) {
        return count(sql, true, params);
    }

    /**
     * Column aliases become the map keys, so a caller reads columns by name instead of by
     * position.
     */
    public List<Map<String, Object>> findBySQLToMap(String sql, Map<String, Object> params) {
        return sqlList(0, 0, sql, params, true);
    }

    public List<Map<String, Object>> findBySQLToMap(int firstResult, int maxResults, String sql, Map<String, Object> params) {
        return sqlList(firstResult, maxResults, sql, params, true);
    }

    public QueryResult<Map<String, Object>> getQueryResultBySQLToMap(int firstResult, int maxResults, String sql, Map<String, Object> params) {
        return new QueryResult<>(findBySQLToMap(firstResult, maxResults, sql, params), getCountBySQL(sql, params));
    }
}

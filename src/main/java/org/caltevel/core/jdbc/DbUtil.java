/*
 * Thin wrapper over Spring's JdbcTemplate. The template is a static field set through an instance
 * setter, so a configured instance must receive its DataSource before any static call. Each new
 * setter call replaces the shared template.
 */
package org.caltevel.core.jdbc;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JDBC工具, 数据源由Spring配置注入
 */
public class DbUtil {

    private static JdbcTemplate jdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * 执行更新语句
     *
     * @return 影响行数
     */
    public static int execute(String sql, Object[] params) {
        // The values in params bind to the ? placeholders in order.
        return jdbcTemplate.update(sql, params);
    }

    /**
     * 查询, 按列名映射到实体属性
     */
    public static <T> List<T> find(String sql, Object[] params, Class<T> clazz) {
        // BeanPropertyRowMapper builds one clazz instance per row. It fills the properties whose
        // names match the result columns.
        return jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(clazz), params);
    }
}

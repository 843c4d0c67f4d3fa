/*
 * Spring MVC controller for Article records: list runs a paged HQL query built from a
 * QueryCondition, save inserts or updates an article and then writes a log row, and delete removes
 * one by id. Both writes redirect back to the list. The paging values pageNo and pageSize and the
 * buildQueryCondition step are inherited from BaseController, and each request reads them through
 * get().
 */
package org.caltevel.controller;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.caltevel.core.dto.QueryCondition;
import org.caltevel.core.jdbc.log.LogManager;
import org.caltevel.core.jdbc.sequence.KeyInfo;
import org.caltevel.entities.Article;
import org.caltevel.repository.base.BaseDao;
import org.caltevel.service.base.BaseService;

/**
 * 示例: 文章的查询、保存、删除
 */
@Controller
@RequestMapping("/article")
public class ArticleController extends BaseController {

    /**
     * One key source for the ARTICLE table, held by this controller bean. The article id is
     * assigned by the application, so every insert takes its value from here.
     */
    private final KeyInfo keyInfo = new KeyInfo("ARTICLE");

    /**
     * Injected by bean name, so it binds to the bean registered as "BaseService".
     */
    @Resource(name = "BaseService")
    private BaseService<Article> baseService;

    /**
     * Used only for reads. getQueryResultByHQL returns both the page rows and the total count in
     * one call.
     */
    @Resource(name = "BaseDao")
    private BaseDao<Article> baseDao;

    /**
     * 分页列表, GET时使用init从cookie恢复的查询条件
     */
    @RequestMapping(value = "/list", method = {RequestMethod.GET, RequestMethod.POST})
    public String list(QueryCondition queryCondition, ModelMap map) {
        // Copies model entries whose keys match QueryCondition properties onto the bound object.
        // The true flag skips any keys that don't match. This must run before buildQueryCondition,
        // or the restored values would not reach the where clause.
        new BeanWrapperImpl(queryCondition).setPropertyValues(new MutablePropertyValues(map), true);
        buildQueryCondition(queryCondition);
        // The offset is (pageNo - 1) * pageSize, so page 3 with a page size of 10 starts at row
        // 20. The HQL is "from Article" with whereStr appended directly, so whereStr must be empty
        // or begin with a space.
        map.put("result", baseDao.getQueryResultByHQL((pageNo.get() - 1) * pageSize.get(), pageSize.get(),
                "from Article " + queryCondition.getWhereStr() + " order by id"));
        return "/article/list.html";
    }

    /**
     * 新增(无id时取KeyInfo主键)或更新, 并记录日志
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    public String save(Article article, HttpServletRequest request) {
        // A form with no id means a new row. Any posted id is treated as an update of that row.
        if (article.getId() == null) {
            article.setId(keyInfo.getKeyValue());
            baseService.insert(article);
        } else {
            baseService.update(article);
        }
        // Runs after both insert and update. The message is the article's toString, and a test
        // looks that exact value up in the LOGS table.
        LogManager.insert(null, request.getRemoteAddr(), request.getRequestURI(), getClass().getName(),
                "save", "INFO", article.toString());
        // The redirect makes the browser issue a GET for the list, so a page refresh does not post
        // the form again.
        return "redirect:/article/list";
    }

    /**
     * Only POST is mapped, so a plain link or GET request cannot delete a row.
     */
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    public String delete(@RequestParam("id") Long id) {
        baseService.delete(Article.class, id);
        return "redirect:/article/list";
    }
}

/*
 * Integration tests that boot the root and MVC Spring contexts on the webapp directory. They drive
 * ArticleController through MockMvc and check its effects through the injected BaseService,
 * BaseDao and SessionFactory. Stored rows are not cleared between tests, so each test prefixes its
 * titles with its own random tag and queries only that tag.
 */
package org.caltevel.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.caltevel.core.dto.QueryCondition;
import org.caltevel.core.dto.QueryResult;
import org.caltevel.core.util.DateUtil;
import org.caltevel.core.util.StringUtil;
import org.caltevel.entities.Article;
import org.caltevel.repository.base.BaseDao;
import org.caltevel.repository.base.impl.BaseDaoImpl;
import org.caltevel.service.base.BaseService;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.WebApplicationContext;

@ExtendWith(SpringExtension.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({@ContextConfiguration("classpath:applicationContext.xml"), @ContextConfiguration("classpath:spring-mvc.xml")})
class ArticleControllerTest {

    @Autowired
    WebApplicationContext context;

    @Autowired
    BaseService<Article> baseService;

    @Autowired
    BaseDao<Article> baseDao;

    @Autowired
    SessionFactory sessionFactory;

    MockMvc mvc;

    /** 每个测试独有的标题前缀 */
    String tag = StringUtil.getRandomUUID().substring(0, 12);

    @BeforeEach
    void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    private MvcResult perform(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn();
    }

    // Posts the form through the controller, then reads the stored row back by trimmed title.
    // get(0) fails if the save did not happen.
    private Article save(String title, String hits) throws Exception {
        perform(post("/article/save").param("title", title).param("hits", hits));
        return baseDao.findByHQL("from Article where title = ?1", title.trim()).get(0);
    }

    @SuppressWarnings("unchecked")
    private List<Article> query(String type, String condition, String content, String whereStr) throws Exception {
        // No pageNo is sent, so the controller's default page applies.
        MvcResult result = perform(post("/article/list").param("type", type).param("condition", condition)
                .param("content", content).param("whereStr", whereStr));
        QueryResult<Article> page = (QueryResult<Article>) result.getModelAndView().getModel().get("result");
        // Equal size and total means every match fits on one page. The assertion relies on each
        // query matching fewer rows than the page size.
        assertEquals(page.getResultList().size(), page.getTotalRecord());
        return page.getResultList();
    }

    @Test
    void postedQueryStateIsRestoredByTheNextGetOfTheSameUri() throws Exception {
        // _STATE=1 makes the POST return a "reqp" cookie holding its parameters. That cookie is
        // replayed on the GET below.
        Cookie state = perform(post("/article/list").param("_STATE", "1").param("pageNo", "2")
                .param("type", "QUERY").param("condition", "title like").param("content", tag)).getResponse().getCookie("reqp");

        Map<String, Object> model = perform(get("/article/list").cookie(state)).getModelAndView().getModel();
        assertEquals(2, model.get("pageNo"));
        assertEquals(tag, model.get("content"));
        // The restored type, condition and content rebuild the same where clause that the original
        // POST produced.
        assertEquals(" where title like '%" + tag + "%' ", ((QueryCondition) model.get("queryCondition")).getWhereStr());

        // A cookie issued by another URI must not restore state into /article/list. The GET below
        // falls back to page 1 and has no title.
        Cookie elsewhere = perform(post("/article/save").param("_STATE", "1").param("pageNo", "2").param("title", tag))
                .getResponse().getCookie("reqp");
        model = perform(get("/article/list").cookie(elsewhere)).getModelAndView().getModel();
        assertEquals(1, model.get("pageNo"));
        assertNull(model.get("title"));
    }

    @Test
    void eachRequestThreadKeepsItsOwnPageNo() throws Exception {
        ArticleController controller = context.getBean(ArticleController.class);
        // The main thread's request sets pageNo 2.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/article/list");
        request.setParameter("pageNo", "2");
        controller.init(request, new MockHttpServletResponse(), new ModelMap());
        // A second thread runs init with no pageNo. join waits until it finishes before the
        // assertion.
        Thread other = new Thread(() -> controller.init(new MockHttpServletRequest("GET", "/article/list"),
                new MockHttpServletResponse(), new ModelMap()));
        other.start();
        other.join();
        // Still 2 after the other thread's init, so pageNo is held per thread.
        assertEquals(2, controller.pageNo.get());
    }

    @Test
    void queryTypesBuildTheirConditions() throws Exception {
        save(tag + " alpha", "1");
        save(tag + " beta", "2");
        // The quote and the backslash check that such content survives in the generated where
        // clause.
        save(tag + " it's", "3");
        save(tag + " back\\slash", "4");

        assertEquals(4, query("QUERY", "title like", tag, "").size());
        String narrowed = " where title like '%" + tag + "%' ";
        // AGAIN adds to the passed-in whereStr, so "bet" narrows the four tagged rows to the beta
        // row.
        List<Article> again = query("AGAIN", "title like", "bet", narrowed);
        assertEquals(1, again.size());
        assertEquals(tag + " beta", again.get(0).getTitle());
        assertEquals(1, query("EXACT", "title like", tag + " alpha", "").size());
        // EXACT matches the whole title. The bare tag is only a prefix, so it matches nothing.
        assertEquals(0, query("EXACT", "title like", tag, "").size());
        assertEquals(tag + " it's", query("QUERY", "title like", tag + " it's", "").get(0).getTitle());
        assertEquals(1, query("EXACT", "title like", tag + " back\\slash", "").size());
    }

    @Test
    void savedFormIsTrimmedAndBadNumbersBecomeNull() throws Exception {
        // The padded title and non-numeric hits go through normal form binding.
        Article article = save("  " + tag + " padded  ", "abc");
        assertEquals(tag + " padded", article.getTitle());
        assertNull(article.getHits());
        // getCountBySQL wraps this SELECT as a subquery. Exactly one log row carries this
        // article's toString, written by the controller's save.
        assertEquals(1L, baseDao.getCountBySQL("SELECT * FROM LOGS WHERE MESSAGE = ?1", article.toString()));
    }

    @Test
    void crudThroughBaseServiceAndQueriesThroughBaseDao() throws Exception {
        Article article = new Article();
        // Article has no id generator, so the test supplies a unique value itself.
        article.setId(System.nanoTime());
        article.setTitle(tag);
        baseService.insert(article);
        article.setHits(7);
        baseService.update(article);
        assertEquals(7, baseService.findByPk(Article.class, article.getId()).getHits());
        assertTrue(baseService.findAll(Article.class).stream().anyMatch(a -> tag.equals(a.getTitle())));

        // The anonymous subclass fixes the type argument, so the methods without a Class parameter
        // resolve Article. It is not a Spring bean, which is why setSessionFactory is called by
        // hand.
        BaseDaoImpl<Article> typed = new BaseDaoImpl<Article>() { };
        typed.setSessionFactory(sessionFactory);
        assertEquals(tag, typed.findByPk(article.getId()).getTitle());
        assertTrue(typed.findAll().size() >= 1);

        String sql = "SELECT id, title FROM ARTICLE WHERE title LIKE ?1 ORDER BY title";
        save(tag + "-2", "2");
        // Both tagged rows match the ?1 prefix pattern.
        assertEquals(2, baseDao.getCountBySQL(sql, tag + "%"));
        // The tag sorts before tag + "-2", so offset 1 with size 1 returns the second row. Index 1
        // is the title column.
        assertEquals(tag + "-2", baseDao.findBySQL(1, 1, sql, tag + "%").get(0)[1]);
        // The count rewrite drops both the select clause and the order by. Map.of selects the
        // named-parameter overload.
        assertEquals(1, baseDao.getCountByHQL("select a.title from Article a where a.title = :t order by a.id", Map.of("t", tag)));
        QueryResult<Map<String, Object>> rows = baseDao.getQueryResultBySQLToMap(0, 1,
                "SELECT id, title FROM ARTICLE WHERE title LIKE :t ORDER BY title", Map.of("t", tag + "%"));
        // The page holds one row, but the total counts both matching rows.
        assertEquals(2, rows.getTotalRecord());
        assertEquals(tag, rows.getResultList().get(0).get("title"));
        // Two rows match the LIKE, so the update count is 2.
        assertEquals(2, baseDao.exec("UPDATE ARTICLE SET hits = 9 WHERE title LIKE '" + tag + "%'"));

        baseService.delete(Article.class, article.getId());
        assertNull(baseService.findByPk(Article.class, article.getId()));
    }

    @Test
    void controllerErrorRendersTheErrorPageAndIsLogged() throws Exception {
        // A condition with no operator is rejected. The test then checks the rendered error page
        // instead of an exception thrown from perform.
        String page = perform(post("/article/list").param("type", "QUERY").param("condition", "title")
                .param("content", tag)).getResponse().getContentAsString();
        assertTrue(page.contains("<h3>[POST]http://localhost/article/list</h3>"), page);
        assertTrue(page.contains("java.lang.IllegalArgumentException: 查询条件不合法"), page);
        // Error details also go to a dated file under the webapp's errorMsg directory.
        assertTrue(new File("src/main/webapp/errorMsg/" + DateUtil.getSystemDateOfY2D() + "/error.txt").exists());
    }

    @Test
    void listPageRendersInsideTheLayoutWithTodaysDate() throws Exception {
        Article article = save(tag + " <page>", "5");
        String page = perform(post("/article/list").param("type", "QUERY").param("condition", "title like")
                .param("content", tag)).getResponse().getContentAsString();
        assertTrue(page.contains("<title>Articles - caltevel</title>"), page);
        // The angle brackets arrive HTML-escaped in the table cell, next to the hit count.
        assertTrue(page.contains("<td>" + tag + " &lt;page&gt;</td><td>5</td>"), page);
        assertTrue(page.contains("<footer>" + DateUtil.getSystemDateOfY2D()), page);
        // toString renders the entity as JSON with its keys in alphabetical order. save logs this
        // same string.
        assertEquals("{\"hits\":5,\"id\":" + article.getId() + ",\"title\":\"" + tag + " <page>\"}", article.toString());
    }
}

/*
 * Base for MVC controllers that keeps list-page state across requests. Before each handler, init
 * resets the per-thread paging. On a POST carrying _STATE it saves the request's short,
 * single-valued parameters into one cookie as URL-encoded Base64 JSON. On a later GET to the same
 * URI it reads that cookie back into the model and page number, so the list reopens on its last
 * search. buildQueryCondition validates a field/operator pair, or a where string sent back by the
 * page, before it builds or extends the where string with escaped content. initBinder gives each
 * binder fresh editors from DataBinderSupport.
 */
package org.caltevel.controller;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.BeanUtils;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.caltevel.common.Consts;
import org.caltevel.core.dto.QueryCondition;
import org.caltevel.core.util.MathUtil;
import org.caltevel.core.web.CookieUtils;

/**
 * 基础控制
 */
public class BaseController {

    /**
     * 分页参数(控制器是单例, 每个请求线程各存一份)
     */
    protected final ThreadLocal<Integer> pageSize = ThreadLocal.withInitial(() -> Consts.PAGE_SIZE);
    protected final ThreadLocal<Integer> pageNo = ThreadLocal.withInitial(() -> 1);

    /**
     * 请求参数Cookie标识
     */
    private static final String reqCookieName = "reqp";

    /**
     * 查询字段及运算符, 如 "title like", "hits ="
     */
    private static final String conditionReg = "[A-Za-z_][\\w.]*\\s*(?i:like|=|<>|!=|<=|>=|<|>)";

    /**
     * 一个查询条件: 字段、运算符和转义过的字符串
     */
    private static final String clauseReg = conditionReg + " '([^'\\\\]|''|\\\\\\\\)*+'";

    /**
     * buildQueryCondition生成的where语句(AGAIN时由页面传回)
     */
    private static final Pattern wherePattern = Pattern.compile("(\\s*where (1=1|" + clauseReg + ")(\\s+and " + clauseReg + ")*)?\\s*");

    /**
     * 初始化
     *
     * @param request  请求
     * @param response 响应
     * @param map      MAP容器
     */
    @ModelAttribute
    protected void init(HttpServletRequest request, HttpServletResponse response, ModelMap map) {
        // Reset first because servlet threads are reused; without this a request could inherit the
        // page number an earlier request left on the same thread.
        pageSize.set(Consts.PAGE_SIZE);
        pageNo.set(1);

        // 获取当前请求路径
        String url = request.getRequestURI();
        // Only POST and GET are handled; any other method keeps the defaults just set.
        if (request.getMethod().equals("POST")) {
            // Only a non-empty pageNo is parsed, so an absent or blank one keeps the 1 set above.
            if (!StringUtils.isEmpty(request.getParameter("pageNo")))
                pageNo.set(MathUtil.parseInt(request.getParameter("pageNo"), 1));
        	
            if (request.getParameter("_STATE") != null)  // 如果请求包含_STATE则保存请求的参数到cookie
                saveRequestParameters(request, response);
        }
        
        else if (request.getMethod().equals("GET")) {// 如果是GET请求 则到cookie里读取请求参数退回上一次请求过的内容
            // The cookie is applied only when its stored url equals this URI, so a search saved on
            // one list page never fills another page's form.
            JSONObject jsonMap;
            try {
                jsonMap = getRequestParameters(request);
                if (jsonMap != null && jsonMap.containsKey("url") && jsonMap.getString("url").equals(url)) {
                	 // getJsonValue yields "" rather than null when pageNo was not stored.
                	 pageNo.set(MathUtil.parseInt(getJsonValue(jsonMap, "pageNo"),1));
                    // 填充restore数据
                    loadParameterData(request, map, jsonMap);
                }
            } catch (UnsupportedEncodingException | RuntimeException e) { // cookie损坏时不恢复
                // A tampered or truncated cookie (bad URL encoding, Base64 or JSON) is printed and
                // ignored, and the page renders with defaults.
                e.printStackTrace();
            }
        }
        // 把请求路径传入页面
        map.put("uri", request.getRequestURI());
        // Written after restoration, so the page sees the page number recovered from the cookie.
        map.put("pageNo",pageNo.get());
        map.put("pageSize", pageSize.get());
    }

    /**
     * 获取Json值
     *
     * @param jsonMap object
     * @param key     key
     */
    protected String getJsonValue(JSONObject jsonMap, String key) {
        // Returns "" instead of null for a missing key, so callers can parse the result without a
        // null check.
        if (jsonMap != null && jsonMap.containsKey(key))
            return jsonMap.get(key).toString();
        else
            return "";
    }


    /**
     * 保存请求参数到cookie
     *
     * @param request  请求
     * @param response 响应
     */
    protected void saveRequestParameters(HttpServletRequest request, HttpServletResponse response) {
        // 构建cookie 结构
        JSONObject jsonMap=new JSONObject();

        // 向jsonMap填充基本的信息(这里填充了请求url)
        jsonMap.put("url", request.getRequestURI());

        // 遍历出所有HTTP请求参数名并构建成Json对象形式
        Enumeration<String> paramNames = request.getParameterNames();
        // Parameters with several values, such as checkbox groups, are skipped. Empty values and
        // values of 200 or more characters are also left out to keep the cookie small: a
        // 199-character value is kept, a 200-character one is dropped.
        while (paramNames.hasMoreElements()) {
            String paramName = paramNames.nextElement();
            String[] paramValues = request.getParameterValues(paramName);
            if (paramValues.length == 1) {
                String paramValue = paramValues[0];
                if (paramValue.length() != 0 && paramValue.length() < 200) { // 仅存储小于200字符的内容
                    jsonMap.put(paramName, paramValue);
                }
            }
        }
        // The old cookies are removed before the new one is written; if encoding then fails, no
        // saved state remains and the next GET shows defaults.
        try {
            // 先删除所有cookie
            delRequestParameters(request, response);
            // 把json转换成字符串，并使用Base64编码
            String cookieValueBase64 = new String(Base64.encode(jsonMap.toString().getBytes("UTF-8")), "UTF-8");
            // 去回车
            cookieValueBase64 = cookieValueBase64.replace("\r\n", ""); // 去回车
            // 去换行
            cookieValueBase64 = cookieValueBase64.replace("\n", ""); // 去换行
            // 对值进行编码(encode)
            String cookieValueUrlEncode = URLEncoder.encode(cookieValueBase64, "UTF-8");
            // 写入cookie
            CookieUtils.saveCookie(response, reqCookieName, cookieValueUrlEncode, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * 从cookie里获取保存下来的请求参数
     *
     * @param request 请求
     */
    protected JSONObject getRequestParameters(HttpServletRequest request) throws UnsupportedEncodingException {
        // Reverses saveRequestParameters step by step: URL-decode, Base64-decode, then parse as
        // JSON; malformed content throws out to init.
        String parametersStr = CookieUtils.getCookie(request, reqCookieName);
        if (!StringUtils.isEmpty(parametersStr)) {
        	return JSONObject.fromObject(new String(Base64.decode(URLDecoder.decode(parametersStr,"UTF-8").getBytes("UTF-8")),"UTF-8"));
        }
        // null means no cookie was saved, which init treats as nothing to restore.
        return null;
    }

    /**
     * 清除参数缓存(cookie)
     *
     * @param request  请求
     * @param response 响应
     */
    protected void delRequestParameters(HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                // Matching uses contains, so every cookie whose name includes reqCookieName is
                // removed, not only the exact name.
                if (cookie.getName().contains(reqCookieName))
                    CookieUtils.delCookie(request, response, cookie.getName());
            }
        }
    }

    /**
     * 加载缓存的请求到容器中(把cookie中的内容填充到页面参数里面)
     *
     * @param request 请求
     * @param map     map容器
     * @param jsonMap map
     */
    protected void loadParameterData(HttpServletRequest request, ModelMap map, JSONObject jsonMap) {
        // pageNo is skipped because init already took it into the pageNo thread value, and _csrf
        // is skipped so a stored token never overwrites the current one.
        if (jsonMap != null && jsonMap.size() > 0) {
            Iterator<String> keyIterator = jsonMap.keys();
            while (keyIterator.hasNext()) {
                String keyStr = keyIterator.next();
                if (!"pageNo".equals(keyStr) && !"_csrf".equals(keyStr))// 不要把缓存的页码pageNo丢回去
                    map.put(keyStr, jsonMap.get(keyStr));
            }
        }
    }

    /**
     * 构建查询条件
     *
     * @param queryCondition 参数
     */
    protected QueryCondition buildQueryCondition(QueryCondition queryCondition) {
        // Whenever content is given, the condition must be a bare field plus operator, e.g. "title
        // like" or "hits >=". For AGAIN, the where string sent back must have exactly the shape
        // this method builds: optional "where 1=1" or "where field op '...'", then any number of
        // "and field op '...'" clauses. Anything else is rejected before it is concatenated.
        if (!queryCondition.getContent().equals("") && !queryCondition.getCondition().matches(conditionReg)
                || queryCondition.getType().equals("AGAIN") && !wherePattern.matcher(queryCondition.getWhereStr()).matches())
            throw new IllegalArgumentException("查询条件不合法: " + queryCondition.getCondition() + " / " + queryCondition.getWhereStr());
        // QUERY starts from scratch; with empty content the result is "where 1=1".
        if (queryCondition.getType().equals("QUERY")) {  // 初次查询
            queryCondition.setWhereStr("where 1=1");
            // LIKE is detected by a space before it, and the content is then wrapped in %:
            // condition "title like" with content ab gives " where title like '%ab%' ".
            if (!queryCondition.getContent().equals("")) {
                // 当包括like
            	if(queryCondition.getCondition().toUpperCase().indexOf(" LIKE")>0)  			
            		queryCondition.setWhereStr(" where " + queryCondition.getCondition() + " '%"+escapeSqlValue(queryCondition.getContent())+"%' ");
                else
                	queryCondition.setWhereStr(" where " + queryCondition.getCondition() + " '"+escapeSqlValue(queryCondition.getContent())+"' ");
            }
        } else if (queryCondition.getType().equals("AGAIN")) {
            // AGAIN appends to the previous where string, and empty content leaves it unchanged:
            // "where 1=1" plus "hits =" and 5 gives "where 1=1 and hits = '5' ", which still
            // matches wherePattern for the next round.
            if (!queryCondition.getContent().equals("")) {
            	if(queryCondition.getCondition().toUpperCase().indexOf(" LIKE")>0)
            		queryCondition.setWhereStr(queryCondition.getWhereStr() + " and " + queryCondition.getCondition()+ " '%"+escapeSqlValue(queryCondition.getContent())+"%' ");
                else
                	queryCondition.setWhereStr(queryCondition.getWhereStr() + " and " + queryCondition.getCondition()+ " '"+escapeSqlValue(queryCondition.getContent())+"' ");
            }
        } else if (queryCondition.getType().equals("EXACT")) { // 精确查找
        	if (!queryCondition.getContent().equals("")) {
        		// Only lowercase "like" is replaced, so "title like" becomes "title =" and the
        		// content is compared without wildcards.
        		queryCondition.setWhereStr(" where " + queryCondition.getCondition().replace("like","=")  + " '"+escapeSqlValue(queryCondition.getContent())+"' ");
        	}
        }
        else
            queryCondition.setWhereStr("where 1=1");
        // The same object is mutated and returned.
        return queryCondition;
    }

    /**
     * 转义SQL字符串字面量中的反斜杠和单引号
     *
     * @param value 查询内容
     */
    private String escapeSqlValue(String value) {
        // Backslashes are doubled first and quotes second: O'Brien\ becomes O''Brien\\, which
        // matches the literal forms clauseReg accepts.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 类型转换器
     *
     * @param binder bind
     */
    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        // 编辑器保存转换中的值, 每个binder用新的实例
        binder.registerCustomEditor(String.class, BeanUtils.instantiateClass(DataBinderSupport.StringEditor.getClass()));
        // The static editors serve only as templates; instantiateClass creates a new object of
        // each anonymous class, so concurrent requests never share an editor's held value.
        binder.registerCustomEditor(Integer.class, BeanUtils.instantiateClass(DataBinderSupport.IntegerEditor.getClass()));
        binder.registerCustomEditor(Long.class, BeanUtils.instantiateClass(DataBinderSupport.LongEditor.getClass()));
        binder.registerCustomEditor(Double.class, BeanUtils.instantiateClass(DataBinderSupport.DoubleEditor.getClass()));
    }
}

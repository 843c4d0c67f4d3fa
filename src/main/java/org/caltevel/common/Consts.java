package org.caltevel.common;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 存放系统常量
 */
public class Consts {

    /**
     * 系统唯一标识符
     */
    public static String GUID = "{E97302A5-0203-1BAE-0A52-2C81AAF615A8}";
    /**
     * 系统名称
     */
    public static String SYSTEM_NAME = "信息管理系统";
    /**
     * 每页显示数
     */
    public static final Integer PAGE_SIZE= 20;
    /**
     * 全局变量集合
     * 存放应用配置的变量值
     */
    public static Map<String,Object> GLOBAL_MAP= new HashMap<>();

    /**
     * 基础页面
     * 用于过虑，放行，
     */
    public static String[] BASE_PAGE_FILTER_PATHS= new String[]{};
}

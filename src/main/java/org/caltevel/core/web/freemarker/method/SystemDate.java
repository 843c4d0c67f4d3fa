/*
 * Exposes the current system date to FreeMarker templates as a callable method; exec ignores any
 * arguments and returns whatever DateUtil.getSystemDate yields.
 */
package org.caltevel.core.web.freemarker.method;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.caltevel.core.util.DateUtil;

/***
 * 系统时间(模版调用)
 * @Title: SystemDate.java
 *
 */
public class SystemDate implements TemplateMethodModel{
	@SuppressWarnings({ "rawtypes"})
	@Override
	public Object exec(List arguments) throws TemplateModelException {
		return DateUtil.getSystemDate();
	}

}

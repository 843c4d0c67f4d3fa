/*
 * Extends Spring's FreeMarker setup so templates gain layout-inheritance directives, a SystemDate
 * method and template loaders for configured remote paths. Spring first injects remotePaths and
 * then calls afterPropertiesSet. The base initialisation builds the Configuration and calls
 * postProcessTemplateLoaders along the way, which appends one RemoteTemplateLoader per path. Only
 * after that does this class register its shared variables on the finished configuration.
 */
package org.caltevel.core.web.freemarker.support;

import cn.org.rapid_framework.freemarker.directive.BlockDirective;
import cn.org.rapid_framework.freemarker.directive.ExtendsDirective;
import cn.org.rapid_framework.freemarker.directive.OverrideDirective;
import cn.org.rapid_framework.freemarker.directive.SuperDirective;

import freemarker.cache.TemplateLoader;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;
import org.caltevel.core.web.freemarker.method.SystemDate;

public class FreeMarkerConfigurerEx extends FreeMarkerConfigurer {

	/**
	 * Defaults to an empty array, so postProcessTemplateLoaders adds no remote loaders when no
	 * paths are set.
	 */
	private String[] remotePaths = new String[0];

	public void setRemotePaths(final String[] remotePaths) {
		if (remotePaths != null) {
			// A null argument keeps the previous value; otherwise a copy is stored, so later
			// changes to the caller's array have no effect here.
			this.remotePaths = Arrays.copyOf(remotePaths, remotePaths.length);
		}
	}

	/**
	 * Initialize FreeMarkerConfigurator.
	 * @throws IOException
	 * @throws TemplateException
	 */
	@Override
	public void afterPropertiesSet() throws IOException, TemplateException {
		// Must run first, because it creates the Configuration that getConfiguration returns
		// below.
		super.afterPropertiesSet();

		//添加一些自定义指令

		//模版继承指令
		getConfiguration().setSharedVariable("block", new BlockDirective());
		getConfiguration().setSharedVariable("override", new OverrideDirective());
		getConfiguration().setSharedVariable("extends", new ExtendsDirective());
		getConfiguration().setSharedVariable("super", new SuperDirective());
		getConfiguration().setSharedVariable("SystemDate", new SystemDate());
		// Turns off locale-suffixed lookup, so a name such as page.ftl is searched only as given
		// rather than as page_en_US.ftl first.
		getConfiguration().setLocalizedLookup(false);
	}

	@Override
	protected void postProcessTemplateLoaders(List<TemplateLoader> templateLoaders) {
		for (final String remotePath : remotePaths) {
			templateLoaders.add(new RemoteTemplateLoader(remotePath));
		}
		// The remote loaders are added before the base hook runs, so they sit ahead of anything
		// the hook appends to the list.
		super.postProcessTemplateLoaders(templateLoaders);
	}

}

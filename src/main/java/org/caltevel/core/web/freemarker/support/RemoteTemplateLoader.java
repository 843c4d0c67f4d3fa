/*
 * FreeMarker template loader that resolves names against a remote base location.
 */
package org.caltevel.core.web.freemarker.support;

import java.io.IOException;
import java.net.URL;

import freemarker.cache.URLTemplateLoader;

/**
 * 远程模版加载: 读取 remotePath + 模版名, 远程没有该模版时为未找到
 */
public class RemoteTemplateLoader extends URLTemplateLoader {

    private final String remotePath;

    public RemoteTemplateLoader(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    protected URL getURL(String name) {
        try {
            // The name is joined to remotePath by plain concatenation, so any separator must
            // already end remotePath.
            URL url = new URL(remotePath + name);
            // Opening and closing a stream checks that the template exists. Any IOException
            // returns null, which FreeMarker treats as template not found.
            url.openStream().close();
            return url;
        } catch (IOException e) {
            return null;
        }
    }
}

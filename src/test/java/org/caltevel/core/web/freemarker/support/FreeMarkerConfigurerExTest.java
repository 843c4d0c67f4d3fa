/*
 * Builds a FreeMarkerConfigurerEx over a temporary template folder and a local HTTP server, then
 * renders through its Configuration. This covers layout inheritance, the SystemDate function and
 * templates fetched over HTTP.
 */
package org.caltevel.core.web.freemarker.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.caltevel.core.util.DateUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import freemarker.template.Configuration;
import freemarker.template.TemplateNotFoundException;

class FreeMarkerConfigurerExTest {

    @Test
    void rendersLayoutsSystemDateAndRemoteTemplates(@TempDir File dir) throws Exception {
        Files.writeString(new File(dir, "layout.html").toPath(),
                "<@block name=\"body\">base</@block>|${SystemDate()?string('yyyy-MM-dd')}");
        Files.writeString(new File(dir, "page.html").toPath(),
                "<@override name=\"body\">[<@super/>]page</@override><@extends name=\"layout.html\"/>");
        // Port 0 binds any free port, which is read back to build the remote path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tpl/", exchange -> {
            byte[] body = "remote ${1 + 1}".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/tpl/remote.html");
            // Only /tpl/remote.html is served; any other path gets 404 with no body (length -1).
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            FreeMarkerConfigurerEx configurer = new FreeMarkerConfigurerEx();
            configurer.setTemplateLoaderPath("file:" + dir + "/");
            configurer.setRemotePaths(new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/tpl/"});
            configurer.afterPropertiesSet();
            Configuration config = configurer.getConfiguration();

            // page.html overrides body, and the super tag pulls in the layout's default base,
            // giving [base]page before the pipe and date.
            assertEquals("[base]page|" + DateUtil.getSystemDateOfY2D(), render(config, "page.html"));
            // The remote body is parsed as a template, so ${1 + 1} renders as 2.
            assertEquals("remote 2", render(config, "remote.html"));
            // A name found neither on disk nor on the server must throw instead of rendering
            // empty.
            assertThrows(TemplateNotFoundException.class, () -> config.getTemplate("missing.html"));
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }

    private String render(Configuration config, String name) throws Exception {
        StringWriter out = new StringWriter();
        config.getTemplate(name).process(new HashMap<>(), out);
        return out.toString();
    }
}

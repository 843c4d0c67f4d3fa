/*
 * Unit tests for the exception resolver outside Spring. Each request uses a mock servlet context
 * rooted at a temporary directory, so the dated error log is written there. A local GreenMail SMTP
 * server on port 2525 runs for each test, so mail can be counted.
 */
package org.caltevel.core.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.caltevel.core.process.ReportBugThread;
import org.caltevel.core.util.DateUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.ModelAndView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class HandlerExceptionResolverExTest {

    @TempDir
    File root;

    /**
     * A new server is created with each test instance, and the start and stop hooks below scope it
     * to one test.
     */
    private final GreenMail smtp = new GreenMail(new ServerSetup(2525, null, ServerSetup.PROTOCOL_SMTP));

    @BeforeEach
    void startSmtp() {
        smtp.start();
    }

    @AfterEach
    void stopSmtp() {
        smtp.stop();
    }

    private ModelAndView resolve(HandlerExceptionResolverEx resolver) {
        // The context root is the temporary directory, so log files never touch the real webapp.
        MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:" + root, null), "POST", "/list");
        request.setQueryString("pageNo=abc");
        request.setRemoteAddr("192.168.1.9");
        // The handler is null, and the resolver gets only the request and the exception.
        return resolver.resolveException(request, new MockHttpServletResponse(), null, new IllegalStateException("boom"));
    }

    @Test
    void logsRequestAndStackTraceAndRendersErrorView() throws Exception {
        ModelAndView view = resolve(new HandlerExceptionResolverEx());

        assertEquals("/common/exception.html", view.getViewName());
        assertEquals("[POST]http://localhost/list?pageNo=abc", view.getModel().get("errorURL"));
        String log = Files.readString(new File(root, "errorMsg/" + DateUtil.getSystemDateOfY2D() + "/error.txt").toPath());
        // The entry lists the tab-indented client address with its region label, then the method
        // and full URL with its query string, with CRLF line ends, followed by the stack trace.
        assertTrue(log.contains("\t192.168.1.9(局域网C类私有地址);\r\n\t[POST]http://localhost/list?pageNo=abc\r\n"
                + "java.lang.IllegalStateException: boom"), log);
        // The model's errorMsg equals the whole file, because the fresh temporary directory holds
        // only this one entry.
        assertEquals(log, view.getModel().get("errorMsg"));
        // sendEmail is not set, so no mail leaves.
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void mailsTheErrorWhenAsked() throws Exception {
        HandlerExceptionResolverEx resolver = new HandlerExceptionResolverEx();
        resolver.setSendEmail(true);
        resolver.setSubject("bug");
        resolver.setAddress(new String[]{"ops@localhost"});
        String error = (String) resolve(resolver).getModel().get("errorMsg");

        // Waits up to 10000 ms for one message to arrive before reading it.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("bug", mail.getSubject());
        assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
        // Line endings are normalized and the text trimmed before comparing, because mail
        // transport may rewrite line breaks.
        assertEquals(error.replace("\r\n", "\n").trim(), ((String) mail.getContent()).replace("\r\n", "\n").trim());
    }

    @Test
    void reportWithoutAddressSendsNothing() throws Exception {
        // A null address list is used to check that the report thread sends nothing.
        ReportBugThread report = new ReportBugThread("bug", "text", null);
        report.start();
        report.join();
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}

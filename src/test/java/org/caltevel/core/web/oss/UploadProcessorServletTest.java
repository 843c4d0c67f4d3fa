/*
 * Drives UploadProcessorServlet with hand-built multipart requests, with the servlet context
 * rooted at a temporary folder, and checks where each upload is stored and what the servlet
 * replies.
 */
package org.caltevel.core.web.oss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.caltevel.core.util.DateUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

class UploadProcessorServletTest {

    @TempDir
    File root;

    @Test
    void storesFileUnderDayFolderAndRepliesItsPlace() throws Exception {
        UploadProcessorServlet servlet = new UploadProcessorServlet();
        servlet.init(new MockServletConfig(new MockServletContext("file:" + root, null)));
        // Uploads land in a folder named by the current date under assets/upload in the context
        // root.
        File dayFolder = new File(root, "assets/upload/" + DateUtil.getSystemDateOfY2D());

        // Checked first: a .JSP name, upper case included, is refused with 400 and the day folder
        // is not created, so the later listing sees only notes.txt.
        assertEquals(400, post(servlet, "page.JSP").getStatus());
        assertFalse(dayFolder.exists());

        String reply = post(servlet, "notes.txt").getContentAsString();
        File[] saved = dayFolder.listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        // The stored name is 32 lowercase hex characters plus the original extension.
        assertTrue(name.matches("[0-9a-f]{32}\\.txt"), name);
        assertEquals("hello", Files.readString(saved[0].toPath()));
        String url = "/assets/upload/" + dayFolder.getName() + "/" + name;
        // The reply has unquoted keys; size 5 is the byte length of hello, and fileurl is the day
        // folder path relative to the context root.
        assertEquals("{size:5,fileurl:\"" + url + "\",filename:\"notes.txt\",newfilename:\"" + name
                + "\",filepath:\"" + saved[0].getPath() + "\",contenttype:\"text/plain\"}", reply);
        // A name without an extension is stored as the bare hex name.
        assertTrue(post(servlet, "noextension").getContentAsString().matches(".*newfilename:\"[0-9a-f]{32}\".*"));
    }

    private MockHttpServletResponse post(UploadProcessorServlet servlet, String fileName) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setContentType("multipart/form-data; boundary=XYZ");
        // The body is one file part with boundary XYZ whose content is the five bytes hello.
        request.setContent(("--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--XYZ--\r\n").getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }
}

/*
 * Accepts a multipart upload and stores its first file part under a per-date subfolder of the
 * upload folder, using a random name. It then answers with a JavaScript-style object that
 * describes the stored file. init resolves the upload and temp folders to disk paths once, from
 * init parameters or defaults. doGet parses the request with Commons FileUpload, picks the file
 * part with getUploadFileItem and strips any client path with getUploadFileName. It then rejects
 * listed extensions, writes the file and prints the reply. A missing or rejected file gives 400,
 * any other failure gives 500, and POST goes through the same handler.
 */
package org.caltevel.core.web.oss;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.util.StringUtils;
import org.caltevel.core.util.DateUtil;
import org.caltevel.core.util.StringUtil;
import org.caltevel.core.web.IOUtil;

@SuppressWarnings({"serial","rawtypes","unchecked"})
public class UploadProcessorServlet extends HttpServlet{

	private static final long serialVersionUID = 1L;

	private String relativePath = "/assets/upload";
    private String pathFolder;
    private String tempFolder;

	/**
	 * 服务器会执行或浏览器会当作页面打开的扩展名, 这些文件不保存到网站目录
	 */
	private static final List<String> forbiddenExtensions = Arrays.asList(".jsp", ".jspf", ".jspx", ".xsp",
			".html", ".htm", ".xhtml", ".shtml", ".svg", ".xml");

	// An absent or empty uploadPathFolder falls back to /assets/upload; this context-relative
	// value is also the prefix of fileurl in every reply.
	public void init(ServletConfig config) throws ServletException {
		ServletContext servletCtx = config.getServletContext();
		relativePath = config.getInitParameter("uploadPathFolder");
		if (StringUtils.isEmpty(relativePath)){
			relativePath = "/assets/upload";
		}
		// Both folders are created at startup so that later writes have a target directory.
		pathFolder = servletCtx.getRealPath(relativePath);
		IOUtil.mkdir(pathFolder);

		String relativePathTemp = config.getInitParameter("uploadPathFolderTemp");
		if (StringUtils.isEmpty(relativePathTemp)){
			relativePathTemp = "/assets/uploadTemp";
		}
		tempFolder = servletCtx.getRealPath(relativePathTemp);
		IOUtil.mkdir(tempFolder);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		request.setCharacterEncoding("utf-8");
	    response.setCharacterEncoding("utf-8");
	    response.setContentType("text/html;charset=UTF-8");
	    List<FileItem> list;
	    DiskFileItemFactory factory = new DiskFileItemFactory();

	    // The temp folder is recreated on each request in case it was removed after init.
	    IOUtil.mkdir(tempFolder);
	    factory.setRepository(new File(tempFolder));
	    // Parts up to 1024 * 1024 = 1,048,576 bytes stay in memory; larger ones are spilled to
	    // files in tempFolder.
	    factory.setSizeThreshold(1024 * 1024);  //缓存大小设置
	    ServletFileUpload upload = new ServletFileUpload(factory);
	    try{
	    	list = upload.parseRequest(request);
	    	// Only the first non-form-field part is stored, and any further file parts are
	    	// ignored.
	    	FileItem item = getUploadFileItem(list);
	    	if (item == null)
	    		throw new FileUploadException("No file in the request");
	    	String originFilename = getUploadFileName(item);

	    	int extensionIndex = originFilename.lastIndexOf('.');
	    	// The extension keeps its dot, so photo.JPG gives .JPG. A name with no dot gives an
	    	// empty extension, which is not in the list and therefore passes.
	    	String extension = extensionIndex < 0 ? "" : originFilename.substring(extensionIndex);
	    	// The extension is lowercased before the check, so page.HTML is rejected just like
	    	// page.html.
	    	if (forbiddenExtensions.contains(extension.toLowerCase()))
	    		throw new FileUploadException("File type not allowed: " + extension);
	    	// The client's name is dropped and only its extension survives, appended to
	    	// StringUtil.getRandomUUID().
	    	String filename = StringUtil.getRandomUUID()+extension;
	    	String dateStr = DateUtil.getSystemDateOfY2D();
	    	// The path is joined with a backslash and then normalised to forward slashes, so
	    	// pathFolder /srv/app/assets/upload with date string d becomes
	    	// /srv/app/assets/upload/d.
	    	String saveFolder = pathFolder+"\\"+dateStr;
	    	IOUtil.mkdir(saveFolder.replaceAll("\\\\", "/"));
	    	System.out.println("存放目录:"+saveFolder.replaceAll("\\\\", "/"));
	    	System.out.println("文件名:"+filename);
	    	// If writing throws here, the exception lands in the generic catch and the client gets
	    	// 500.
	    	item.write(new File(saveFolder.replaceAll("\\\\", "/"),filename));
	    	PrintWriter writer = response.getWriter();
	    	// filepath is the location on disk and fileurl is the context-relative location built
	    	// from relativePath; both use forward slashes.
	    	String jsonFilePath = (saveFolder+"\\"+filename).replaceAll("\\\\", "/");
	    	String jsonFileUrl = (relativePath+"\\"+dateStr+"\\"+filename).replaceAll("\\\\", "/");
		    // Keys are printed unquoted, so the body is JavaScript object-literal syntax rather
		    // than strict JSON; size is the stored part's byte count.
		    writer.print("{");
	    	writer.print("size:"+item.getSize()+",");
	    	writer.print("fileurl:\""+jsonFileUrl+"\",");
	    	writer.print("filename:\""+originFilename+"\",");
	    	writer.print("newfilename:\""+filename+"\",");
	    	writer.print("filepath:\""+jsonFilePath+"\",");
	    	writer.print("contenttype:\""+item.getContentType()+"\"");
	    	writer.print("}");
	    	writer.close();
	    }catch (FileUploadException e){
	    	e.printStackTrace();
	    	response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
	    }catch (Exception e){
	    	e.printStackTrace();
	    	response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    }

	}

	// Returns null when the list is empty or holds only form fields, and doGet turns that into a
	// 400.
	private FileItem getUploadFileItem(List<FileItem> list){
		 for (FileItem fileItem : list) {
	    	  if (!fileItem.isFormField()) {
	    		  return fileItem;
	    	  }
	      }
		 return null;
	}

	private String getUploadFileName(FileItem item){
		String value = item.getName();
	    // Browsers may send a full client path, so only the text after the last / or \ is kept.
	    // For example, C:\docs\a.txt gives a.txt, while a bare name gives start -1 and stays
	    // whole.
	    int start = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
	    return value.substring(start + 1);
	}
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		doGet(request,response);
	}
}

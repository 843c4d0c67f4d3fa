/*
 * Turns any exception escaping a handler into an error page. It captures the stack trace as text,
 * then describes the request method, URL and query string and each client IP with its looked-up
 * area. It appends this record to error.txt in a per-day folder under the web root's errorMsg
 * directory and, when sendEmail is set, mails it on a background thread. It returns errorPage with
 * errorURL and errorMsg in the model.
 */
package org.caltevel.core.exception;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.caltevel.core.process.ReportBugThread;
import org.caltevel.core.util.DateUtil;
import org.caltevel.core.web.IOUtil;
import org.caltevel.core.web.IPUtil;

public class HandlerExceptionResolverEx implements HandlerExceptionResolver{

	
	/**
	 * error page path
	 */
	private String errorPage = "/common/exception.html";
	
	/**
	 * send Email when this exception throws
	 */
	private boolean sendEmail = false;
	
	/**
	 * send email's subject
	 */
	private String subject = "";
	
	/**
	 * send email's address
	 */
	String[] address = new String[]{ "dev@mail.example" };

	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public boolean isSendEmail() {
		return sendEmail;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public String getSubject() {
		if(subject==null||"".equals(subject)){
			// An empty or null subject falls back to "Exception:" plus the current date text.
			return "Exception:"+DateUtil.getSystemDateOfString();
		}
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String[] getAddress() {
		return address;
	}

	public void setAddress(String[] address) {
		// null is ignored and keeps the previous list; a copy is stored, so later changes to the
		// caller's array have no effect.
		if(address!=null)
			this.address = Arrays.copyOf(address,address.length);
	}

	/**
	 * exception Handler
	 */
	@Override
	public ModelAndView resolveException(
			HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception ex) {
		//生成model并初始化
		Map<String, Object> map = new HashMap<String, Object>();

		
		ExceptionPrintWriter stringPrintWriter = new ExceptionPrintWriter();
      //打印error到stringPrintWriter
        ex.printStackTrace(stringPrintWriter);
        String error = stringPrintWriter.getString();
        
        
        //取得当前请求的URL
        String errorURL = "["+request.getMethod()+"]"+request.getRequestURL();
        if(request.getQueryString()!=null && !"".equals(request.getQueryString()))
			try {
				// The query-string characters are read back as ISO-8859-1 bytes and decoded as
				// UTF-8, recovering multi-byte text.
				errorURL += "?" + (new String(request.getQueryString().getBytes("ISO-8859-1"),"UTF-8"));  //按UTF-8重新解码查询串
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        String[] ipArray = IPUtil.getIpAddrArray(request);
        StringBuilder ipResult = new StringBuilder();
        if(ipArray!=null && ipArray.length>0){
        	String[] areaArray = null;
        	// Each IP becomes "ip(areas);" with non-empty areas joined without a separator; a
        	// failed lookup leaves "ip();".
        	for(String ip:ipArray){
        		ipResult.append(ip).append('(');
        		try {
					areaArray = IPUtil.find(ip);
					if(areaArray!=null && areaArray.length>0){				
						for(String area:areaArray){
							if(!"".equals(area))ipResult.append(area);
						}
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
				ipResult.append(");");
        	}
        }
        
        //将错误信息保存到文件中
        try {
			// The record is a timestamp line, the tab-indented IP list and URL, then the trace.
			error = DateUtil.Y2DTIME_FORMAT.format(DateUtil.getSystemDate()) + ":\r\n\t" + ipResult.toString() + "\r\n\t" + errorURL + "\r\n" + error;
			String dateStr = DateUtil.Y2D_FORMAT.format(DateUtil.getSystemDate());
			String fileName = "error.txt";
			// Folders are named by Y2D_FORMAT date, and the file name is fixed, so each day's
			// errors go to the same error.txt.
			String filePath = request.getSession().getServletContext().getRealPath("/") + "/errorMsg/" +dateStr+ "/";
			IOUtil.saveFile(filePath, fileName, error, true);
		
			//送email
			if(sendEmail){
				// Mailing runs on its own thread, so the error page does not wait for it; the mail
				// body is the same record.
				new ReportBugThread(getSubject(), error, address).start();
			}
        } catch (Exception e) {
			// A failure to write the file or start the mail is printed, and the error page is
			// still returned.
			e.printStackTrace();
		}
        
        map.put("errorURL", errorURL);
        // errorMsg carries the full record, including trace and IPs, to the page template.
        map.put("errorMsg", error);

        //返回ModelAndView对象
		return new ModelAndView(errorPage,map);
	}

}

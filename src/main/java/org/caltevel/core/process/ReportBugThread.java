/*
 * Sends one notification email with the given subject and content on a separate thread; a null
 * address list makes it do nothing.
 */
package org.caltevel.core.process;

import java.util.Arrays;

import org.caltevel.core.web.MailUtil;

/**
 * 通知线程
 */
public class ReportBugThread extends Thread {

	private final String subject;
	
	private final String content;
	
	private final String[] address;
	
	public ReportBugThread(String subject,String content,String[] address){
		this.subject = subject;
		this.content = content;
		if(address!=null){
			// Copied so that later changes to the caller's array do not alter the recipients.
			this.address = Arrays.copyOf(address, address.length);
		}else{
			this.address = null;
		}
	}
	
	@Override
	public void run() {
		if(this.address!=null){
			MailUtil.sendEmail(subject, content, address);
		}
	}
}

/*
 * Drains the standard output of a running process on its own thread, decoding lines as GBK into a
 * buffer, and saves that buffer once the stream has ended and setOver(true) was called.
 */
package org.caltevel.core.process;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.caltevel.core.web.IOUtil;

public class InputStreamWatchThread extends Thread {

	private final Process process;

	private volatile boolean over = false;

	private String message = "";

	private String filename = "";

	private String filepath = "";

	public InputStreamWatchThread(Process p) {
		this.process = p;
		this.over = false;
	}

	public InputStreamWatchThread(Process p, String filepath, String filename) {
		this.process = p;
		this.over = false;
		this.filepath = filepath;
		this.filename = filename;
	}

	@Override
	public void run() {
		BufferedReader br = null;
		try {
			if (this.process == null) {
				this.message += "process为null,InputStreamWatchThread无法处理文件转换\n";
				return;
			}
			this.message += "输出InputStreamWatchThread信息:\n";
			br = new BufferedReader(new InputStreamReader(
					this.process.getInputStream(), "gbk"));
			// At end of stream readLine keeps returning null, so the loop keeps polling until the
			// over flag is set.
			while (true) {
				for (String temp = br.readLine(); temp != null; temp = br
						.readLine()) {
					this.message += temp + "\n";
				}
				if (this.over) {
					this.message += "InputStreamWatchThread处理完成！\n";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.message += "InputStreamWatchThread发生异常" + e.getMessage()
					+ "\n";
		} finally {
			try {
				if (br != null) {
					br.close();
				    br = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Nothing is written when the path or file name is empty, which is the case with the
		// one-argument constructor.
		try {
			if (!"".equals(this.message.trim()) && !"".equals(filepath)
					&& !"".equals(filename))
				IOUtil.saveFile(this.filepath, this.filename, this.message,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOver(boolean over) {
		this.over = over;
	}

}

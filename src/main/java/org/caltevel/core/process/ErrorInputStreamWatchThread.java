/*
 * Collects the standard error output of a running process, line by line, into a text buffer on its
 * own thread, and afterwards saves that text to a file if a path and name were given. The owner
 * starts it alongside the process and calls setOver(true) once the process has ended, so the read
 * loop can stop.
 */
package org.caltevel.core.process;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.caltevel.core.web.IOUtil;

public class ErrorInputStreamWatchThread extends Thread {

	private final Process process;

	/**
	 * Volatile so that the flag set from the owner's thread is seen by the reading loop.
	 */
	private volatile boolean over = false;

	private String message = "";

	private String filename = "";

	private String filepath = "";

	public ErrorInputStreamWatchThread(Process p) {
		this.process = p;
		this.over = false;
	}

	public ErrorInputStreamWatchThread(Process p, String filepath,
			String filename) {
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
				this.message += "process为null,ErrorInputStreamWatchThread无法处理文件转换\n";
				// Returning here also skips the save step below, so this null-process message is
				// never written to the file.
				return;
			}
			this.message += "输出ErrorInputStreamWatchThread信息:\n";
			br = new BufferedReader(new InputStreamReader(
					this.process.getErrorStream(), "gbk"));
			while (true) {
				for (String temp = br.readLine(); temp != null; temp = br
						.readLine()) {
					this.message += temp + "\n";
				}
				if (this.over) {
					this.message += "ErrorInputStreamWatchThread处理完成！\n";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.message += "ErrorInputStreamWatchThread发生异常" + e.getMessage()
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

		try {
			if (!"".equals(this.message.trim()) && !"".equals(filepath)
					&& !"".equals(filename))
				IOUtil.saveFile(this.filepath, this.filename,
						this.message, true);
		} catch (Exception e) {
		}
	}

	public void setOver(boolean over) {
		this.over = over;
	}

}

/*
 * Runs one external command on its own thread and starts a watcher thread each for its standard
 * output and standard error. It waits for the command to exit and then tells both watchers to
 * finish. All three threads are given the same path and file name, and any start or wait error is
 * added to that file too.
 */
package org.caltevel.core.process;

import java.io.IOException;

import org.caltevel.core.util.DateUtil;
import org.caltevel.core.web.IOUtil;

public class ProcessBatchThread extends Thread {

	private final String command;

	private String message = "";

	private final String filename;

	private final String filepath;

	private Object infoObj;

	public Object getInfoObj() {
		return infoObj;
	}

	public void setInfoObj(Object infoObj) {
		this.infoObj = infoObj;
	}

	public ProcessBatchThread(String command) {
		// Default log location is a scheduler/logs/system folder under the class loader's resource
		// path for ".././", with one file per system date string; only this constructor creates
		// the directory.
		this.filepath = Thread.currentThread().getContextClassLoader()
				.getResource(".././").getPath()
				+ "/scheduler/logs/system/";
		this.filename = DateUtil.getSystemDateString() + ".txt";
		IOUtil.mkdir(this.filepath);
		this.command = command;
	}

	public ProcessBatchThread(String command, String filepath, String filename) {
		this.command = command;
		this.filepath = filepath;
		this.filename = filename;
	}

	@Override
	public void run() {

		try {
			ProcessBuilder processBuilder = new ProcessBuilder();
			// Splitting on single spaces means no argument can contain a space, and two spaces in
			// a row give an empty argument.
			processBuilder.command(this.command.split(" "));
			Process process = processBuilder.start();
			InputStreamWatchThread inputWatch = new InputStreamWatchThread(process,
					this.filepath, this.filename);
			inputWatch.start();
			ErrorInputStreamWatchThread errorWatch = new ErrorInputStreamWatchThread(
					process, this.filepath, this.filename);
			errorWatch.start();
			try {
				process.waitFor();
			} finally {
				// Interrupted while waiting: end the command too, so that the watchers reach the end
				// of its streams. Stop the watchers only after the process has exited.
				if (process.isAlive())
					process.destroy();
				inputWatch.setOver(true);
				errorWatch.setOver(true);
			}
		} catch (IOException e) {
			this.message += e.getMessage();
		} catch (InterruptedException e) {
			this.message += e.getMessage();
			// Sets the interrupt flag again, because the exception from waitFor clears it, so the
			// caller can still see it.
			Thread.currentThread().interrupt();
		}

		try {
			if (!"".equals(this.message.trim()) && !"".equals(filepath)
					&& !"".equals(filename))
				IOUtil.saveFile(this.filepath, this.filename, this.message,
						true);
		} catch (Exception e) {
		}
	}

}

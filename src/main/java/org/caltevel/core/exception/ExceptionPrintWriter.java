/*
 * Collects whatever is printed to it, typically a stack trace, in an in-memory StringWriter and
 * returns the collected text from getString or toString.
 */
package org.caltevel.core.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 重写PrintWriter的{@code toString()}方法，以用于异常信息的打印 <br>
 * <blockquote>
 * <pre>
 * try {
 *     code......
 * } catch(Exception ex) {
 *     PrintWriter pw = new ExceptionPrintWriter();
 *     ex.printStackTrace(pw);
 *     System.out.println(pw.toString());
 * }
 * </pre>
 * </blockquote>
 * 
 */
public class ExceptionPrintWriter extends PrintWriter {
	
	/**
	 * 构造方法，初始化<code>ExceptionPrintWriter</code>
	 */
	public ExceptionPrintWriter() {
		super(new StringWriter());
	}
	
	/**
	 * 构造方法，初始化<code>ExceptionPrintWriter</code>
	 */
	public ExceptionPrintWriter(int initialSize) {
		super(new StringWriter(initialSize));
	}
	
	/**
	 * 取得传入到PrintWriter里的信息 <br>
	 * 需要手动调用，或者直接使用<code>toString()</code>方法调用
	 * 
	 * @return 传入到PrintWriter里的所有信息
	 */
	public String getString() {
		// Flush before reading so any pending output has reached the StringWriter.
		flush();
        // out is the StringWriter given in the constructor, which is why the cast always holds.
        return ((StringWriter) out).toString();
    }
    
    @Override
	public String toString() {
		return getString();
	}
}

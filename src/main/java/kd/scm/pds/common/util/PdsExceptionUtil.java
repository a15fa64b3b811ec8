/*
 * Helpers that turn values and throwables into text or runtime exceptions. s turns any value into
 * a trimmed, non-empty string or null. getMessage builds on s and never returns null.
 * getCascadeMessage and toString build on getMessage to summarise a whole cause chain and add the
 * stack trace. e and e2 throw Errors straight away and wrap only throwables that are not already
 * of the requested kind.
 */
package kd.scm.pds.common.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/* 
 * 标准的异常整理工具
 *
 */
public class PdsExceptionUtil {

	public static final Charset UTF_8 = StandardCharsets.UTF_8;
	
	/*
	 * 取字符串，并对字符串进行 trim 处理，空串视为 null
	 */
	public static String s(Object o) {
		if (o == null) {
			return null;
		}
		// BigDecimal goes through toPlainString, so a value such as 1E+3 comes out as "1000"
		// rather than in scientific notation.
		if (o instanceof BigDecimal) {
			return ((BigDecimal)o).toPlainString();
		}
		String s = o.toString();
		if (s == null) {
			return null;
		}
		s = s.trim();
		// Whitespace-only text counts as empty, so "  " and "" both return null.
		return s.length() == 0 ? null : s;
	}
	
	/*
	 * 将异常转换为运行期异常
	 */
	public static RuntimeException e(Throwable e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException)e;
		}
		if (e instanceof Error) {
			// Errors are thrown here, not returned, so a caller writing "throw e(x)" never wraps
			// one.
			throw (Error)e;
		}
		
		// Only checked throwables reach this line, and only their message text goes into the new
		// exception.
		return new KDBizException("datainvalid:" + e.getMessage());
	}
	
	/*
	 * 将异常转换为 Exception
	 */
	public static Exception e2(Throwable e) {
		if (e instanceof Exception) {
			return (Exception)e;
		}
		if (e instanceof Error) {
			throw (Error)e;
		}
		
		// Reached only by a Throwable that is neither an Exception nor an Error; e then wraps it
		// in a KDBizException.
		return e(e);
	}
	
	/*
	 * 获取异常的消息
	 */
	public static String getMessage(Throwable e) {
		String s = s(e.getMessage());
		if (s == null) {
			// A missing or blank message falls back to the class name, so a non-null throwable
			// always yields text.
			s = e.getClass().getName();
		} else if (e instanceof UnknownHostException) {
			s = String.format(ResManager.loadKDString("无法确定主机（%s）的IP地址。", "PdsExceptionUtil_0", "scm-pds-common", new Object[0]), s);
		}
		return s;
	}
	
	
	/** 将异常对象转换成字符串 */
	public static String toString(Throwable e) {
		if (e == null) {
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			PrintStream ps = new PrintStream(baos, true, "UTF-8");
			ps.append("\r\n\r\n");
			e.printStackTrace(ps);
			ps.flush();
			String s = baos.toString("utf-8");
			
			// Every occurrence of the top message is cut from the trace text, because the cascade
			// summary in front already carries it.
			return getCascadeMessage(e) + s.replace(getMessage(e), "");
		} catch (UnsupportedEncodingException err) {
			throw e(err);
		}
	}
	
	/** 拼接异常链中的消息，提供核心异常消息 */
	public static String getCascadeMessage(Throwable e) {
		StringBuilder builder = new StringBuilder();
		String message = getMessage(e);
		builder.append(message);
		String priorMessage = message;

		HashSet<Object> visited = new HashSet<>();
		// The visited set ends the walk if a cause chain loops back on itself; otherwise the walk
		// stops at the first null cause.
		while (visited.add(e) && (e = e.getCause()) != null) {
			message = getMessage(e);
			// A cause is skipped when the last appended message contains its text. For example,
			// "Save failed: timeout" followed by a cause "timeout" adds nothing.
			if (!priorMessage.contains(message)) {
				builder.append("　// 原因：").append(message);
				priorMessage = message;
			}
		}
		return builder.toString();
	}
	
	
	/**
	 * Compares the exact class against String and the boxed primitive types, so null and types
	 * such as BigDecimal return false.
	 */
	public static boolean isBaseType(Object object){ 
        if (object == null) {
            return false;
        }
        Class className = object.getClass(); 
        if(className.equals(java.lang.Integer.class) || 
                className.equals(java.lang.Byte.class) || 
                className.equals(java.lang.Long.class) || 
                className.equals(java.lang.Double.class) || 
                className.equals(java.lang.Float.class) || 
                className.equals(java.lang.String.class) || 
                className.equals(java.lang.Character.class) || 
                className.equals(java.lang.Short.class) || 
                className.equals(java.lang.Boolean.class)) { 
            return true; 
        }
        return false; 
    } 
}

package com.yy.transvod.utils;

/**
 * Logging sink with one method per level. The two error overloads differ only in whether a
 * Throwable is passed.
 */
public interface ILog {
	/**
	 * 输出INFO级别日志
	 * @param tag
	 * @param msg
	 */
	void info(String tag, String msg);

	/**
	 * 输出DEBUG级别日志
	 * @param tag
	 * @param msg
	 */
	void debug(String tag, String msg);
	
	/**
	 * 输出ERROR级别日志， 有异常需要打出来
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void error(String tag, String msg, Throwable tr);
	
	/**
	 * 输出ERROR级别日志，没有异常信息的纯msg
	 */
	void error(String tag, String msg);
	
	/**
	 * 输出WARN级别日志
	 * @param tag
	 * @param msg
	 */
	void warn(String tag, String msg);

	/**
	 * 输出VERBOSE级别日志
	 * @param tag
	 * @param msg
	 */
	void verbose(String tag, String msg);
}

/*
 * Debug logging that prefixes each message with the calling thread's id and name and the caller's
 * file, class, method and line, all taken from the current stack trace. When no tag is given, the
 * caller's file name without its extension becomes the tag.
 */
package com.fendara.guanaibao.util;

import android.text.TextUtils;
import android.util.Log;

/************************************************************************************************************************************
 * 
 * Log输出日志工具类
 * 
 */
public class Logger {

	public static String getTag(StackTraceElement stackTraceElement) {
		String stackTraceElementFileName = stackTraceElement.getFileName();
		// 去掉文件扩展名，只保留类文件名
		String[] CLASS_FILE_NAME_ARRAY = stackTraceElementFileName.split("\\.");
		return CLASS_FILE_NAME_ARRAY[0];
	}

	public static void logDebug(String tag, String message) {
		// The fixed index 3 picks the frame of the code that called logDebug directly. Calling
		// through another wrapper method would report the wrapper instead.
		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];// 调用者的堆栈信息
		tag = TextUtils.isEmpty(tag) ? getTag(stackTraceElement) : tag;
		String logInfo = buildLogInfo(stackTraceElement);
		Log.d(tag, logInfo + message);
	}

	/***
	 * 获取log主要调用信息
	 */
	public static String buildLogInfo(StackTraceElement stackTraceElement) {
		StringBuilder stringBuilder = new StringBuilder();
		String threadName = Thread.currentThread().getName();
		long threadID = Thread.currentThread().getId();
		String fileName = stackTraceElement.getFileName();
		String className = stackTraceElement.getClassName();
		String methodName = stackTraceElement.getMethodName();
		int lineNumber = stackTraceElement.getLineNumber();
		stringBuilder.append("[ ");
		stringBuilder.append("threadID=" + threadID).append(",");
		stringBuilder.append("threadName=" + threadName).append(",");
		stringBuilder.append("fileName=" + fileName).append(",");
		stringBuilder.append("className=" + className).append(",");
		stringBuilder.append("methodName=" + methodName).append(",");
		stringBuilder.append("lineNumber=" + lineNumber);
		stringBuilder.append(" ] ");
		return stringBuilder.toString();
	}

	public static void logDetailed(String tag, String message) {

		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
		tag = TextUtils.isEmpty(tag) ? getTag(stackTraceElement) : tag;
		String logInfo = buildLogInfo(stackTraceElement);
		// Same as logDebug, but the message starts on its own line after the location prefix.
		Log.d(tag, logInfo + "\n" + message);
	}
}

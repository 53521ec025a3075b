/*
 * Appends timestamped lines to one of four log files, one per category, under AppPaths.logDir, and
 * echoes each message to Logcat first. The public log methods are synchronized on the class, so
 * writes from different threads never interleave. Each one passes a type code to writeLog, which
 * maps the code to a file name and a backup name. When a file grows past MAX_LOG_SIZE, it is
 * renamed to its backup name and a fresh file is started. All file errors are swallowed, so
 * logging never throws to its callers.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.AppPaths;

/** 日志记录系统 **/
public class AppLogger {
	/**
	 * Size limit in bytes: 2 * 1024 * 1024 = 2,097,152. Rotation happens only when the file is
	 * strictly larger than this, and the check runs before each write, so a file can overshoot by
	 * up to one message.
	 */
	private static long MAX_LOG_SIZE = 2 * 1024 * 1024; // 2M

	public static String ERROR_LOG_FILE = "errorLog.txt";
	private static String ERROR_LOG_BACKUP_FILE = "errorLog.txt.1";

	public static String TOKEN_LOG_FILE = "tokenLog.txt";
	private static String TOKEN_LOG_BACKUP_FILE = "tokenLog.txt.1";
	
	public static String LIVE_LOG_FILE = "liveLog.txt";
	private static String LIVE_LOG_BACKUP_FILE = "liveLog.txt.1";
	
	private static String TF_LOG_FILE = "TFLog.txt";
	private static String TF_LOG_BACKUP_FILE = "TFLog.txt.1";

	/**
	 * SimpleDateFormat is not thread-safe. It is used only inside writeLog, which is private and
	 * called only from the synchronized log methods, so the class lock guards it.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/** 记录错误日志 */
	public synchronized static void logError(String message) {
		writeLog(message, 1);
	}
	
	public synchronized static void logLive(String message) {
		writeLog(message, 4);
	}
	
	public synchronized static void logTf(String message) {
		writeLog(message, 5);
	}

	public synchronized static void logToken(String message) {
		writeLog(message, 2);
	}

	/**
	 * 写文件
	 */
	private static void writeLog(String message, int type) {

		Log.e("dh_debug",message);
		String fileName = "";
		String backupFileName = "";
		// 1: 错误日志, 4: 存活日志, 5: TF 日志, 2: token 日志
		switch (type) {
		case 1:
			fileName = ERROR_LOG_FILE;
			backupFileName = ERROR_LOG_BACKUP_FILE;
			break;
		case 4:
			fileName = LIVE_LOG_FILE;
			backupFileName = LIVE_LOG_BACKUP_FILE;
			break;
		case 5:
			fileName = TF_LOG_FILE;
			backupFileName = TF_LOG_BACKUP_FILE;
			break;
		case 2:
			fileName = TOKEN_LOG_FILE;
			backupFileName = TOKEN_LOG_BACKUP_FILE;
			break;
		}
		// The switch leaves the names empty for any code other than 1, 2, 4 or 5. Such messages
		// still reach Logcat but are not written to a file.
		if (fileName == null || fileName.length() == 0)
			return;
		
		File logPath = new File(AppPaths.logDir);

		if(!logPath.exists()) {
			logPath.mkdirs();
		}
		
		// logDir is joined to the file name by plain concatenation, so it must already end with a
		// path separator.
		File logFile = new File(AppPaths.logDir + fileName);
		try {
			// 日志文件是否存在
			if (!logFile.exists()) {
				logFile.createNewFile(); // 创建新文件
			} else {
				// The file is renamed to the backup name, and a new empty file is created under
				// the original name. New lines then start again from zero bytes.
				if (logFile.length() > MAX_LOG_SIZE) { // 日志文件是否超过了最大值
					File backupFile = new File(AppPaths.logDir + backupFileName);
					logFile.renameTo(backupFile); // 重命名为备份日志文件
					logFile = new File(AppPaths.logDir + fileName);
					logFile.createNewFile(); // 创建新日志文件
				}
			}
		} catch (Exception e) {

		}
		// The stream is opened in append mode. Each entry is the timestamp, a colon, the message
		// and CRLF.
		try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
			StringBuffer sb = new StringBuffer();
			// 输出时间

			String logTime = "";
			try {
				logTime = DATE_FORMAT.format(new Date());
			} catch (Exception e) {
				logTime = "";
			}
			sb.append(logTime).append(":");
			sb.append(message);
			sb.append("\r\n");
			try {
				fos.write(sb.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// This fallback uses the platform default charset. It runs only if UTF-8 were
				// unsupported.
				fos.write(sb.toString().getBytes());
			}
		} catch (Exception e) {

		}
	}
}

/*
 * Writes each message to logcat and, once setup has given a directory, appends it with a timestamp
 * to a text file there. The file is rotated to a backup name once it passes 2 MB. Every file error
 * is swallowed, so logging never throws to the caller.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	
	public static String LOG_FILE_NAME = "zkpushLog.txt";
	
	private static String backupFileName = "zkpushLog.txt.1";
	private static String logDir;

    private static boolean enabled = true;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void log(String msg){
        if(enabled) {
            Log.i("zkpush", msg);
			// Until setup supplies a non-empty directory, only the logcat line is written.
			if(TextUtils.isEmpty(logDir)){
				return;
			}
			File dir = new File(logDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			// logDir is joined to the file name with no separator added, so it must end with one.
			File file = new File(logDir + LOG_FILE_NAME);
			boolean exists = file.exists();
			try {
				if(!exists){
					file.createNewFile();
				} else if(file.length() > 1024 * 1024 * 2){
					// rotate the log once it grows beyond 2 MB
					file.renameTo(new File(logDir + backupFileName));
					file = new File(logDir + LOG_FILE_NAME);
					try{
						file.createNewFile();
			        } catch (Exception e1) {
			        }
				}
			} catch (Exception e1) {
			}
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				StringBuffer logBuffer = new StringBuffer();
				
				String timeStr = "";
				try {
					timeStr = dateFormat.format(new Date());
				} catch (Exception e) {
				}
				// Each record is the formatted time, a colon, the message and CRLF; a formatting
				// failure leaves the time empty.
				logBuffer.append(timeStr)
						.append(":")
						.append(msg)
						.append("\r\n");
				try {
					fos.write(logBuffer.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					fos.write(logBuffer.toString().getBytes());
				}
			} catch(Exception e){}
        }
    }
    
    public static void setup(boolean enabled, String logDir){
    	Logger.enabled = enabled;
    	Logger.logDir = logDir;
    }
}

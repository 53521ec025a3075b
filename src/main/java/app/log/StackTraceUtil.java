/*
 * Finds the stack frame of the code that called the logger.
 */
package app.log;

/**
 * 调用栈
 */
public class StackTraceUtil {

    /** 调用 Logger 方法的那一层 */
    public static StackTraceElement getCallerElement() {
        // Index 0 is this method, 1 is the Logger method and 2 is its caller. Any wrapper method
        // in between shifts the index.
        return new Throwable().getStackTrace()[2];
    }
}

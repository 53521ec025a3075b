/*
 * Reports the processor count the runtime sees at the moment of the call.
 */
package app.util;

/**
 * CPU信息
 */
public class CpuUtil {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}

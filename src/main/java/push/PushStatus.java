/*
 * Registration result codes passed as code to PushCallback.onRegisterResult.
 */
package push;

/**
 * 注册结果码; 其他值是厂商返回的错误码
 */
public class PushStatus {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
}

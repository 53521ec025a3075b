/*
 * Common reply fields shared by request classes and filled by Gson in DeviceTokenRequest and
 * MessageTask. code and message are strings, success is false when the field is missing, and
 * sysTime has a getter only.
 */
package app.request;

/**
 * 接口返回的公共字段
 */
public class BaseResponse {
    private String code;
    private String message;
    private boolean success;
    private String sysTime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSysTime() {
        return sysTime;
    }
}

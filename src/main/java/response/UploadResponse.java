/*
 * Holds the upload service's result code exactly as given; callers compare it with "0".
 */
package response;

/**
 * 文件上传的应答: 服务返回的结果码, "0" 为成功
 */
public class UploadResponse {
    private String code;

    public UploadResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Describes one file upload. The constructor fixes the endpoint and fills the inherited params
 * with the target directory, tenant, user, file name, size and a signature. fileName, fieldName
 * and filePath are kept for the code that sends the file. parseResponse wraps the trimmed reply
 * text in an UploadResponse, and succeeds only when that text is "0".
 */
package request;

import android.os.Handler;
import android.text.TextUtils;

import app.request.BaseRequest;
import app.util.AppHelper;
import response.UploadResponse;

/**
 * 上传一个文件到文件服务 (AppHelper.getUploadUrl() + /fhUpload/);
 * 结果 UploadResponse 以消息 12 发给 handler
 */
public class UploadRequest extends BaseRequest {
    public static final int MSG_UPLOAD_RESPONSE = 12;

    private final String fileName;
    private final String fieldName;
    private final String filePath;
    private UploadResponse uploadResponse;

    public UploadRequest(Handler handler, String fileName, String fileLength, String corpCode, String urlPath, String fieldName, String filePath) {
        setType(MSG_UPLOAD_RESPONSE);
        setHandler(handler);
        String uploadUrl = AppHelper.getUploadUrl();
        // The path is appended only when missing, so a base URL that already ends with it is not
        // doubled.
        setUrl(uploadUrl.endsWith("/fhUpload/") ? uploadUrl : uploadUrl + "/fhUpload/");
        this.fileName = fileName;
        this.fieldName = fieldName;
        this.filePath = filePath;
        // Adds a trailing slash, so "orders" becomes "orders/"; null or empty is left as is, and
        // null is sent as an empty string below.
        String uploadDir = TextUtils.isEmpty(urlPath) || urlPath.endsWith("/") ? urlPath : urlPath + "/";
        params.put("uploadDir", uploadDir == null ? "" : uploadDir);
        params.put("tenantId", corpCode);
        params.put("userId", AppHelper.getTenantUid());
        params.put("fileName", fileName);
        params.put("fileSize", fileLength);
        // fileLength must be a decimal number; anything else makes Long.parseLong throw
        // NumberFormatException from the constructor.
        params.put("hashCode", AppHelper.buildSignature(fileName, Long.parseLong(fileLength)));
    }

    public String getFileName() {
        return fileName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFilePath() {
        return filePath;
    }

    /** 服务返回的文本即结果码 */
    @Override
    public boolean parseResponse(String response) {
        // A null reply is treated as empty text, which yields the code "" and therefore failure;
        // trimming first lets a reply such as "0" followed by a newline count as success.
        uploadResponse = new UploadResponse(response == null ? "" : response.trim());
        return "0".equals(uploadResponse.getCode());
    }

    @Override
    public UploadResponse getData() {
        return uploadResponse;
    }
}

package upload;

import io.realm.RealmObject;

/**
 * 上传文件信息
 */
public class UploadFileItem extends RealmObject {

    /**
     * 图片ID
     */
    private String photoId;


    /**
     * 本地文件路径
     */
    private String filePath;

    /**
     * 租用ID
     */
    private String tenantId;

    /**
     * 服务器地址
     */
    private String remoteUrl;


    /**
     * 是否需要上传
     */
    private boolean needUpload;

    /**
     * 图片文件名
     */
    private String fileName;

    /**
     * 缩略图路径
     */
    private String thumbnailPath;

    /**
     * New items start with empty strings and needUpload false, so findPendingUploads skips them
     * until markNeedUpload sets the flag.
     */
    public UploadFileItem() {
        super();
        writePhotoId("");
        writeFilePath("");
        writeTenantId("");
        writeRemoteUrl("");
        writeNeedUpload(false);
        writeFileName("");
        writeThumbnailPath("");
    }

    /**
     * fileName and needUpload have no read wrapper; read them through realmGet$fileName and
     * realmGet$needUpload.
     */
    public String readFilePath() {
        return realmGet$filePath();
    }

    public String readTenantId() {
        return realmGet$tenantId();
    }

    public String readPhotoId() {
        return realmGet$photoId();
    }

    public String readThumbnailPath() {
        return realmGet$thumbnailPath();
    }

    public String readRemoteUrl() {
        return realmGet$remoteUrl();
    }

    /**
     * On an object managed by Realm, these writes must run inside a write transaction, as in
     * UploadFileDao's batch updates.
     */
    public void writeFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public void writeTenantId(String tenantId) {
        realmSet$tenantId(tenantId);
    }

    public void writeNeedUpload(boolean needUpload) {
        realmSet$needUpload(needUpload);
    }

    public void writePhotoId(String photoId) {
        realmSet$photoId(photoId);
    }

    public void writeThumbnailPath(String thumbnailPath) {
        realmSet$thumbnailPath(thumbnailPath);
    }

    public void writeFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public void writeRemoteUrl(String remoteUrl) {
        realmSet$remoteUrl(remoteUrl);
    }


    /**
     * These accessors are the only code that touches the fields directly.
     */
    public String realmGet$photoId() {
        return photoId;
    }

    public void realmSet$tenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String realmGet$thumbnailPath() {
        return thumbnailPath;
    }

    public String realmGet$fileName() {
        return fileName;
    }

    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    public String realmGet$filePath() {
        return filePath;
    }

    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    public void realmSet$remoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void realmSet$photoId(String photoId) {
        this.photoId = photoId;
    }

    public String realmGet$remoteUrl() {
        return remoteUrl;
    }

    public boolean realmGet$needUpload() {
        return needUpload;
    }

    public void realmSet$thumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void realmSet$needUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public String realmGet$tenantId() {
        return tenantId;
    }
}

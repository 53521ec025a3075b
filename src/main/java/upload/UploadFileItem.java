package upload;

import io.realm.RealmObject;
import io.realm.b0_2;
import io.realm.internal.RealmObjectProxy;

/**
 * 上传文件信息
 */
public class UploadFileItem extends RealmObject implements b0_2 {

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
     * A new item starts with every string field empty and needUpload false, set through the write
     * methods rather than field initializers.
     */
    public UploadFileItem() {
        super();
        // m() is called before the defaults are written; keep this order.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).m();
        }
        writePhotoId("");
        writeFilePath("");
        writeTenantId("");
        writeRemoteUrl("");
        writeNeedUpload(false);
        writeFileName("");
        writeThumbnailPath("");
    }

    /**
     * Each read and write method goes through the realmGet$ or realmSet$ accessor instead of the
     * field, so an override of those accessors sees every access.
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
     * These accessors implement b0_2 and are the only code that touches the fields directly.
     */
    @Override
    public String realmGet$photoId() {
        return photoId;
    }

    @Override
    public void realmSet$tenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String realmGet$thumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$remoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public void realmSet$photoId(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public String realmGet$remoteUrl() {
        return remoteUrl;
    }

    @Override
    public boolean realmGet$needUpload() {
        return needUpload;
    }

    @Override
    public void realmSet$thumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public void realmSet$needUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    @Override
    public String realmGet$tenantId() {
        return tenantId;
    }
}

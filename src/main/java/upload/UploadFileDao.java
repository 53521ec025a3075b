/*
 * Persists upload records in uploadFile.realm under AppPaths.dataDir, using a configuration built
 * once in the static initializer at schema version 2. findPendingUploads and deleteUploadedPhoto
 * work on the Realm owned by the given UploadService and leave it open. The other methods open
 * their own instance from realmConfig and close it before returning. Reads hand back detached
 * copies that stay usable after close. The batch updates change, in one transaction, every record
 * whose photoId is in the list.
 */
package upload;

import com.wellavan.dhcloud.module.uploadfile.UploadService;

import app.config.AppPaths;
import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileDao {

    public static RealmConfiguration realmConfig;

    static {
        File dir = new File(AppPaths.dataDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Each schema bump needs a matching branch in migrate. The only branch adds tenantId to
        // files at version 1; files at any other old version pass through unchanged.
        realmConfig = new RealmConfiguration.Builder()
                .directory(dir).name("uploadFile.realm")
                .schemaVersion(2)  // 数据库升级需要这个
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        RealmSchema schema = realm.getSchema();
                        if (oldVersion == 1) {
                            schema.get("UploadFileItem").addField("tenantId", String.class);
                        }

                    }
                }).build();
    }


    /**
     * 查询待上传的图片
     */
    public static List<UploadFileItem> findPendingUploads(UploadService service) {

        Realm realm = service.getRealm();
        // Returns detached copies of items flagged for upload, so editing them does not change the
        // stored records.
        RealmResults<UploadFileItem> results = realm.where(UploadFileItem.class)
                .equalTo("needUpload", true).findAll();

        return realm.copyFromRealm(results);
    }


    /**
     * 删除已上次的图片
     */
    public static void deleteUploadedPhoto(UploadService service, String photoId) {
        Realm realm = service.getRealm();
        // If several rows share a photoId, only the first match is deleted.
        UploadFileItem item = realm.where(UploadFileItem.class).equalTo("photoId", photoId).findFirst();
        if (item != null && item.isValid()) {
            realm.beginTransaction();
            item.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * 查找图片
     */
    public static UploadFileItem findPhoto(String photoId) {
        Realm realm= Realm.getInstance(realmConfig);
        UploadFileItem item = realm.where(UploadFileItem.class)
                .equalTo("photoId", photoId).findFirst();
        // Copied before close, because a managed object can't be read after its Realm is closed;
        // no match gives null.
        UploadFileItem result = item == null ? null : realm.copyFromRealm(item);
        realm.close();
        return result;
    }


    /**
     * 保存图片
     */
    public static void savePhoto(UploadFileItem item) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // No field is annotated as a primary key, so every call inserts a new row, even for a
        // photoId that is already stored.
        realm.copyToRealm(item);
        realm.commitTransaction();
        realm.close();
    }

    public static void markNeedUpload(ArrayList<String> photoIds) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        // Setters on the managed results write straight into the database inside this transaction;
        // ids with no stored row are ignored.
        RealmResults<UploadFileItem> results = realm.where(UploadFileItem.class).in(
                "photoId", photoIds.toArray(new String[photoIds.size()])).findAll();
        for (int i = 0; i < results.size(); i++) {
			results.get(i).writeNeedUpload(true);
        }
        realm.insertOrUpdate(results);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 将指定的图片都更新上传时使用缩略图
     */
    public static void updateThumbnailPaths(ArrayList<String> photoIds, String thumbnailPath) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<UploadFileItem> results = realm.where(UploadFileItem.class).in(
                "photoId", photoIds.toArray(new String[photoIds.size()])).findAll();

        // Every matched record gets the same thumbnail path.
        for (int i = 0; i < results.size(); i++) {
			results.get(i).writeThumbnailPath(thumbnailPath);
        }

        realm.insertOrUpdate(results);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 将指定的图片都更新上传完毕的地址
     */
    public static void updateRemoteUrls(ArrayList<String> photoIds, String remoteUrl) {
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        RealmResults<UploadFileItem> results = realm.where(UploadFileItem.class).in(
                "photoId", photoIds.toArray(new String[photoIds.size()])).findAll();

        // Every matched record gets the same remote URL; needUpload keeps its value.
        for (int i = 0; i < results.size(); i++) {
			results.get(i).writeRemoteUrl(remoteUrl);
        }

        realm.insertOrUpdate(results);
        realm.commitTransaction();
        realm.close();
    }


}

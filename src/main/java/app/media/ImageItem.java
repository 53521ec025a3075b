/*
 * Plain holder for one album image: an id, a file path and a display title, each read and written
 * through its own getter and setter with no checks on the values.
 */
package app.media;

/**
 * 相册中的一张图片
 */
public class ImageItem {
    private String id;
    private String path;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

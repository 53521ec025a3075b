/*
 * Serializable bundle of preview arguments carried as an intent extra; urls defaults to an empty
 * list, and current and title can only be written here.
 */
package preview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片预览参数 (extra "preview_data"): 图片地址或路径, 当前图片及其序号, 标题
 */
public class ImagePreviewParams implements Serializable {
    private ArrayList<String> urls = new ArrayList<>();
    private String current;
    /**
     * Position within urls of the image shown first; it is set separately from current, so the
     * caller keeps the two consistent.
     */
    private int currentIndex;
    private String title;

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Carries the text content of one scan, fixed when the event is created.
 */
package app.jsbridge.result;

/**
 * 首页扫一扫的结果, 由 CaptureActivity 发给 MainActivity
 */
public class ScanResultEvent {
    private final String content;

    public ScanResultEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

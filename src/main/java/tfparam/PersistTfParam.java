/*
 * Serializable detection settings for the AI camera, passed as a single object.
 */
package tfparam;

import java.io.Serializable;

/**
 * AI相机的检测参数
 */
public class PersistTfParam implements Serializable {
    public String menuId;
    /** 是否拦截翻拍 */
    public boolean checkFake;
    /** 是否做预览翻拍检测 */
    public boolean detectEnabled;
}

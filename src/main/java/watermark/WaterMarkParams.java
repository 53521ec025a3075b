/*
 * Serializable settings that chooseImage passes to the camera; all fields stay false or null until
 * set.
 */
package watermark;

import java.io.Serializable;

/**
 * chooseImage 传给相机的水印参数
 */
public class WaterMarkParams implements Serializable {
    /** 是否加定位水印 */
    public boolean isWaterMark;
    public String orderNo;
    /** 客户位置 "lat,lng", 用于计算距离 */
    public String cmLocation;
    public String customerName;
    public String submitName;
}

/*
 * Holds what was read for the two slots of a dual-SIM phone through the MSim interface: a slot
 * index, an IMSI and an IMEI per slot, and whether the interface is supported. Fields stay 0, null
 * or false until set, and the IMEI values have setters only.
 */
package app.model;

/**
 * 双卡手机 (MSim 接口) 两个卡槽的信息
 */
public class MsimInfo {
    private int slot1;
    private int slot2;
    private String imsi1;
    private String imsi2;
    private String imei1;
    private String imei2;
    /**
     * False by default, so an instance nobody filled in reports the MSim interface as unsupported.
     */
    private boolean supported;

    public int getSlot1() {
        return slot1;
    }

    public void setSlot1(int slot1) {
        this.slot1 = slot1;
    }

    public int getSlot2() {
        return slot2;
    }

    public void setSlot2(int slot2) {
        this.slot2 = slot2;
    }

    public String getImsi1() {
        return imsi1;
    }

    public void setImsi1(String imsi1) {
        this.imsi1 = imsi1;
    }

    public String getImsi2() {
        return imsi2;
    }

    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}

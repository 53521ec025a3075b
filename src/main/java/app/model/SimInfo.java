/*
 * Holds two-SIM data read through the Gemini interface: a slot number, IMSI, IMEI and phone type
 * per card, plus the default IMSI and a supported flag. Only the two IMSIs and the supported flag
 * can be read back; the other fields have setters only.
 */
package app.model;

/**
 * 双卡手机 (Gemini 接口) 两张卡的信息
 */
public class SimInfo {
    private int sim1Slot;
    private int sim2Slot;
    private String imsi1;
    private String imsi2;
    private String imei1;
    private String imei2;
    private int phoneType1;
    private int phoneType2;
    /**
     * Stays null unless setDefaultImsi is called; nothing here checks that it equals imsi1 or
     * imsi2.
     */
    private String defaultImsi;
    /**
     * False by default, so an unfilled instance reports the Gemini interface as unsupported.
     */
    private boolean supported;

    public void setSim1Slot(int sim1Slot) {
        this.sim1Slot = sim1Slot;
    }

    public void setSim2Slot(int sim2Slot) {
        this.sim2Slot = sim2Slot;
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

    public void setPhoneType1(int phoneType1) {
        this.phoneType1 = phoneType1;
    }

    public void setPhoneType2(int phoneType2) {
        this.phoneType2 = phoneType2;
    }

    public void setDefaultImsi(String defaultImsi) {
        this.defaultImsi = defaultImsi;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}

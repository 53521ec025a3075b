/*
 * Plain entry for one Bluetooth device row in the printer settings list.
 */
package model;

/**
 * 打印设置页列表中的蓝牙设备: type 1 为已配对, 0 为搜索到的
 */
public class PrinterDevice {
    public String name;
    public String address;
    public int bondState;
    public int type;
}

// Stands in for the zbar barcode library (net.sourceforge.zbar, native, not served): one decoded code.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

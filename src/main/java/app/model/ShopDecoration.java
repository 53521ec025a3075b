/*
 * Public-field record for one shop decoration item; every value, sequence included, is kept as a
 * string.
 */
package app.model;

/**
 * 商户装饰项
 */
public class ShopDecoration {
    public String id;
    public String checkStatus;
    public String name;
    public String sequence;
    public String status;
}

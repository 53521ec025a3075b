/*
 * Holds two named int constants in a final class.
 */
package resources;

public final class ResourceIds {

    public static final int popicon_goods = 2131755674;
    public static final int popicon_launcher = 2131755675;
}

/*
 * Identifies the vendor system by querying system properties through the getprop command. The name
 * is cached on first use, and a numeric type code is cached that getRomName maps back to a name.
 * setDisabled forces getRomType to -1, but only before a positive code has been cached.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomDetector {

    private static String romName;
    private static String romVersion;
    private static int romType = -1;

    private static boolean disabled;

    // 判断roms的标识；
    public static boolean isRom(String inRomName) {
        // Once a name is cached it answers every query, so the properties are read at most once.
        if (romName != null) return romName.equals(inRomName);

        // Each probe also stores the property value in romVersion; the first non-empty one wins,
        // in the order MIUI, EMUI, OPPO, VIVO.
        if (!TextUtils.isEmpty(romVersion = getProp("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else {
            romVersion = "unknown";
            // The upper-cased manufacturer becomes the name, so a device whose manufacturer is
            // oppo or vivo still matches those checks.
            romName = Build.MANUFACTURER.toUpperCase();
        }
        return romName.equals(inRomName);
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Logger.log("Unable to read prop " + name + " exception:" + ex.getMessage());
            return null;
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    public static int getRomType() {
        // A -1 result is not cached, so later calls re-run the checks, which are cheap once isRom
        // has cached the name.
        if(romType >= 0) return romType;
        if(disabled) {
            romType = -1;
            return romType;
        }
        if(isMiui()) {
            romType = 1;
        } else if(isEmui()) {
            romType = 2;
        } else if(isVivo()) {
            romType = 3;
        } else if(isOppo()) {
            romType = 4;
        } else {
            romType = -1;
        }
        return romType;
    }
    
    /**
     * Reads only the cached code, so it returns NOPUSH until getRomType has found one of the four
     * systems.
     */
    public static String getRomName(){
    	switch (romType) {
		case 1:
			return "MIUI";
		case 2:
			return "EMUI";
		case 3:
			return "VIVO";
		case 4:
			return "OPPO";
		default:
			return "NOPUSH";
		}
    }
    
    public static void setDisabled(boolean disabled){
    	RomDetector.disabled = disabled;
    }
}

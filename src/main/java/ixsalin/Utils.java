/*
 * Small helpers with no Swing state: which operating system is running, and the "[r,g,b]" text
 * form in which every colour setting is stored, e.g. "[120,224,120]".
 */
package ixsalin;

import java.awt.Color;

public class Utils {

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean onMacOS() {
        return osName().startsWith("mac");
    }

    public static boolean onLinuxOS() {
        return osName().startsWith("linux");
    }

    /**
     * Parses "[r,g,b]" into a Color; the inverse of colorToString.
     */
    public static Color stringToColor(String s) {
        String[] parts = s.trim().replace("[", "").replace("]", "").split(",");
        return new Color(Integer.parseInt(parts[0].trim()),
                         Integer.parseInt(parts[1].trim()),
                         Integer.parseInt(parts[2].trim()));
    }

    public static String colorToString(Color c) {
        return "[" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "]";
    }
}

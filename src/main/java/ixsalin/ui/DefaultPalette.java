/*
 * Takes a snapshot of the look and feel's Color defaults into a static map sorted by key, and
 * later copies those colours back into UIManager for one key, for the keys with a given prefix, or
 * for all keys. init must run first, while the wanted look and feel is active. Before that the map
 * is empty, so lookups return null and resets do nothing. A reset only changes UIManager, so
 * applyChanges must follow to refresh components that already exist.
 */
package ixsalin.ui;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Holds a default palette of the look and feel's colours, to which UI colours
 * can be reset.
 */
public class DefaultPalette {

    private static Map<String, Color> palette;

    static {
        palette = new TreeMap<String, Color>();
    }

    private DefaultPalette() { }

    public static void init() {
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        Enumeration keys = defaults.keys();
        while (keys.hasMoreElements()) {
            Object keyObj = keys.nextElement();
            String key = keyObj.toString();
            if (key.startsWith("class") || key.startsWith("javax")) {
                continue;
            }
            // The lookup uses the key's string form, so a key that is not a String and whose
            // string form is not itself a key yields null and is skipped.
            Object value = defaults.get(key);
            if (value instanceof Color) {
                palette.put(key, (Color)value);
            }
        }
    }

    public static Color getDefault(String key) {
        return palette.get(key);
    }

    /**
     * A key missing from the snapshot is left untouched in UIManager.
     */
    public static void resetToDefault(String key) {
        Color c = palette.get(key);
        if (c != null) {
            UIManager.put(key, c);
        }
    }

    public static void resetToDefaultAll(String keyPrefix) {
        for (String key : palette.keySet()) {
            if (key.startsWith(keyPrefix)) {
                resetToDefault(key);
            }
        }
    }

    public static void resetToDefaultAll() {
        for (String key : palette.keySet()) {
            resetToDefault(key);
        }
    }

    public static void applyChanges(JComponent component) {
        SwingUtilities.updateComponentTreeUI(component);
    }
}

/*
 * The settings store. Every setting is a string kept under a dotted key, such as "font.size" or
 * "colours.foreground". The user's own settings live in .ixsalin.properties in the user's home
 * directory: the file is read at first use and written again on every change. Keys the user has
 * not set fall back to the defaults shipped in the defaults.properties resource beside this class.
 * Each change is announced to the registered listeners, with the key as the property name and
 * the new string (or null when removed) as the new value.
 */
package ixsalin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.TreeSet;

public class Settings {

    private static final PropertyChangeSupport listeners = new PropertyChangeSupport(Settings.class);

    private static Properties properties = null;

    private static File getFile() {
        return new File(System.getProperty("user.home"), ".ixsalin.properties");
    }

    private static synchronized Properties getProperties() {
        if (properties == null) {
            Properties defaults = new Properties();
            try (InputStream in = Settings.class.getResourceAsStream("defaults.properties")) {
                defaults.load(in);
            } catch (IOException | NullPointerException e) {
                System.err.println("IxsaLin: failed to read default settings: " + e);
            }
            properties = new Properties(defaults);
            File file = getFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    System.err.println("IxsaLin: failed to read settings file " + file + ": " + e);
                }
            }
        }
        return properties;
    }

    private static synchronized void save() {
        File file = getFile();
        try (OutputStream out = new FileOutputStream(file)) {
            getProperties().store(out, "IxsaLin settings");
        } catch (IOException e) {
            System.err.println("IxsaLin: failed to write settings file " + file + ": " + e);
        }
    }

    public static String get(String key) {
        return getProperties().getProperty(key);
    }

    public static String get(String key, String defaultValue) {
        return getProperties().getProperty(key, defaultValue);
    }

    public static boolean getAsBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * Throws NumberFormatException when the stored value is not a number.
     */
    public static int getAsInteger(String key, int defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * Stores the value and writes the settings file; a null value removes the key.
     */
    public static void set(String key, String value) {
        String oldValue = get(key);
        if (value == null) {
            getProperties().remove(key);
        } else {
            getProperties().setProperty(key, value);
        }
        save();
        listeners.firePropertyChange(key, oldValue, value);
    }

    public static void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    /**
     * Prints every setting, defaults included, one "key=value" line each, sorted by key.
     */
    public static void writeCopyOfProperties(PrintWriter out) {
        for (String key : new TreeSet<String>(getProperties().stringPropertyNames())) {
            out.println(key + "=" + get(key));
        }
        out.flush();
    }
}

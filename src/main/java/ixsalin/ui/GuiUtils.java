/*
 * Static helpers shared by the Swing screens: centring text and antialiasing for hand-painted
 * components, applying Palette colours to components, mixing colours and picking a contrasting
 * one, frame state and placement, finding fonts from settings, setting up the look and feel, and
 * console dumps of UI defaults and component trees. getHalfwayColor reads the foreground and
 * background settings on every call, so it follows colour changes without any cache. The class
 * keeps no state of its own; each method works on its arguments, Settings, Palette, UIManager and
 * the AWT environment.
 */
package ixsalin.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import ixsalin.Settings;
import ixsalin.Utils;
import ixsalin.ui.laf.JDMetalTheme;

/**
 * Some general utility methods for GUI components.
 */
public class GuiUtils {

    /**
     * Draw centred text on the graphics object w/ offset.
     * @param s the string to draw
     * @param g the graphics object to draw upon
     * @param r the rectangle to centre in 
     * @param xOffset the offset factor for horizontal offset (added to x position)
     * @param yOffset the offset factor for vertical offset (added to y position)
     */
    public static void drawCenteredText(String s, Graphics g, Rectangle r, int xOffset, int yOffset) {
        // Centres against the Graphics origin using only the width and height of r; r.x and r.y
        // are ignored, so a component's getBounds() centres within the component itself. A 100x30
        // rectangle with text 40 wide and 14 high gives x = 50-20 = 30 and a top of 15-7 = 8. The
        // ascent is then added because drawString takes the baseline.
        Rectangle2D r2 = g.getFontMetrics().getStringBounds(s, g);
        int x = (r.width / 2) - ((int) r2.getWidth()/2);
        int y = (r.height / 2) - ((int) r2.getHeight()/2);
        y += g.getFontMetrics().getAscent();
    	
        g.drawString(s, x + xOffset, y + yOffset);
    }

    /**
     * Updates the component's background and foreground to the current UI
     * default (in case it wouldn't update on it's own).
     * @param c the component to update.
     */
    public static void setBGFG(Component c) {
        // Null is ignored. On macOS combo boxes and tabbed panes only get black text and keep
        // their background. All other components take Palette's current colours.
        if (c != null) {
            if (Utils.onMacOS() && (c instanceof JComboBox || c instanceof JTabbedPane)) {
                c.setForeground(Color.BLACK);
            } else {
                c.setForeground(Palette.foreground);
                c.setBackground(Palette.background);
            }
        }
    }

    /**
     * Recursively sets the foreground and background colours on all Components
     * inside the Container given.
     *
     * @param container the Container whose children are to be updated.
     */
    public static void recursiveSetBGFG(Container container) {
        // Only descendants are coloured, not the container passed in. Every Swing component is a
        // Container, so the walk reaches the whole subtree depth first.
        for (Component child : container.getComponents()) {
            setBGFG(child);
            if (child instanceof Container) {
                recursiveSetBGFG((Container) child);
            }
        }
    }

    /**
     * Convenience method to check whether a given string 's' is contained within the
     * given string array 'array'.
     */
    private static boolean inArray(String s, String[] array) {
        // Exact, case-sensitive match, so a choice written with a space after the comma in the
        // setting will not match an installed family name.
        for (int i = 0; i < array.length ; i++) {
            if (array[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a list of available fonts, filtered by the comma-separated 'font.choices'
     * setting.  If 'font.check.override' is set, all the configured choices are
     * returned without checking that they are installed.
     */
    public static List getFontList() {
        List availableFonts = new ArrayList();
        String choicesString = Settings.get("font.choices",
                "Andale Mono,Bitstream Vera Sans Mono,Courier New,Lucida Console,Lucida Sans Typewriter,Monospaced");
        // Splits on bare commas without trimming.
        String[] choices = choicesString.split(",");
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames = ge.getAvailableFontFamilyNames();
        boolean overrideCheck = Settings.getAsBoolean("font.check.override", false);
        // With the override on, the choices come back in their configured order, duplicates
        // included. Otherwise the result follows the order of the installed family list and holds
        // only names found in both lists.
        if (overrideCheck) {
            for (int i = 0; i < choices.length; i++) {
                availableFonts.add(choices[i]);
            }
        } else {
            for (int i = 0; i < fontNames.length; i++) {
                if (inArray(fontNames[i], choices)) {
                    availableFonts.add(fontNames[i]);
                }
            }
        }
        return availableFonts;
    }

    /**
     * Turns on anti-aliasing for the Graphics context given.
     */
    public static void enableAntiAliasing(Graphics g) {
        // The cast expects a Graphics2D, which Swing paint calls supply; any other Graphics throws
        // ClassCastException. The hints stay on the context for all later drawing with it.
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     * Turns off anti-aliasing for the Graphics context given.
     */
    public static void disableAntiAliasing(Graphics g) {
        // Same Graphics2D requirement as enableAntiAliasing.
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Centres the given window on the screen.
     *
     * Note: this must be done after the window size is determined and set
     * (e.g. via setSize, pack, etc).
     *
     * @param window the Window to centre
     */
    public static void centre(Window window) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = window.getSize().width;
        int h = window.getSize().height;
        // An 800x600 window on a 1280x800 screen goes to (240, 100). A window larger than the
        // screen gets negative coordinates.
        int x = (dim.width - w) / 2;
        int y = (dim.height - h) / 2;
        window.setLocation(x, y);
    }

    public static void maximize(Frame frame) {
        int state = frame.getExtendedState();
        // Other state bits, such as ICONIFIED, are kept.
        state |= Frame.MAXIMIZED_BOTH;  // OR the status flag to add the 'maximized' state (both horizontal and vertical)
        frame.setExtendedState(state);
    }

    public static void minimize(Frame frame) {
        int state = frame.getExtendedState();
        // Clears both maximised bits and keeps every other bit. It does not set ICONIFIED, so a
        // frame that was not iconified returns to its normal size.
        state &= ~Frame.MAXIMIZED_BOTH; // NOT it, and AND the status flag to remove the 'maximized' state
        frame.setExtendedState(state);
    }

    /**
     * Sets the user interface to the native look and feel of the operating system,
     * unless overridden in the settings.  The Metal look and feel gets a custom theme.
     */
    public static void setNativeLookAndFeel() {
        
        String nativeLF = UIManager.getSystemLookAndFeelClassName();
        String override = Settings.get("override.native.look.and.feel", null);
        // A non-empty override setting wins over the system class name. Null or empty keeps the
        // system choice.
        if (override != null && override.length() > 0) {
            System.out.println("Overriding Look And Feel from '" + nativeLF + "' to '" + override + "'.");
            nativeLF = override;
        }

        try {
            UIManager.setLookAndFeel(nativeLF);
        } catch (Exception e) {
            // On failure the look and feel installed before stays active, and startup continues.
            System.out.println("Failed to switch to Look And Feel (LAF) '" + nativeLF + ": " + e);
        }
        
        // The check uses whichever look and feel is active after the attempt, so the theme is also
        // installed when Metal remains after a failed switch.
        if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("metal")) {
            System.out.println("Installing custom JDMetalTheme.");
            MetalLookAndFeel.setCurrentTheme(new JDMetalTheme());
            // The theme's colours only reach the defaults when Metal is installed again.
            try {
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            } catch (Exception e) {
                System.out.println("Failed to reinstall Metal with the custom theme: " + e);
            }
        }
    }

    public static void displayLookAndFeelUIValues() {
        UIDefaults uidefs = UIManager.getLookAndFeelDefaults();
        Set keys = uidefs.keySet();
        Map myMap = new TreeMap();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            Object value = uidefs.get(key);
            // Only String and StringBuffer keys are kept; other key types are dropped. The TreeMap
            // sorts them, so the output is alphabetical, one key = value per line.
            if (key instanceof String) {
                myMap.put(key, value);
            } else if (key instanceof StringBuffer) {
                myMap.put(((StringBuffer) key).toString(), value);
            }
        }
        keys = myMap.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            Object value = myMap.get(key);
            System.out.println(key + " = " + value);
        }
    }

    /**
     * Returns a colour 'derived' from mixing two given colours <em>from</em> and <em>to</em>
     * using an additive mixing method, with the fraction of colour <em>to</em> taken given
     * by <em>fractionOfDistance</em>.  In other words, if fractionOfDistance is 0.5f, the
     * resulting colour is a 50/50 mix of the two colours.
     *
     * @param from one colour to consider mixing
     * @param to the other colour to consider mixing
     * @param fractionOfDistance the fraction of the way from <em>from</em> to <em>to</em>
     */
    public static Color deriveColor(Color from, Color to, float fractionOfDistance) {
        float r_a = from.getRed();
        float g_a = from.getGreen();
        float b_a = from.getBlue();

        float r_b = to.getRed();
        float g_b = to.getGreen();
        float b_b = to.getBlue();

        // Linear interpolation per channel: 0 returns from and 1 returns to. Mixing (200,100,50)
        // with (0,0,0) at 0.5 gives (100,50,25), and fractions are truncated, so a channel of 121
        // at 0.5 gives 60. A fraction outside 0 to 1 can push a channel below 0 or above 255,
        // which the Color constructor rejects with IllegalArgumentException.
        float r = r_a + ((r_b - r_a) * fractionOfDistance);
        float g = g_a + ((g_b - g_a) * fractionOfDistance);
        float b = b_a + ((b_b - b_a) * fractionOfDistance);

        // Alpha is not carried over, so the result is opaque.
        return new Color((int)r, (int)g, (int)b);
    }

    /**
     * Returns a "halfway point" colour between foreground and background (as selected in preferences).
     * Useful for highlighting/blending items.
     */
    public static Color getHalfwayColor() {
        String fg = Settings.get("colours.foreground", "[120,224,120]");
        String bg = Settings.get("colours.background", "[0,0,0]");
        
        Color foreground = Utils.stringToColor(fg);
        Color background = Utils.stringToColor(bg);
        
        // With the default settings the result is (60,112,60).
        return deriveColor(foreground, background, 0.5f);
    }

    /**
     * Returns a "visible" colour 'against' the given colour to represent
     * colour options clearly.
     *
     * @return white for all black/very dark colours; black for others
     */
    public static Color getVisibleForegroundColor(Color c) {
        // The channel sum runs from 0 to 765 and is tested against 200. (60,112,60) sums to 232
        // and gets black, while (50,50,50) sums to 150 and gets white.
        int total = c.getRed() + c.getGreen() + c.getBlue();
        if (total > 200) {
            return Color.BLACK;
        }
        return Color.WHITE;
    }

    /**
     * Prints the component tree below the given component, dumping full details
     * of any AquaFileChooserUI found.
     *
     * @param component the component to start from
     * @param level the indentation level
     */
    public static void dumpDebugInfo(Component component, int level) {
        // One space of indent per level, so a level of 0 prints the root unindented.
        for (int i = 0; i < level; i++) {
            System.out.print(" ");
        }
        // Matched on the class name text, so no Aqua class is referenced. A match is dumped in
        // full through reflection, and its children are still walked below.
        if (component.getClass().getName().contains("AquaFileChooserUI")) {
            System.out.println("-------- details ---------");
            dump(component);
            System.out.println("--------------------------");
        } else {
            System.out.println("Component: " + component + " (" + component.getClass().getSimpleName() + ")");
        }
        if (component instanceof Container) {
            Container container = (Container)component;
            for (Component c : container.getComponents()) {
                dumpDebugInfo(c, level + 1);
            }
        }
        
    }

    public static void dump(Object component) {
        System.out.println("" + component.getClass().getName() + " (" + component.getClass().getSimpleName() + ")");
        System.out.println(component);

        System.out.println("Fields:");
        // Lists only the fields declared by the object's own class, not inherited ones. Access is
        // opened for the read and then set back to its earlier flag. Any exception on a field is
        // printed, and the loop goes on to the next field.
        for (Field f : component.getClass().getDeclaredFields()) {
            try {
                boolean acc = f.isAccessible();
                f.setAccessible(true);
                Object val = f.get(component);
                System.out.println("  " + f.getName() + " [" + (Modifier.isPublic(f.getModifiers()) ? "public" : "private") + "] = " + val + " (" + (val == null ? null : val.getClass().getSimpleName()) + ")");
                f.setAccessible(acc);
            } catch (Exception e) {
                System.out.println("Exception accessing field '" + f.getName() + "': " + e);
            }
        }

        System.out.println("Methods:");
        // Lists declared methods with their parameter type names, each followed by a comma and a
        // space.
        for (Method m : component.getClass().getDeclaredMethods()) {
            System.out.print("  " + m.getName() + " [" + (Modifier.isPublic(m.getModifiers()) ? "public" : "private") + "] (");
            for (Class c : m.getParameterTypes()) {
                System.out.print("" + c.getSimpleName() + ", ");
            }
            System.out.println(")");
        }
    }

}

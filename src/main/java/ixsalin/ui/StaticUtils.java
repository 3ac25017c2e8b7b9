/*
 * Layout helper for the settings tabs and the file chooser.
 */
package ixsalin.ui;

import java.awt.Component;
import java.awt.Dimension;

public class StaticUtils {

    /**
     * Fixes the component to the given size by making it its minimum, preferred and maximum size.
     */
    public static void fixSize(Component c, int width, int height) {
        Dimension d = new Dimension(width, height);
        c.setMinimumSize(d);
        c.setPreferredSize(d);
        c.setMaximumSize(d);
    }
}

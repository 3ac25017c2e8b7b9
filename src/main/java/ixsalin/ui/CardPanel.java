/*
 * Base panel for screens that are swapped in and out. Subclasses override the two empty hooks,
 * which run before and after the panel is shown.
 */
package ixsalin.ui;

import javax.swing.JPanel;

public class CardPanel extends JPanel {

    /**
     * Called when this panel is about to be switched to.
     * 
     * By default does nothing, but may be overridden in subclasses to perform
     * initialization before the panel is shown.
     */
    public void switchTo() {
    }

    /**
     * Called when this panel has just been switched to.
     *
     * By default does nothing, but may be overridden in subclasses to perform
     * initialization such as grabbing focus for a starting widget, etc.
     */
    public void switchedTo() {
    }
}

/*
 * A JSpinner that restyles itself on each palette change: lowlight background, foreground text and
 * border, and a fresh basic UI before repainting.
 */
package ixsalin.ui;

import javax.swing.JSpinner;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class JDSpinner extends JSpinner implements PaletteChangeListener {

    /**
     * Creates a new instance
     */
    public JDSpinner() {
        Palette.registerListener(this);
    }

    public void notifyPaletteChanged() {
        setBackground(Palette.lowlight);
        setForeground(Palette.foreground);
        setUI(new BasicSpinnerUI());
        setBorder(new LineBorder(Palette.foreground));
        repaint();
    }
}

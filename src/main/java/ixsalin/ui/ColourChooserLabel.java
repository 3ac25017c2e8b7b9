/*
 * Opaque, centred label that shows a colour as its background, with black or white text chosen for
 * contrast.
 */
package ixsalin.ui;

import java.awt.Color;

import javax.swing.JLabel;

public class ColourChooserLabel extends JLabel {

    public ColourChooserLabel(String s) {
        super(s);
        setHorizontalAlignment(CENTER);
        setOpaque(true);
    }

    public void setColor(Color c) {
        setBackground(c);
        setForeground(GuiUtils.getVisibleForegroundColor(c));
        repaint();
    }

}

/*
 * Label that turns on shape and text antialiasing on its Graphics before each normal label paint.
 */
package ixsalin.ui;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A JLabel that automatically enables antialiasing.
 */
public class AaLabel extends JLabel {

    public AaLabel() {
    }

    public AaLabel(String s) {
        super(s);
    }

    public void paint(Graphics g) {
        GuiUtils.enableAntiAliasing(g);
        super.paint(g);
    }
}

/*
 * Button that paints itself entirely by hand in palette colours and follows palette changes. Each
 * instance registers with Palette when constructed, and notifyPaletteChanged copies Palette's
 * background and foreground, then repaints.
 */
package ixsalin.ui;

import java.awt.Graphics;

import javax.swing.JButton;

public class JDButton extends JButton implements PaletteChangeListener {

    public JDButton() {
        super();
        Palette.registerListener(this);
    }

    public JDButton(String text) {
        super(text);
        Palette.registerListener(this);
    }

    @Override
    public void paintComponent(Graphics g) {

        // Fill with background colour:
        if (isOpaque()) {
            // super.paintComponent is never called, so the look and feel draws nothing. Pressed
            // fills the frame with the halfway colour, rollover adds an inner outline in it, and
            // the frame and text follow in the foreground colour.
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // Manual painting:
        if (getModel().isPressed()) {
            // getHalfwayColor reads the settings on every paint, so colour changes show at the
            // next repaint.
            g.setColor(GuiUtils.getHalfwayColor());
            g.fillRoundRect(0, 0, getWidth()-1, getHeight()-2, 7, 7);
        }
        if (getModel().isRollover()) {
            g.setColor(GuiUtils.getHalfwayColor());
            g.drawRoundRect(2, 2, getWidth()-5, getHeight()-6, 7, 7);
        }
        g.setColor(getForeground());
        g.drawRoundRect(0, 0, getWidth()-1, getHeight()-2, 7, 7);
        GuiUtils.drawCenteredText(getText(), g, getBounds(), 0, -1);
        // On an 80x25 button the frame covers 79x23, and this line runs along y = 24 from x = 5 to
        // 74, just below the frame.
        g.drawLine(5, getHeight()-1, getWidth()-6, getHeight()-1);
    }

    public void notifyPaletteChanged() {
        setBackground(Palette.background);
        setForeground(Palette.foreground);
        repaint();
    }
}

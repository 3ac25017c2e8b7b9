/*
 * A caret drawn as a bar three pixels wide in the text area's caret colour, chosen by the "thick"
 * caret.type setting. Blinking is DefaultCaret's own, so it follows the blink rate JDFrame sets
 * from caret.flashing.
 */
package ixsalin.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

public class ThickCaret extends DefaultCaret {

    /**
     * The width in pixels of the caret drawn at the current position.
     */
    protected int getCaretWidth() {
        return 3;
    }

    @Override
    protected synchronized void damage(Rectangle r) {
        if (r != null && getComponent() != null) {
            x = r.x;
            y = r.y;
            width = getCaretWidth() + 1;
            height = r.height;
            repaint();
        }
    }

    @Override
    public void paint(Graphics g) {
        JTextComponent c = getComponent();
        if (c == null || !isVisible()) {
            return;
        }
        try {
            Rectangle r = c.modelToView2D(getDot()).getBounds();
            g.setColor(c.getCaretColor());
            g.fillRect(r.x, r.y, getCaretWidth(), r.height);
        } catch (BadLocationException e) {
            // No position to draw at, so no caret is drawn.
        }
    }
}

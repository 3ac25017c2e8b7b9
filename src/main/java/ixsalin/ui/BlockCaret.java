/*
 * A caret drawn as a block over the whole character after the caret, chosen by the "block"
 * caret.type setting. The block is drawn in XOR mode against the background, so the character
 * under it stays readable.
 */
package ixsalin.ui;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class BlockCaret extends ThickCaret {

    /**
     * The width of the character after the caret, or of a space at a line end or the text end.
     */
    @Override
    protected int getCaretWidth() {
        JTextComponent c = getComponent();
        char ch = ' ';
        try {
            if (getDot() < c.getDocument().getLength()) {
                ch = c.getText(getDot(), 1).charAt(0);
            }
        } catch (BadLocationException e) {
            // Keeps the width of a space.
        }
        if (Character.isWhitespace(ch)) {
            ch = ' ';
        }
        return c.getFontMetrics(c.getFont()).charWidth(ch);
    }

    @Override
    public void paint(Graphics g) {
        JTextComponent c = getComponent();
        if (c != null) {
            g.setXORMode(c.getBackground());
            super.paint(g);
            g.setPaintMode();
        }
    }
}

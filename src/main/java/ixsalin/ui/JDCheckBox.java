/*
 * Draws a check box by hand: an optional background fill, a 12-pixel square outline with the label
 * to its right, a smaller inner square in the halfway colour while the pointer hovers, and a
 * two-stroke tick when selected. Background and foreground are taken from Palette whenever a
 * palette change is reported.
 */
package ixsalin.ui;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JCheckBox;

public class JDCheckBox extends JCheckBox implements PaletteChangeListener {

	public JDCheckBox() {
		super();
		Palette.registerListener(this);
	}

	public JDCheckBox(String text) {
		super(text);
		Palette.registerListener(this);
	}

	public void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		int cbWidth = 12;

		if (getModel().isRollover()) {
			g.setColor(GuiUtils.getHalfwayColor());
			g.drawRect(2, 3, cbWidth-4, cbWidth-4);
		}

		g.setColor(getForeground());
		// The label starts 6 px past the box, and its baseline is half the height plus the font
		// descent; for example, height 15 and descent 3 give y = 10.
		g.drawString(getText(), cbWidth + 6, getHeight() / 2 + g.getFontMetrics().getDescent() );
		g.drawRect(0, 1, cbWidth, cbWidth);

		if (getModel().isSelected()) {
			GuiUtils.enableAntiAliasing(g);
			g.setColor(getForeground());
			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(new BasicStroke(1.5f));
			// With cbWidth 12, the long stroke runs from (6,8) up to (9,5) and the short one from
			// (5,9) to (3,7), together forming the tick.
			g.drawLine(6, cbWidth-4, cbWidth-3, 5);
			g.drawLine(5, cbWidth-3, 3, cbWidth-5);
		}
	}

	public void notifyPaletteChanged() {
		setBackground(Palette.background);
		setForeground(Palette.foreground);

		repaint();
	}

	public Dimension getMinimumSize() {
		// Width follows the current width, and height is fixed at 15 so the 12 px box drawn at y =
		// 1 fits.
		return new Dimension(getWidth(), 15);
	}
}

/*
 * Paints a filled background and a rounded outline around a component in the current palette
 * colours, with equal insets on all sides.
 */
package ixsalin.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

public class ProperRoundedBorder implements Border, PaletteChangeListener {

	private Color fgColor = new Color(200,250,200);
	private Color bgColor = Color.BLACK;
	
	private int lineWidth = 1;
	private int roundedness = 5;
	private int insets = 3;
	
	public ProperRoundedBorder(Color bg, Color fg, int lineWidth, int roundedness, int insets) {
		this.bgColor = bg;
		this.fgColor = fg;
		this.lineWidth = lineWidth;
		this.roundedness = roundedness;
		this.insets = insets;
		
		// Registration calls notifyPaletteChanged at once, so before the first paint the bg and fg
		// arguments are replaced by Palette's current background and foreground.
		Palette.registerListener(this);
	}
	
	@Override
	public void paintBorder(Component c, Graphics g1, int x, int y, int width,
			int height) {
		Graphics2D g = (Graphics2D)g1;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(bgColor);
		g.fillRect(x, y, width, height);
		g.setColor(fgColor);
        g.setStroke(new BasicStroke(lineWidth));
        // Width and height shrink by lineWidth to keep the stroke inside the bounds; with width
        // 100 and lineWidth 1, the outline spans x to x+99.
        g.drawRoundRect(x, y, width-lineWidth , height-lineWidth, roundedness, roundedness);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(insets,insets,insets,insets);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void notifyPaletteChanged() {
		fgColor = Palette.foreground;
		bgColor = Palette.background;
	}

}

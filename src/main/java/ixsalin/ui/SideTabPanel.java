/*
 * A card-layout panel whose border draws a clickable column of tab labels; each added page becomes
 * a named card framed by a ProperRoundedBorder.
 */
package ixsalin.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.JPanel;

public class SideTabPanel extends JPanel implements PaletteChangeListener{

	private Color fgColor = Palette.foreground;
	private Color bgColor = Palette.background;
	private TabBorder tabBorder;
	
	
	
	public SideTabPanel(Container container) {
		tabBorder = new TabBorder(this, container);
		setLayout(new CardLayout());
		setBorder(tabBorder);
		
		// tabBorder must exist before this, since registration immediately calls
		// notifyPaletteChanged, which recolours it.
		Palette.registerListener(this);
	}
	
	public void addTab(String label, JPanel contents) {
		// The label is both the card name that showTab uses and the caption drawn in the tab
		// column.
		add(contents, label);
		tabBorder.addTab(label, contents);
		
		
		contents.setBorder(new ProperRoundedBorder(bgColor, fgColor, 1, 10, 3));
	}
	
	public void showTab(String name) {
		CardLayout l = (CardLayout)getLayout();
		l.show(this, name);
	}

	public void notifyPaletteChanged() {
		fgColor = Palette.foreground;
		bgColor = Palette.background;
		tabBorder.setBackground(bgColor);
		tabBorder.setForeground(fgColor);
		repaint();
	}

}

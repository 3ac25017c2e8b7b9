/*
 * Recolours a combo box from Palette on each palette notification, giving it a lowlight
 * background, foreground text and a foreground line border. Each notification also installs a
 * fresh BasicComboBoxUI whose popup scroller uses a BasicScrollBarUI for its vertical bar.
 */
package ixsalin.ui;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.ComboPopup;

public class JDComboBox extends JComboBox implements PaletteChangeListener {

	public JDComboBox() {
		super();
		Palette.registerListener(this);
	}

	public void notifyPaletteChanged() {
        setBackground(Palette.lowlight);
		setForeground(Palette.foreground);
		setBorder(new LineBorder(Palette.foreground));
		// The anonymous UI classes need this final reference to build the popup for this combo
		// box.
		final JComboBox comboBox = this;
		setUI(new BasicComboBoxUI() {
				  protected ComboPopup createPopup() {
					  BasicComboPopup popup = new BasicComboPopup(comboBox) {
							  protected JScrollPane createScroller() {
								  JScrollPane p = super.createScroller();
								  p.getVerticalScrollBar().setUI(new BasicScrollBarUI());
								  return p;
							  }
						  };
					  return popup;
				  }
			  });
		repaint();
	}
}

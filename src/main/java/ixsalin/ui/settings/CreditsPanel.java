/*
 * Shows a fixed HTML thank-you message in one label anchored to the top of the panel, and
 * registers as a palette listener so its colours follow the current palette.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ixsalin.ui.GuiUtils;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;

/**
 * The Credits settings panel.
 * 
 */
public class CreditsPanel extends JPanel implements PaletteChangeListener
{
	/**
	 * HTML markup lets the label show a bold heading, line breaks and an indented list of names.
	 */
	private static String text =
			"<html><b>Credits</b>"
					+ "<br><br>IxsaLin has been fortunate enough to attract contributions and suggestions from a great number of people.  Now it's your turn for some long-deserved recognition:"
					+ "<br><br><blockquote>" + "- Brenda Kowal<br>" + "- R. Tanaka<br>" + "- Mira<br>" + "- T. Okafor<br>"
					+ "- Gus<br>" + "- Danny<br>" + "</blockquote><br>" + "... and many more who go unnamed.   Thanks guys!</html>";

	public CreditsPanel()
	{
		initComponents();
		Palette.registerListener(this);
	}

	/**
	 * Builds a titled frame with 3 pixels of padding above and below, and 15 at the sides, inside
	 * the title line.
	 */
	private Border cb(String title)
	{
		Border outer = new TitledBorder(title);
		Border inner = new EmptyBorder(3, 15, 3, 15);

		return new CompoundBorder(outer, inner);
	}

	private void initComponents()
	{
		setLayout(new BorderLayout());

		JLabel thanksEveryone = new JLabel();
		// The foreground is read from the palette once here; later changes arrive through
		// notifyPaletteChanged.
		thanksEveryone.setForeground(Palette.foreground);
		thanksEveryone.setVerticalAlignment(JLabel.TOP);
		thanksEveryone.setText(text);
		// The label fills CENTER but is top-aligned, with 40 pixels above and 50 on the other
		// sides.
		thanksEveryone.setBorder(BorderFactory.createEmptyBorder(40, 50, 50, 50));

		add(thanksEveryone, BorderLayout.CENTER);
	}

	@Override
	public void notifyPaletteChanged()
	{
		// The panel and its label both follow the palette.
		GuiUtils.setBGFG(this);
		GuiUtils.recursiveSetBGFG(this);
	}
}

/*
 * Lets the user pick one of five palette entries by clicking its swatch, then edit that colour
 * with a shared colour chooser below. Clicking a swatch calls displayColourChooser, which records
 * the settings key, remembers the swatch's colour and rewires the chooser's single listener. Each
 * chooser change is then saved to Settings as a string, pushed to the Palette and copied back onto
 * the swatches. Three buttons put the selected entry back to its remembered or default value, or
 * reset every colour. The panel registers as a palette listener so its own borders and labels
 * follow the current colours.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import ixsalin.Settings;
import ixsalin.Utils;
import ixsalin.ui.ColourChangeListener;
import ixsalin.ui.ColourChooserLabel;
import ixsalin.ui.JDButton;
import ixsalin.ui.JDColourChooser;
import ixsalin.ui.JDFrame;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;
import ixsalin.ui.StaticUtils;

/**
 * The Colours settings panel.
 * 
 */
public class ColoursPanel extends JPanel implements PaletteChangeListener
{
	/**
	 * One chooser serves all five entries; displayColourChooser swaps its starting colour and
	 * listener each time another swatch is clicked.
	 */
	private JDColourChooser colorChooser;
	/**
	 * Heading above the chooser naming the entry being edited, e.g. "Caret (Cursor)".
	 */
	private JLabel colorChooserLabel;
	/**
	 * Settings key the chooser writes to, such as "colours.caret"; it is null only while
	 * displayColourChooser is switching entries, which makes chooser events be ignored.
	 */
	private String currentColorChooserSetting;
	/**
	 * Set on each selection; the reset-to-default button builds its key from
	 * currentColorChooserSetting instead.
	 */
	private String currentColorChooserDefaultSetting;
	private ColourChooserLabel currentColourChooserPanel;
	private Color previousColor = null;
	/**
	 * Swatch background captured when an entry is selected, written back by the reset-to-previous
	 * button.
	 */
	private Color colourPrevious = null;

	public ColoursPanel()
	{
		// initComponents must run first: it creates ccPanel and the swatches that the following
		// lines fill and wire.
		initComponents();

		colorChooser = new JDColourChooser();

		// A plain add goes to BorderLayout.CENTER, so the chooser fills ccPanel under the heading
		// placed NORTH.
		ccPanel.add(colorChooser);
		colorChooserLabel = new JLabel();
		colorChooserLabel.setOpaque(true);
		colorChooserLabel.setBorder(new EmptyBorder(5, 10, 10, 10));
		colorChooserLabel.setFont(new Font("Arial", Font.BOLD, 16));
		ccPanel.add(colorChooserLabel, BorderLayout.NORTH);

		ccPanel.validate();

		// Starts with Foreground selected so the chooser has a target key before any click.
		displayColourChooser("Foreground", (ColourChooserLabel) colorPanelForeground, "colours.foreground", "colours.foreground");

		// Each swatch's mouse release selects its own entry; only the heading, settings key and
		// default key differ between the five listeners.
		colorPanelBackground.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				displayColourChooser("Background", (ColourChooserLabel) colorPanelBackground, "colours.background",
						"DEFAULT_COLOUR_BACKGROUND");
			}
		});
		colorPanelForeground.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				displayColourChooser("Foreground", (ColourChooserLabel) colorPanelForeground, "colours.foreground",
						"DEFAULT_COLOUR_FOREGROUND");
			}
		});
		colorPanelSelectionBackground.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				displayColourChooser("Selection Background", (ColourChooserLabel) colorPanelSelectionBackground,
						"colours.selection.background", "DEFAULT_COLOUR_SELECTION_BACKGROUND");
			}
		});
		colorPanelSelectionForeground.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				displayColourChooser("Selection Text", (ColourChooserLabel) colorPanelSelectionForeground, "colours.selection.text",
						"DEFAULT_COLOUR_SELECTION_TEXT");
			}
		});
		colorPanelCaret.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				displayColourChooser("Caret (Cursor)", (ColourChooserLabel) colorPanelCaret, "colours.caret", "DEFAULT_COLOUR_CARET");
			}
		});

		// Paints the swatches from the current Palette, replacing the white fill set in
		// initComponents.
		updatePanelColours();

		// Registered last, once every component that notifyPaletteChanged touches exists.
		Palette.registerListener(this);
	}

	@Override
	public void notifyPaletteChanged()
	{
		// Replaces the bright green starting border of palettePanel with the palette's lowlight
		// colour.
		palettePanel.setBorder(new LineBorder(Palette.lowlight));
		paletteLabel.setForeground(Palette.foreground);
		paletteLabel.setBackground(Palette.background);

		ccPanel.setForeground(Palette.foreground);
		ccPanel.setBackground(Palette.background);

		// Guards against the heading label not having been created yet.
		if (colorChooserLabel != null)
		{
			colorChooserLabel.setForeground(Palette.foreground);
			colorChooserLabel.setBackground(Palette.background);
		}

		repaint();
	}

	/**
	 * Copies the five Palette colours onto their swatches; called at start-up and after every
	 * chooser change so the swatches match the saved settings.
	 */
	private void updatePanelColours()
	{
		((ColourChooserLabel) colorPanelForeground).setColor(Palette.foreground);
		((ColourChooserLabel) colorPanelBackground).setColor(Palette.background);
		((ColourChooserLabel) colorPanelCaret).setColor(Palette.caret);
		((ColourChooserLabel) colorPanelSelectionBackground).setColor(Palette.selectionBackground);
		((ColourChooserLabel) colorPanelSelectionForeground).setColor(Palette.selectionText);
	}

	/**
	 * Points the shared chooser at one palette entry: seeds it from the stored setting, installs
	 * the listener that saves changes, sets the heading and remembers the swatch colour for undo.
	 */
	private void displayColourChooser(String label, ColourChooserLabel colorPanel, String setting, String defaultSetting)
	{
		// Cleared first so that, if setCurrentColor notifies the old listener, its null check
		// stops the new starting colour from being saved under the previously selected key.
		currentColourChooserPanel = null;
		currentColorChooserSetting = null;
		currentColorChooserDefaultSetting = null;

		// The stored string is turned back into a Color with Utils.stringToColor, the inverse of
		// the colorToString used when saving.
		Color currentColor = Utils.stringToColor(Settings.get(setting));
		colorChooser.setCurrentColor(currentColor);

		// Removing every listener before adding one keeps exactly one active, so each chooser
		// change updates only one setting.
		colorChooser.removeAllColourChangeListeners();
		colorChooser.addColourChangeListener(new ColourChangeListener()
		{
			public void colourChanged(Color newColor)
			{
				// The listener reads the field, not a captured copy, so it follows whichever entry
				// is selected and stays silent while entries are being switched.
				if (currentColorChooserSetting == null)
					return;

				// Saves the colour as a string, refreshes the palette for the rest of the UI, then
				// repaints the swatches from the new Palette values.
				Settings.set(currentColorChooserSetting, Utils.colorToString(newColor));

				Palette.updatePaletteUI();
				updatePanelColours();
			}
		});

		colorChooserLabel.setText(label);

		currentColorChooserSetting = setting;
		currentColorChooserDefaultSetting = defaultSetting;
		currentColourChooserPanel = colorPanel;

		// Remembers the swatch's background at selection time for the reset-to-previous button.
		colourPrevious = colorPanel.getBackground();
	}

	private void setColorChooserPanelColors()
	{
		// Skips the repaint while the chooser has not been created.
		if (colorChooser == null)
			return;

		colorChooser.repaint();
	}

	/**
	 * Builds a vertical box holding, from top, the reset buttons, the five swatches, the
	 * instruction label and the chooser area, with glue above and below to centre the group.
	 */
	private void initComponents()
	{
		coloursPanel = new JPanel();
		ccPanel = new JPanel();
		palettePanel = new JPanel();
		colorPanelForeground = new ColourChooserLabel("Foreground");
		colorPanelSelectionForeground = new ColourChooserLabel("Selection Foreground");
		colorPanelCaret = new ColourChooserLabel("Caret (cursor)");
		colorPanelBackground = new ColourChooserLabel("Background");
		colorPanelSelectionBackground = new ColourChooserLabel("Selection Background");
		buttonPanel = new JPanel();
		resetCurrentColourToPrevious = new JDButton();
		resetCurrentColourToDefault = new JDButton();
		resetAllColours = new JDButton();
		paletteLabel = new JLabel();

		coloursPanel.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
		coloursPanel.setOpaque(false);
		ccPanel.setLayout(new BorderLayout());

		// This green border lasts only until notifyPaletteChanged replaces it with a lowlight
		// line.
		palettePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(51, 255, 51)),
				BorderFactory.createEmptyBorder(3, 5, 3, 5)));
		palettePanel.setOpaque(false);
		// Two rows with three columns worked out from five swatches: Foreground, Selection
		// Foreground and Caret on the first row, Background and Selection Background on the
		// second, leaving one cell empty.
		palettePanel.setLayout(new GridLayout(2, 3, 20, 10));

		colorPanelForeground.setBackground(new Color(255, 255, 255));
		palettePanel.add(colorPanelForeground);

		colorPanelSelectionForeground.setBackground(new Color(255, 255, 255));
		palettePanel.add(colorPanelSelectionForeground);

		colorPanelCaret.setBackground(new Color(255, 255, 255));
		palettePanel.add(colorPanelCaret);

		colorPanelBackground.setBackground(new Color(255, 255, 255));
		palettePanel.add(colorPanelBackground);

		colorPanelSelectionBackground.setBackground(new Color(255, 255, 255));
		palettePanel.add(colorPanelSelectionBackground);

		buttonPanel.setOpaque(false);
		resetAllColours.setText("Reset all to defaults");
		resetAllColours.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				resetAllColoursActionPerformed(evt);
			}
		});

		resetCurrentColourToPrevious.setText("Reset current to previous");
		resetCurrentColourToPrevious.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				resetCurrentColourToPreviousActionPerformed(evt);
			}
		});

		resetCurrentColourToDefault.setText("Reset current to default");
		resetCurrentColourToDefault.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				resetCurrentColourToDefaultActionPerformed(evt);
			}
		});

		paletteLabel.setText("Please click on a palette entry above, then adjust to your satisfaction below.");

		buttonPanel.add(resetCurrentColourToPrevious);
		buttonPanel.add(resetCurrentColourToDefault);
		buttonPanel.add(resetAllColours);

		// The wrapper's default FlowLayout centres the fixed-size label inside the box.
		JPanel temp = new JPanel();
		temp.add(paletteLabel);
		temp.setOpaque(false);

		coloursPanel.setLayout(new BoxLayout(coloursPanel, BoxLayout.Y_AXIS));
		coloursPanel.add(Box.createVerticalGlue());
		coloursPanel.add(buttonPanel);
		coloursPanel.add(Box.createVerticalStrut(16));
		coloursPanel.add(palettePanel);
		coloursPanel.add(Box.createVerticalStrut(8));
		coloursPanel.add(temp);
		coloursPanel.add(Box.createVerticalStrut(8));
		coloursPanel.add(ccPanel);
		coloursPanel.add(Box.createVerticalGlue());

		// All four blocks get a fixed width of 550 pixels so the rows line up; heights are 40, 60,
		// 20 and 220.
		StaticUtils.fixSize(buttonPanel, 550, 40);
		StaticUtils.fixSize(palettePanel, 550, 60);
		StaticUtils.fixSize(paletteLabel, 550, 20);
		StaticUtils.fixSize(ccPanel, 550, 220);

		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, coloursPanel);
	}

	/**
	 * Resets every colour through JDFrame, then refreshes the palette; when Background is being
	 * edited, coloursPanel's background is also set to black.
	 */
	private void resetAllColoursActionPerformed(ActionEvent evt)
	{
		JDFrame.getInstance().resetColoursToDefaults();
		Palette.updatePaletteUI();

		if ("colours.background".equals(currentColorChooserSetting))
		{
			coloursPanel.setBackground(Color.BLACK);
		}
	}

	/**
	 * Writes the remembered colour back under the selected key; with nothing remembered the
	 * setting is left alone but the palette is still refreshed. For Background, the panel's own
	 * background also shows the restored colour.
	 */
	private void resetCurrentColourToPreviousActionPerformed(ActionEvent evt)
	{
		if (colourPrevious != null)
		{
			Settings.set(currentColorChooserSetting, Utils.colorToString(colourPrevious));

			if ("colours.background".equals(currentColorChooserSetting))
			{
				coloursPanel.setBackground(colourPrevious);
			}
		}
		Palette.updatePaletteUI();
	}

	private void resetCurrentColourToDefaultActionPerformed(ActionEvent evt)
	{
		// The default is looked up by prefixing the key, e.g. "colours.caret" reads
		// "DEFAULT_colours.caret".
		Settings.set(currentColorChooserSetting, Settings.get("DEFAULT_" + currentColorChooserSetting));

		if ("colours.background".equals(currentColorChooserSetting))
		{
			coloursPanel.setBackground(Utils.stringToColor(Settings.get(currentColorChooserSetting)));
		}

		Palette.updatePaletteUI();
	}

	private JPanel buttonPanel;
	private JPanel ccPanel;
	private JPanel coloursPanel;
	/**
	 * Declared as JLabel but created as ColourChooserLabel, hence the casts wherever their colour
	 * is set.
	 */
	private JLabel colorPanelBackground;
	private JLabel colorPanelCaret;
	private JLabel colorPanelForeground;
	private JLabel colorPanelSelectionBackground;
	private JLabel colorPanelSelectionForeground;
	private JLabel paletteLabel;
	private JPanel palettePanel;
	private JButton resetAllColours;
	private JButton resetCurrentColourToDefault;
	private JButton resetCurrentColourToPrevious;
}

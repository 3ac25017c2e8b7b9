/*
 * Reads the colour settings, derives two extra shades from them, and writes matching colours,
 * borders and, in some cases, fonts into Swing's UIManager defaults. It then notifies every
 * registered PaletteChangeListener. The public static colour fields are the shared state:
 * updatePaletteUI assigns them before notifying, and listeners read them back inside
 * notifyPaletteChanged. Components created later pick up the UIManager defaults when their UI is
 * installed, while components that already exist rely on the listener callback. registerListener
 * fires the callback at once, so a listener ends up in sync whether it registers before or after
 * the first update.
 */
package ixsalin.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.basic.BasicBorders;

import ixsalin.Settings;
import ixsalin.Utils;

/**
 * Handles UI settings, and tracks changes in colour
 */
public class Palette {

	/**
	 * Starting colours, seen by anything that reads these fields before updatePaletteUI first
	 * runs; that method overwrites all seven.
	 */
	public static Color foreground = Color.GREEN;
	public static Color background = Color.BLACK;
	public static Color caret = Color.WHITE;
	public static Color selectionText = Color.CYAN;
	public static Color selectionBackground = Color.BLUE;
	public static Color highlight = new Color(0,128,0);
	public static Color lowlight = new Color(0,64,0);
	
	/**
	 * Listeners in registration order; nothing removes entries, and registering the same object
	 * twice makes it be notified twice per change.
	 */
	private static Vector<PaletteChangeListener> listeners = new Vector<PaletteChangeListener>();
	
	/**
	 * Private, so the class is only used through its static members.
	 */
	private Palette(){
		
	}
	
	/*
	 * Update all buttons, labels, text fields etc to match palette
	 */
	public static void updatePaletteUI() {
		
		// Each setting falls back to the given default string when absent, and all five strings go
		// through Utils.stringToColor below.
		String fg = Settings.get("colours.foreground", "[120,224,120]");
		String bg = Settings.get("colours.background", "[0,0,0]");
		String c = Settings.get("colours.caret", "[51,102,0]");
		String selText = Settings.get("colours.selection.text", "[153,255,153]");
		String selBack = Settings.get("colours.selection.background", "[34,68,0]");
		
		foreground = Utils.stringToColor(fg);
		background = Utils.stringToColor(bg);
		caret = Utils.stringToColor(c);
		selectionText = Utils.stringToColor(selText);
		selectionBackground = Utils.stringToColor(selBack);

		// highlight and lowlight come from both foreground and background through
		// GuiUtils.deriveColor, with factors 0.5 and 0.75, so they change whenever either base
		// colour changes.
		highlight = GuiUtils.deriveColor(foreground, background, 0.5f);
		lowlight = GuiUtils.deriveColor(foreground, background, 0.75f);

		// Border instances reused by several keys below; they capture the new highlight, so they
		// must be built after it is derived.
		Border lineBorder = new LineBorder(highlight);
		// Thickness 1 with the corner flag false; this border is used only for titled borders.
		Border roundedLineBorder = new LineBorder(highlight, 1, false);
		
		// The line border sits outside an empty padding given as top, left, bottom, right pixels,
		// so text fields get 2, 3, 2, 5 inside the line.
		BorderUIResource.CompoundBorderUIResource fieldBorder =  new BorderUIResource.CompoundBorderUIResource(
				lineBorder, new EmptyBorder(2, 3, 2, 5));
		
		BorderUIResource.CompoundBorderUIResource viewBorder = new BorderUIResource.CompoundBorderUIResource(
				new LineBorder(highlight), new EmptyBorder(2, 3, 2, 3));

		// Nests the margin border, a ButtonBorder drawn in highlight and foreground, and 2, 5, 1,
		// 4 padding; toggle buttons always get it, plain buttons only on Linux.
		BorderUIResource.CompoundBorderUIResource buttonBorder =
			new BorderUIResource.CompoundBorderUIResource(
					new BasicBorders.MarginBorder(),
					new BorderUIResource.CompoundBorderUIResource(
							new BasicBorders.ButtonBorder(highlight, highlight, foreground, foreground),
							new EmptyBorder(2, 5, 1, 4))
			);
		

		// Buttons
		UIManager.put("Button.foreground", foreground);
		UIManager.put("Button.background", background);
		if( Utils.onLinuxOS() ) {
			UIManager.put("Button.border", buttonBorder);
		} else {
			// Putting null removes any earlier override of this key, so on other systems plain
			// buttons keep the look and feel's own border.
			UIManager.put("Button.border", null);
		}
		
		UIManager.put("ToggleButton.foreground", foreground);
		UIManager.put("ToggleButton.background", background);
		UIManager.put("ToggleButton.border", buttonBorder);
	
		// Panel/Labels
		UIManager.put("Panel.background", background);
		UIManager.put("Panel.foreground", foreground);
		UIManager.put("Label.background", background);
		UIManager.put("Label.foreground", foreground);

		// Sliders
		UIManager.put("Slider.background", background);
		UIManager.put("Slider.foreground", foreground);
		UIManager.put("Slider.highlight", highlight);
		UIManager.put("Slider.shadow", lowlight);
		UIManager.put("Slider.tickColor", lowlight);

		// Radio button colours
		UIManager.put("RadioButton.background", background);
		UIManager.put("RadioButton.foreground", foreground);
		
		// Text field colours
		UIManager.put("TextField.background", background);
		UIManager.put("TextField.foreground", foreground);
		UIManager.put("TextField.inactiveBackground", background);
		UIManager.put("TextField.inactiveForeground", foreground);

		UIManager.put("TextField.selectionBackground", selectionBackground);
		UIManager.put("TextField.selectionForeground", selectionText);

		UIManager.put("TextField.border", fieldBorder);
		UIManager.put("TextField.caretForeground", highlight);

		// Combo Box	
		UIManager.put("ComboBox.background", lowlight);
		UIManager.put("ComboBox.foreground", foreground);
		UIManager.put("ComboBox.selectionBackground", highlight);
		UIManager.put("ComboBox.selectionForeground", background);

		// Combo Box button
		UIManager.put("ComboBox.buttonBackground", background);
		UIManager.put("ComboBox.buttonShadow", lowlight);
		UIManager.put("ComboBox.buttonDarkShadow", highlight);
		UIManager.put("ComboBox.buttonHighlight", highlight);
		UIManager.put("ComboBox.border", lineBorder);
		
		// Checkbox Colours
		UIManager.put("CheckBox.background", background);
		UIManager.put("CheckBox.foreground", foreground);
		UIManager.put("CheckBox.interiorBackground", background);
		UIManager.put("CheckBox.darkShadow", foreground);
		UIManager.put("CheckBox.highlight", highlight);
		UIManager.put("CheckBox.border", lineBorder);
		
		// List
		UIManager.put("List.background", background);
		UIManager.put("List.foreground", foreground);
		
		// Spinners
		UIManager.put("Spinner.background", background);
		UIManager.put("Spinner.foreground", foreground);
		UIManager.put("Spinner.highlight", highlight);
		UIManager.put("Spinner.border", lineBorder);
		UIManager.put("Spinner.arrowButtonBorder", lineBorder);
		
		// FORMATTED TEXT FIELDS
		UIManager.put("FormattedTextField.background", background);
		UIManager.put("FormattedTextField.foreground", foreground);
		UIManager.put("FormattedTextField.inactiveBackground", background);
		UIManager.put("FormattedTextField.inactiveForeground", foreground);

		UIManager.put("FormattedTextField.selectionBackground", selectionBackground);
		UIManager.put("FormattedTextField.selectionForeground", selectionText);

		UIManager.put("FormattedTextField.border", fieldBorder);
		UIManager.put("FormattedTextField.caretForeground", highlight);
		
		// TITLED BORDERS
		UIManager.put("TitledBorder.titleColor", foreground);
		UIManager.put("TitledBorder.border", roundedLineBorder);

		// SCROLLPANES
		UIManager.put("Viewport.background", background);
		UIManager.put("Viewport.foreground", foreground);
		UIManager.put("ScrollPane.border", viewBorder);
		UIManager.put("ScrollPane.background", background);
		
		// SCROLLPANE / SCROLLBAR
		UIManager.put("ScrollBar.background", background);
		UIManager.put("ScrollBar.foreground", foreground);
		// Color.darker scales each RGB channel by 0.7, so the thumb and its highlight and shadow
		// are one step below lowlight, while its dark shadow stays at lowlight.
		UIManager.put("ScrollBar.thumb", lowlight.darker());	
		UIManager.put("ScrollBar.thumbDarkShadow", lowlight);
		UIManager.put("ScrollBar.thumbHighlight", lowlight.darker());
		UIManager.put("ScrollBar.thumbShadow", lowlight.darker());
		
		UIManager.put("ScrollBar.track", background);

		// TABLES
		UIManager.put("Table.background", background);
		UIManager.put("Table.foreground", foreground);
		UIManager.put("Table.gridColor", lowlight);
		UIManager.put("Table.highlight", lowlight);
		UIManager.put("Table.light", lowlight);
		UIManager.put("TableHeader.background", lowlight);
		UIManager.put("TableHeader.foreground", foreground);
		UIManager.put("TableHeader.cellBorder", lineBorder);

		// FILE CHOOSER
		UIManager.put("FileChooser.listViewBackground", background);
		UIManager.put("ToolBar.background", background);

		// Aqua is detected by the simple class name of the current look and feel; there, tab and
		// combo text are forced to black, replacing the ComboBox.foreground set above, so this
		// block must stay after the combo box section.
		boolean useMacSpecific = UIManager.getLookAndFeel().getClass().getSimpleName().equals("AquaLookAndFeel");
		if( useMacSpecific ) {
			UIManager.put("TabbedPane.foreground", Color.BLACK);
			UIManager.put("ComboBox.foreground", Color.BLACK);
		}

		// Fonts for Linux with Metal, or when forced by settings

		boolean useLinuxMetalSpecific = Utils.onLinuxOS() && UIManager.getLookAndFeel().getClass().getSimpleName().equals("MetalLookAndFeel");
		
		// Fonts are replaced only for Metal on Linux, or when the font.force setting is true
		// (default false).
		if( useLinuxMetalSpecific || Settings.getAsBoolean("font.force", false)) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// The raw List wraps the installed family names so contains can test each candidate.
			List fontNames = Arrays.asList(ge.getAvailableFontFamilyNames());
			// Picks the first installed family from Tahoma, Arial, Verdana; a system with Arial
			// but no Tahoma gets plain 11-point Arial. SansSerif is a Java logical family, so the
			// last fallback still yields a usable font.
			String fontFamily = "Tahoma";
			if(!fontNames.contains(fontFamily))
				fontFamily = "Arial";
			if(!fontNames.contains(fontFamily))
				fontFamily = "Verdana";
			if(!fontNames.contains(fontFamily))
				fontFamily = "SansSerif"; // Shouldn't actually happen
			Font specificFont = new Font(fontFamily, Font.PLAIN, 11);

			// One Font object is shared by every key in this block.
			UIManager.put("Button.font", specificFont);
			UIManager.put("ToggleButton.font", specificFont);
			UIManager.put("RadioButton.font", specificFont);
			UIManager.put("CheckBox.font", specificFont);
			UIManager.put("ColorChooser.font", specificFont);
			UIManager.put("ComboBox.font", specificFont);
			UIManager.put("Label.font", specificFont);
			UIManager.put("List.font", specificFont);
			UIManager.put("MenuBar.font", specificFont);
			UIManager.put("MenuItem.font", specificFont);
			UIManager.put("RadioButtonMenuItem.font", specificFont);
			UIManager.put("CheckBoxMenuItem.font", specificFont);
			UIManager.put("Menu.font", specificFont);
			UIManager.put("PopupMenu.font", specificFont);
			UIManager.put("OptionPane.font", specificFont);
			UIManager.put("Panel.font", specificFont);
			UIManager.put("ProgressBar.font", specificFont);
			UIManager.put("ScrollPane.font", specificFont);
			UIManager.put("Viewport.font", specificFont);
			UIManager.put("TabbedPane.font", specificFont);
			UIManager.put("Table.font", specificFont);
			UIManager.put("TableHeader.font", specificFont);
			UIManager.put("TextField.font", specificFont);
			UIManager.put("PasswordField.font", specificFont);
			UIManager.put("TitledBorder.font", specificFont);
			UIManager.put("ToolBar.font", specificFont);
			UIManager.put("ToolTip.font", specificFont);
			UIManager.put("Tree.font", specificFont);			
		}

		// Runs last so listeners read the colours and UIManager entries already set above.
		notifyAllListeners();
	}

	/**
	 * Calls the new listener straight away so it takes the current colours without waiting for the
	 * next update.
	 */
	public static void registerListener(PaletteChangeListener listener) {
		listeners.add(listener);
		listener.notifyPaletteChanged();
		
	}

	private static void notifyAllListeners() {
		for( PaletteChangeListener listener : listeners )
			listener.notifyPaletteChanged();
	}


}

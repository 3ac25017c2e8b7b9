/*
 * Lets the user choose the editor's font face, point size and antialiasing, shows the result in a
 * preview label, and pushes each change to the main JDFrame and to Settings. The constructor
 * builds the widgets, fills the size list and attaches the listeners. initFonts must be called
 * afterwards to load the stored face, size and antialiasing flag into the controls. Because the
 * dropdown listeners are already attached, initFonts selecting a stored face or size fires them,
 * which applies and saves that value again. Registering with Palette makes notifyPaletteChanged
 * recolour the panel when the palette changes.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import ixsalin.Settings;
import ixsalin.ui.GuiUtils;
import ixsalin.ui.JDCheckBox;
import ixsalin.ui.JDComboBox;
import ixsalin.ui.JDFrame;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;
import ixsalin.ui.StaticUtils;

public class FontPanel extends JPanel implements PaletteChangeListener
{

	private JCheckBox antialiasingCheckbox;
	private JLabel antialiasingLabel;
	private JLabel currentFontLabel;
	private JLabel currentFontPreview;
	private JComboBox fontOptionsDropdown;
	private JLabel fontOptionsLabel;
	private JPanel fontPanel;
	private JLabel fontSizeLabel;
	private JComboBox fontSizeOptionsDropdown;

	public FontPanel()
	{
		initComponents();
		// JComboBox sends one item event for the deselected entry and another for the newly
		// selected one, so a single choice runs updateSelectedFont twice; both runs read the
		// current selection, so they give the same result.
		fontOptionsDropdown.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				String fontName = (String) fontOptionsDropdown.getSelectedItem();
				updateSelectedFont(fontName);
			}
		});
		// Replaces the placeholder items set in initComponents with sizes 8pt to 47pt, each
		// written as the number followed by "pt". initFonts selects by that same format, so a
		// stored size outside this range matches no entry.
		fontSizeOptionsDropdown.removeAllItems();
		for (int i = JDFrame.MIN_FONT_SIZE; i < 48; i++)
		{
			fontSizeOptionsDropdown.addItem(""+i+"pt");
		}
		fontSizeOptionsDropdown.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				String fontSize = (String) fontSizeOptionsDropdown.getSelectedItem();
				// Strips the two-character "pt" suffix before parsing, e.g. "12pt" becomes "12"
				// and then 12.
				Integer size = Integer.parseInt(fontSize.substring(0, fontSize.length()-2));
				Font oldFont = currentFontPreview.getFont();
				// Only the size changes; family and style come from the preview's current font, so
				// a face picked earlier is kept.
				Font f = new Font(oldFont.getFamily(), oldFont.getStyle(), size);
				currentFontPreview.setFont(f);
				currentFontPreview.setText(f.getFamily()+", "+f.getSize()+"pt Plain");
				JDFrame.getInstance().applyFontSize(size);
				Settings.set("font.size", ""+size);
			}
		});
	    antialiasingCheckbox.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        boolean on = antialiasingCheckbox.isSelected();
	        JDFrame.getInstance().setAntialiasing(on);
	        Settings.set("antialiasing", ""+on);
	        currentFontPreview.repaint();
	      }
	    });
	    Palette.registerListener(this);
	}
	
	/**
	 * Mirrors the size listener: keeps the preview's style and size, swaps in the new face, then
	 * applies it to the frame and stores it under "font.selected".
	 */
	private void updateSelectedFont(String fontName)
	{
		Font oldFont = currentFontPreview.getFont();
		Font f = new Font(fontName, oldFont.getStyle(), oldFont.getSize());
		currentFontPreview.setFont(f);
		currentFontPreview.setText(fontName+", "+f.getSize()+"pt Plain");
		JDFrame.getInstance().applyFontFace(fontName);
		Settings.set("font.selected", fontName);
	}
	
	public void notifyPaletteChanged()
	{
		GuiUtils.recursiveSetBGFG(this);
		// A new LineBorder is built because a border's colour is fixed when it is created; this
		// keeps the preview outline in step with Palette.lowlight.
		currentFontPreview.setBorder(new LineBorder(Palette.lowlight));
	}

	public void initFonts()
	{
		String fontFace = Settings.get("font.selected");
		// Falls back to 16 when no size is stored; the face has no fallback here.
		int fontSize = Settings.getAsInteger("font.size", 16);
		Font f = new Font(fontFace, Font.PLAIN, fontSize);
		currentFontPreview.setFont(f);
		currentFontPreview.setText(fontFace+", "+fontSize+"pt Plain");
		List fonts = GuiUtils.getFontList();
		fontOptionsDropdown.removeAllItems();
		Iterator it = fonts.iterator();
		while (it.hasNext())
		{
			String fontName = (String) it.next();
			fontOptionsDropdown.addItem(fontName);
		}
		fontOptionsDropdown.setSelectedItem(fontFace);
		fontSizeOptionsDropdown.setSelectedItem(fontSize+"pt");
		// setSelected does not fire the checkbox's action listener, so this shows the stored
		// antialiasing value but does not send it to the frame.
		antialiasingCheckbox.setSelected(Settings.getAsBoolean("antialiasing", false));
	}
	
   private void initComponents()
   {

	   fontPanel = new JPanel();
	   currentFontLabel = new JLabel();
	   currentFontPreview = new AaSettingsLabel();
	   fontOptionsLabel = new JLabel();
	   fontOptionsDropdown = new JDComboBox();
	   fontSizeLabel = new JLabel();
	   fontSizeOptionsDropdown = new JDComboBox();
	   antialiasingLabel = new JLabel();
	   antialiasingCheckbox = new JDCheckBox();

	   fontPanel.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));

	   currentFontLabel.setFont(new Font("Arial", Font.BOLD, 14));
	   currentFontLabel.setText("Current Font");

	   currentFontPreview.setHorizontalAlignment(SwingConstants.CENTER);
	   currentFontPreview.setText("current font");
	   currentFontPreview.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

	   fontOptionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   fontOptionsLabel.setText("Font Options:");

	   fontSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   fontSizeLabel.setText("Size:");

	   // Placeholder entries only; the constructor clears them and adds the real sizes.
	   fontSizeOptionsDropdown.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

	   antialiasingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   antialiasingLabel.setText("Antialiasing:");

	   antialiasingCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	   antialiasingCheckbox.setMargin(new Insets(0, 0, 0, 0));
	   antialiasingCheckbox.setOpaque(false);
	   
	   JPanel mainPanel = new JPanel();

	   JPanel optionsPanel = new JPanel(new GridLayout(3, 2, 10, 10));

	   StaticUtils.fixSize(currentFontLabel, 400, 22);
   	   StaticUtils.fixSize(currentFontPreview, 400, 60);
	   
   	   setLayout(new BorderLayout());
   	   add(BorderLayout.CENTER, mainPanel);
   	   
	   optionsPanel.add(fontOptionsLabel);
	   optionsPanel.add(fontOptionsDropdown);
	   optionsPanel.add(fontSizeLabel);
	   optionsPanel.add(fontSizeOptionsDropdown);
	   optionsPanel.add(antialiasingLabel);
	   optionsPanel.add(antialiasingCheckbox);
	   StaticUtils.fixSize(optionsPanel, 350, 80);
	   optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 100));
	   
   	   JPanel topPanel = new JPanel();
   	   topPanel.add(currentFontLabel);
   	   topPanel.add(currentFontPreview);
	   // Vertical glue at both ends centres the heading, preview and options grid vertically, with
	   // fixed struts of 30 pixels between them and 130 pixels after them.
	   mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
   	   mainPanel.add(Box.createVerticalGlue());
   	   mainPanel.add(topPanel);
   	   mainPanel.add(Box.createVerticalStrut(30));
   	   mainPanel.add(optionsPanel);
   	   mainPanel.add(Box.createVerticalStrut(130));
   	   mainPanel.add(Box.createVerticalGlue());
   }
   

}

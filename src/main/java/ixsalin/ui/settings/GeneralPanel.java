/*
 * Settings panel for file handling (backups, line endings, character set), editor appearance
 * (command reminder line, caret style and flashing) and screen margins, laid out as three titled
 * FlowBoxPanel groups. The constructor builds the widgets, restyles the margin spinners and fills
 * the dropdowns. It also attaches listeners that write Settings keys and, for the reminder and
 * caret controls, call JDFrame. initGeneral must be called afterwards to load stored values;
 * selecting a stored dropdown entry fires the attached listeners and writes the value back. Margin
 * spinners work differently: their values reach Settings and the frame only when the apply button
 * is pressed.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicSpinnerUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

import ixsalin.Settings;
import ixsalin.ui.FlowBoxPanel;
import ixsalin.ui.GuiUtils;
import ixsalin.ui.JDButton;
import ixsalin.ui.JDCheckBox;
import ixsalin.ui.JDComboBox;
import ixsalin.ui.JDFrame;
import ixsalin.ui.JDSpinner;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;
import ixsalin.ui.StaticUtils;

public class GeneralPanel extends JPanel implements PaletteChangeListener
{

   private JButton applyBorderChangesButton;
   private JLabel backupsLabel;
   private JLabel backupsSavedToLabel;
   private JLabel borderBottomLabel;
   private JSpinner borderBottomSpinner;
   private JLabel borderLeftLabel;
   private JSpinner borderLeftSpinner;
   private JLabel borderRightLabel;
   private JSpinner borderRightSpinner;
   private JLabel borderTopLabel;
   private JSpinner borderTopSpinner;
   private JComboBox caretChoiceDropdown;
   private JCheckBox caretFlashingCheckbox;
   private JLabel caretLabel;
   private FlowBoxPanel generalAppearancePanel;
   private FlowBoxPanel generalFilePanel;
   private JPanel generalPanel;
   private FlowBoxPanel generalScreenBordersPanel;
   private JComboBox lineEndingsDropdown;
   private JLabel lineEndingsLabel;
   private JComboBox charsetDropdown;
   private JLabel charsetLabel;
   private JCheckBox saveBackupsCheckbox;
   private JCheckBox showCommandReminderCheckbox;

	public GeneralPanel()
	{
		initComponents();
		// Must follow initComponents, which creates the four spinners; fix swaps their UI and
		// recolours their editor text fields.
		fix(borderLeftSpinner, borderRightSpinner, borderTopSpinner, borderBottomSpinner);
	    saveBackupsCheckbox.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        // Stored as the string "true" or "false"; unlike the caret and reminder listeners,
	        // this one sends nothing to the frame.
	        boolean on = saveBackupsCheckbox.isSelected();
	        Settings.set("backups.enabled", ""+on);
	      }
	    });
	    
	    // The three item strings are also the values saved under "line.endings". The first item
	    // added becomes selected before the listener is attached, so "mac" shows without an event
	    // until initGeneral selects the stored value.
	    lineEndingsDropdown.removeAllItems();
	    lineEndingsDropdown.addItem("mac");
	    lineEndingsDropdown.addItem("unix");
	    lineEndingsDropdown.addItem("windows");
	    lineEndingsDropdown.addItemListener(new ItemListener()
	    {
	      public void itemStateChanged(ItemEvent evt)
	      {
	        String sel = (String) lineEndingsDropdown.getSelectedItem();
	        Settings.set("line.endings", sel);
	      }
	    });
	    
	    charsetDropdown.removeAllItems();
	    // Charset.availableCharsets returns a map sorted by canonical name, so the list is
	    // alphabetical. Its entries are canonical names such as "UTF-8", which matches the default
	    // used in initGeneral.
	    for (String name : Charset.availableCharsets().keySet())
	    {
	    	charsetDropdown.addItem(name);
	    }
	    charsetDropdown.addItemListener(new ItemListener()
	    {
	      public void itemStateChanged(ItemEvent evt)
	      {
	        String sel = (String) charsetDropdown.getSelectedItem();
	        Settings.set("charset", sel);
	      }
	    });
	    
	    showCommandReminderCheckbox.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        boolean on = showCommandReminderCheckbox.isSelected();
	        Settings.set("command.reminder.display", ""+on);
	        JDFrame.getInstance().initCommandReminder();
	      }
	    });
	    
	    caretChoiceDropdown.removeAllItems();
	    caretChoiceDropdown.addItem("normal");
	    caretChoiceDropdown.addItem("thick");
	    caretChoiceDropdown.addItem("block");
	    // Both caret controls call initCaret only after writing their own key, so whichever
	    // control changes, the call comes after the new value is in Settings.
	    caretChoiceDropdown.addItemListener(new ItemListener()
	    {
	      public void itemStateChanged(ItemEvent evt)
	      {
	        String sel = (String) caretChoiceDropdown.getSelectedItem();
	        Settings.set("caret.type", sel);
	        JDFrame.getInstance().initCaret();
	      }
	    });
	    
	    caretFlashingCheckbox.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        boolean on = caretFlashingCheckbox.isSelected();
	        Settings.set("caret.flashing", ""+on);
	        JDFrame.getInstance().initCaret();
	      }
	    });
	    
	    // The spinners have no listeners of their own, so edits stay local until this button runs.
	    // It copies all four values into Settings in string form (e.g. Integer 100 becomes "100"),
	    // then calls applyMarginSizes.
	    applyBorderChangesButton.addActionListener(new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        Settings.set("margin.left", ""+borderLeftSpinner.getValue());
	        Settings.set("margin.right", ""+borderRightSpinner.getValue());
	        Settings.set("margin.top", ""+borderTopSpinner.getValue());
	        Settings.set("margin.bottom", ""+borderBottomSpinner.getValue());
	        JDFrame.getInstance().applyMarginSizes();
	      }
	    });
	    
	    Palette.registerListener(this);
	}
	

	public void notifyPaletteChanged()
	{
		GuiUtils.recursiveSetBGFG(this);
		
		// After the recursive pass, the four spinners get the palette colours set directly; fix
		// coloured their editor text fields only at construction.
		borderLeftSpinner.setBackground(Palette.background);
		borderRightSpinner.setBackground(Palette.background);
		borderTopSpinner.setBackground(Palette.background);
		borderBottomSpinner.setBackground(Palette.background);
		
		borderLeftSpinner.setForeground(Palette.foreground);
		borderRightSpinner.setForeground(Palette.foreground);
		borderTopSpinner.setForeground(Palette.foreground);
		borderBottomSpinner.setForeground(Palette.foreground);

	}
	

	/**
	 * Loads stored values into the controls and uses the defaults written here when a key is
	 * absent: backups on, UTF-8, no command reminder, flashing caret and 100 for each margin. Line
	 * endings and caret type get no default here.
	 */
	public void initGeneral()
	{
		saveBackupsCheckbox.setSelected(Settings.getAsBoolean("backups.enabled", true));
		// Shows the JVM's temporary directory from java.io.tmpdir, not a stored setting.
		backupsSavedToLabel.setText(System.getProperty("java.io.tmpdir"));
		lineEndingsDropdown.setSelectedItem(Settings.get("line.endings"));
		charsetDropdown.setSelectedItem(Settings.get("charset", "UTF-8"));
		showCommandReminderCheckbox.setSelected(Settings.getAsBoolean("command.reminder.display", false));
		caretChoiceDropdown.setSelectedItem(Settings.get("caret.type"));
		caretFlashingCheckbox.setSelected(Settings.getAsBoolean("caret.flashing", true));
		borderLeftSpinner.setValue(Settings.getAsInteger("margin.left", 100));
		borderRightSpinner.setValue(Settings.getAsInteger("margin.right", 100));
		borderTopSpinner.setValue(Settings.getAsInteger("margin.top", 100));
		borderBottomSpinner.setValue(Settings.getAsInteger("margin.bottom", 100));
	}
	

	
	/**
	 * Gives the spinners and their text fields the basic UI and the palette colours.
	 */
	private void fix(JSpinner ...spinners)
	{
		// Each spinner's editor is cast to JSpinner.DefaultEditor, so a spinner with another kind
		// of editor throws ClassCastException here. The basic UIs replace whatever UI the spinner
		// and its text field had before.
		for (JSpinner spinner : spinners)
		{
		    spinner.setUI(new BasicSpinnerUI());
		    JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)spinner.getEditor();
		    editor.getTextField().setUI(new BasicTextFieldUI());
		    editor.getTextField().setBackground(Palette.background);
		    editor.getTextField().setForeground(Palette.foreground);
		}
	}

	/**
	 * Nests three borders. An empty outer margin of 2 pixels above and 8 below separates the
	 * groups, the titled border draws the caption, and an inner empty border pads the contents by
	 * 4, 8, 6 and 8 pixels (top, left, bottom, right).
	 */
	private Border createTitledBorder(String title)
	{
	   Border outerOuter = BorderFactory.createEmptyBorder(2,0,8,0);
	   Border outer = new javax.swing.border.TitledBorder(title);
	   Border inner = BorderFactory.createEmptyBorder(4, 8, 6, 8);
	   CompoundBorder titledCompound = new javax.swing.border.CompoundBorder(outer, inner);
	   return new javax.swing.border.CompoundBorder(outerOuter, titledCompound);
	}
	
	/**
	 * Runs after initComponents has set each margin label to 60 by 22, so the 80 by 20 size set
	 * here is the one that takes effect; the 8-pixel right border spaces each label from its
	 * spinner.
	 */
	private void setSizes(JLabel label, JSpinner spinner)
	{
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setPreferredSize(new java.awt.Dimension(80, 20));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
		spinner.setPreferredSize(new java.awt.Dimension(60, 18));
	}
	

   private void initComponents()
   {
	   
	   	generalPanel = new JPanel();
	   	
		// The count passed to each FlowBoxPanel matches the get indices used below: 0 to 3 for
		// this group, 0 to 1 for appearance and 0 to 2 for screen borders.
		generalFilePanel = new FlowBoxPanel(4);
		generalFilePanel.setBorder(createTitledBorder("File"));
		StaticUtils.fixSize(generalFilePanel, 420, 160);
	
		generalAppearancePanel = new FlowBoxPanel(2);
		generalAppearancePanel.setBorder(createTitledBorder("Appearance"));
		StaticUtils.fixSize(generalAppearancePanel, 420, 100);
	
		generalScreenBordersPanel = new FlowBoxPanel(3);
		generalScreenBordersPanel.setBorder(createTitledBorder("Screen Borders"));
		StaticUtils.fixSize(generalScreenBordersPanel, 420, 140);
		
	   saveBackupsCheckbox = new JDCheckBox();
	   lineEndingsDropdown = new JDComboBox();
	   lineEndingsLabel = new JLabel();
	   charsetDropdown = new JDComboBox();
	   charsetLabel = new JLabel();
	   backupsLabel = new JLabel();
	   backupsSavedToLabel = new JLabel();
	   showCommandReminderCheckbox = new JDCheckBox();
	   caretLabel = new JLabel();
	   caretChoiceDropdown = new JDComboBox();
	   caretFlashingCheckbox = new JDCheckBox();
	   borderLeftLabel = new JLabel();
	   borderRightLabel = new JLabel();
	   borderTopLabel = new JLabel();
	   borderBottomLabel = new JLabel();
	   borderLeftSpinner = new JDSpinner();
	   borderRightSpinner = new JDSpinner();
	   borderTopSpinner = new JDSpinner();
	   borderBottomSpinner = new JDSpinner();
	   applyBorderChangesButton = new JDButton();
	
	   saveBackupsCheckbox.setText("Periodically save backups");
	   saveBackupsCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	   saveBackupsCheckbox.setMargin(new Insets(0, 0, 0, 0));
	   saveBackupsCheckbox.setOpaque(false);
	
	   lineEndingsLabel.setText("Line endings:");
	   
	   charsetLabel.setText("Character set:");

	   lineEndingsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   charsetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   lineEndingsLabel.setPreferredSize(new java.awt.Dimension(100, 22));
	   charsetLabel.setPreferredSize(new java.awt.Dimension(100, 22));
	   
	   backupsLabel.setText("to:");
	   backupsLabel.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
	
	   backupsSavedToLabel.setFont(new Font("Monospaced", Font.PLAIN, 11));
	   // Placeholder text; initGeneral replaces it with the temporary directory path.
	   backupsSavedToLabel.setText("jLabel8");
	
	   showCommandReminderCheckbox.setText("Show command reminder line at the bottom of the screen?");
	   showCommandReminderCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	   showCommandReminderCheckbox.setMargin(new Insets(0, 0, 0, 0));
	   showCommandReminderCheckbox.setOpaque(false);
	
	   caretLabel.setText("Caret (cursor):");
	
	   caretFlashingCheckbox.setText("Flashing?");
	   caretFlashingCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	   caretFlashingCheckbox.setMargin(new Insets(0, 0, 0, 0));
	   caretFlashingCheckbox.setOpaque(false);
	
	   // Shared by the four margin labels, but setSizes later overrides it with 80 by 20.
	   Dimension labelSize = new Dimension(60, 22);
	   
	   borderLeftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   borderLeftLabel.setText("Left:");
	   borderLeftLabel.setPreferredSize(labelSize);
	
	   borderRightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   borderRightLabel.setText("Right:");
	   borderRightLabel.setPreferredSize(labelSize);
	
	   borderTopLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   borderTopLabel.setText("Top:");
	   borderTopLabel.setPreferredSize(labelSize);
	
	   borderBottomLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   borderBottomLabel.setText("Bottom:");
	   borderBottomLabel.setPreferredSize(labelSize);
	
	   applyBorderChangesButton.setText("apply changes");
	
	   generalFilePanel.get(0).add(saveBackupsCheckbox);

	   generalFilePanel.get(1).add(backupsLabel);
	   generalFilePanel.get(1).add(backupsSavedToLabel);
	
	   generalFilePanel.get(2).add(lineEndingsLabel);
	   generalFilePanel.get(2).add(lineEndingsDropdown);

	   generalFilePanel.get(3).add(charsetLabel);
	   generalFilePanel.get(3).add(charsetDropdown);
	   
	   generalFilePanel.insertVerticalStrut(5, 2);
	   
	   generalAppearancePanel.get(0).add(showCommandReminderCheckbox);
	
	   generalAppearancePanel.get(1).add(caretLabel);
	   generalAppearancePanel.get(1).add(caretChoiceDropdown);
	   generalAppearancePanel.get(1).add(Box.createHorizontalStrut(16));
	   generalAppearancePanel.get(1).add(caretFlashingCheckbox);
	
	   generalScreenBordersPanel.get(0).add(borderLeftLabel);
	   generalScreenBordersPanel.get(0).add(borderLeftSpinner);
	   generalScreenBordersPanel.get(0).add(borderTopLabel);
	   generalScreenBordersPanel.get(0).add(borderTopSpinner);
	
	   generalScreenBordersPanel.get(1).add(borderRightLabel);
	   generalScreenBordersPanel.get(1).add(borderRightSpinner);
	   generalScreenBordersPanel.get(1).add(borderBottomLabel);
	   generalScreenBordersPanel.get(1).add(borderBottomSpinner);

	   generalScreenBordersPanel.insertVerticalStrut(10, 2);
	   
	   generalScreenBordersPanel.setHorizontalAlignment(2, FlowBoxPanel.ALIGN_CENTER);
	   generalScreenBordersPanel.get(2).add(applyBorderChangesButton);
	   
	   setSizes(borderLeftLabel, borderLeftSpinner);
	   setSizes(borderTopLabel, borderTopSpinner);
	   setSizes(borderRightLabel, borderRightSpinner);
	   setSizes(borderBottomLabel, borderBottomSpinner);
	   
	   
	   // Glue above and below centres the three fixed-size groups vertically inside the panel.
	   generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
	   generalPanel.add(Box.createVerticalGlue());
	   generalPanel.add(generalFilePanel);
	   generalPanel.add(generalAppearancePanel);
	   generalPanel.add(generalScreenBordersPanel);
	   generalPanel.add(Box.createVerticalGlue());
   		   
   	   setLayout(new BorderLayout());
   	   add(BorderLayout.CENTER, generalPanel);
   }


}

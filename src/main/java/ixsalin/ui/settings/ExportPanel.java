/*
 * Lets the user pick an export converter from a dropdown and shows a description of the selected
 * one. The choice is stored under "export.converter.selected". initExport fills the dropdown and
 * selects the saved value. updateExportDescription reads the setting back, asks ExportManager for
 * a matching Exporter and shows its description, or a notice that export is unavailable.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import ixsalin.Keys;
import ixsalin.Settings;
import ixsalin.export.ExportManager;
import ixsalin.export.Exporter;
import ixsalin.ui.FlowBoxPanel;
import ixsalin.ui.GuiUtils;
import ixsalin.ui.JDComboBox;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;
import ixsalin.ui.StaticUtils;

/**
 * The Export settings panel.
 * 
 */
public class ExportPanel extends JPanel implements PaletteChangeListener
{
	public ExportPanel()
	{
		initComponents();
		initExport();

		// Added after initExport so the item events fired while the list is filled and selected do
		// not write the setting; each later selection saves the name and refreshes the
		// description.
		converterDropdown.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				String converter = (String) converterDropdown.getSelectedItem();
				Settings.set("export.converter.selected", converter);
				updateExportDescription();
			}
		});

		Palette.registerListener(this);
	}

	@Override
	public void notifyPaletteChanged()
	{
		GuiUtils.recursiveSetBGFG(this);
		// Swaps the plain 10-pixel empty border from initComponents for a lowlight line with 10 by
		// 12 padding inside.
		exportAboutLabel.setBorder(new CompoundBorder(new LineBorder(Palette.lowlight), new EmptyBorder(10, 12, 10, 12)));
	}

	public void initExport()
	{
		// Clears the placeholder items set in initComponents before adding the two real choices.
		converterDropdown.removeAllItems();
		converterDropdown.addItem("None");
		converterDropdown.addItem("Markdown");

		// Selects the saved converter, or "None" when nothing has been saved.
		converterDropdown.setSelectedItem(Settings.get("export.converter.selected", "None"));

		updateExportDescription();
	}

	private void updateExportDescription()
	{
		// Reads the setting rather than the dropdown, so it shows whatever was last saved.
		String converter = Settings.get("export.converter.selected", "None");

		Exporter exporter = ExportManager.getInstance().getExporter(converter);

		// A null exporter means the manager has no converter under that name, so the text says
		// Export will not be available.
		if (exporter == null)
		{
			exportAboutLabel.setText("No converter selected.  'Export' will not be available.");
		}
		else
		{
			exportAboutLabel.setText(exporter.getDescription());
		}
	}

	private void initComponents()
	{
		exportTitleLabel = new JLabel();
		exportDescriptionLabel = new JLabel();
		converterDropdownLabel = new JLabel();
		converterDropdown = new JDComboBox();
		exportAboutLabel = new JLabel();

		// ---- exportTitleLabel ----
		exportTitleLabel.setFont(new Font("Arial", Font.BOLD, 14));
		exportTitleLabel.setText("Export");

		// ---- exportDescriptionLabel ----
		exportDescriptionLabel
				.setText("<html>IxsaLin can export your file through a converter, to turn your text into a different format.<br>To export your file, press "
						+ Keys.getEnglishKeyStringForCommand("export file") + "</html>");
		exportDescriptionLabel.setVerticalAlignment(SwingConstants.TOP);

		// ---- converterDropdownLabel ----
		converterDropdownLabel.setText("Converter:");

		// ---- converterDropdown ----
		converterDropdown.setModel(new DefaultComboBoxModel(new String[]
		{ "Item 1", "Item 2", "Item 3", "Item 4" }));

		// ---- exportAboutLabel ----
		exportAboutLabel.setText(" ");
		exportAboutLabel.setVerticalAlignment(SwingConstants.TOP);
		exportAboutLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// A fixed 500 by 140 size keeps the description box steady as descriptions of different
		// lengths are shown.
		StaticUtils.fixSize(exportAboutLabel, 500, 140);

		setLayout(new BorderLayout());

		JPanel middlePanel = new JPanel();
		// The inner panel keeps its default FlowLayout, so centrePanel stays at its preferred size
		// and is centred horizontally rather than stretched to fill CENTER.
		this.add(BorderLayout.CENTER, middlePanel);

		// Five stacked rows: title, description, converter label with dropdown, description box,
		// and a last row that only holds glue.
		FlowBoxPanel centrePanel = new FlowBoxPanel(5);
		centrePanel.get(0).add(exportTitleLabel);
		centrePanel.get(1).add(exportDescriptionLabel);
		centrePanel.get(2).add(converterDropdownLabel);
		centrePanel.get(2).add(converterDropdown);
		centrePanel.get(3).add(exportAboutLabel);

		centrePanel.insertVerticalStrut(35, 0);
		centrePanel.insertVerticalStrut(10, 3);
		centrePanel.insertVerticalStrut(25, 4);
		centrePanel.get(4).add(Box.createVerticalGlue());

		middlePanel.add(centrePanel);
	}

	private JLabel exportTitleLabel;
	private JLabel exportDescriptionLabel;
	private JLabel converterDropdownLabel;
	private JComboBox converterDropdown;
	private JLabel exportAboutLabel;
}

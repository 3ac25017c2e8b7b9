/*
 * Builds the Advanced settings page, where most controls write straight into Settings as soon as
 * they change, with no separate save step. Check boxes come from createCB, which loads the stored
 * boolean and stores the new state on every click, and the word-count goal field saves on every
 * edit. The timestamp format is the exception: it is stored only when Apply is pressed and the
 * pattern is accepted by SimpleDateFormat, with the result reported in a message label. The panel
 * re-colours itself on palette changes.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicTextFieldUI;

import ixsalin.Settings;
import ixsalin.ui.FlowBoxPanel;
import ixsalin.ui.GuiUtils;
import ixsalin.ui.JDButton;
import ixsalin.ui.JDCheckBox;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;
import ixsalin.ui.StaticUtils;

public class AdvancedPanel extends JPanel implements PaletteChangeListener {


    public AdvancedPanel() {
        initComponents();
        Palette.registerListener(this);
    }

    /**
     * Titled border with 3 pixels of padding above and below and 15 pixels left and right, so the
     * grouped controls sit clear of the frame line.
     */
    private Border cb(String title) {
        Border outer = new TitledBorder(title);
        Border inner = new EmptyBorder(3, 15, 3, 15);
        return new CompoundBorder(outer, inner);
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        // Five bordered sections, indexed 0 to 4 in the order Interaction, Indentation, Search,
        // Line Count and Other, plus a 30-pixel strut inserted at index 0.
        FlowBoxPanel mainPanel = new FlowBoxPanel(5, FlowBoxPanel.ALIGN_LEFT, 0, 0);

        mainPanel.insertVerticalStrut(30, 0);
        mainPanel.get(0).setBorder(cb("Interaction"));
        mainPanel.get(1).setBorder(cb("Indentation"));
        mainPanel.get(2).setBorder(cb("Search"));
        mainPanel.get(3).setBorder(cb("Line Count"));
        mainPanel.get(4).setBorder(cb("Other"));

        JPanel interactionPanel = mainPanel.get(0);
        JPanel indentationPanel = mainPanel.get(1);
        JPanel searchPanel = mainPanel.get(2);
        JPanel lineCountPanel = mainPanel.get(3);
        JPanel formatPanel = mainPanel.get(4);

        // The first four sections stack their contents vertically; the Other section flows the
        // timestamp controls left to right with 5-pixel horizontal gaps.
        interactionPanel.setLayout(new BoxLayout(interactionPanel, BoxLayout.Y_AXIS));
        indentationPanel.setLayout(new BoxLayout(indentationPanel, BoxLayout.Y_AXIS));
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.Y_AXIS));
        lineCountPanel.setLayout(new BoxLayout(lineCountPanel, BoxLayout.Y_AXIS));
        formatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        createCB("No Deletes", interactionPanel, "no.deletes", false);
        createCB("Typewriter Scrolling (experimental)", interactionPanel, "typewriter.scrolling", false);

        createCB("Convert tabs to spaces", indentationPanel, "expand.tabs.to.spaces", false);
        createCB("Inherit indentation after newline", indentationPanel, "inherit.identation.after.newline", false);

        createCB("Case insensitive search", searchPanel, "case.insensitive.search", false);

        // Line Count needs four rows: three check boxes, then a goal row holding a check box, a
        // number field and a label on one line.
        FlowBoxPanel lineCountPanelInternal = new FlowBoxPanel(4, FlowBoxPanel.ALIGN_LEFT, 5, 0);
        lineCountPanel.add(lineCountPanelInternal);


        createCB("Leave line count on screen", lineCountPanelInternal.get(0), "leave.linecount.on.screen", false);
        createCB("Include current position in line count", lineCountPanelInternal.get(1), "include.current.position.in.linecount", false);
        createCB("Count only lines with newlines/carriage-returns", lineCountPanelInternal.get(2), "count.newlines.as.lines", false);

        JPanel goalPanel = lineCountPanelInternal.get(3);
        createCB("Goal", goalPanel, "word.count.goal.enabled", false);
        final JTextField goalWordsField = new JTextField(6);
        goalWordsField.setUI(new BasicTextFieldUI());
        // The saved goal is shown only while the goal is enabled, so a disabled goal starts with
        // an empty field even when a value is stored.
        if (Settings.getAsBoolean("word.count.goal.enabled", false)) {
            goalWordsField.setText(Settings.get("word.count.goal.value"));
        }
        goalPanel.add(goalWordsField);
        goalPanel.add(new JLabel("words"));
        // Every insert, removal or attribute change stores the whole current text, so typing 1500
        // saves "1", "15", "150" and then "1500".
        goalWordsField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent documentEvent) {
                Settings.set("word.count.goal.value", goalWordsField.getText());
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                Settings.set("word.count.goal.value", goalWordsField.getText());
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                Settings.set("word.count.goal.value", goalWordsField.getText());
            }
        });


        final JTextField timestampFormatField = new JTextField(20);
        timestampFormatField.setUI(new BasicTextFieldUI());

        String DEFAULT_TIMESTAMP_FORMAT = "yyyy/MM/dd @ HH:mm:ss z";
        // The field shows the saved pattern, or this default when none is stored; editing it
        // changes nothing until Apply is pressed.
        timestampFormatField.setText(Settings.get("timestamp.format", DEFAULT_TIMESTAMP_FORMAT));

        final JDButton applyButton = new JDButton("Apply");

        final String formatMsg = "(for hints, Google for 'Java SimpleDateFormat')";


        final JLabel msgLabel = new JLabel(formatMsg);
        msgLabel.setHorizontalAlignment(SwingConstants.CENTER);

        formatPanel.add(new JLabel("Timestamp format:"));
        formatPanel.add(timestampFormatField);
        formatPanel.add(applyButton);
        formatPanel.add(msgLabel);


        // Fixed section sizes line the five boxes up at a common 500-pixel width.
        StaticUtils.fixSize(interactionPanel, 500, 80);
        StaticUtils.fixSize(indentationPanel, 500, 80);
        StaticUtils.fixSize(searchPanel, 500, 60);
        StaticUtils.fixSize(lineCountPanel, 500, 140);
        StaticUtils.fixSize(formatPanel, 500, 100);

        // Pinning the message label to 400 by 22 means swapping its text between the hint and the
        // status messages does not shift the layout.
        StaticUtils.fixSize(msgLabel, 400, 22);


        // The work runs on a new thread so that the 1.2-second pause before the hint returns does
        // not block the event thread and freeze the window.
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                new Thread() {
                    public void run() {
                        String fmt = timestampFormatField.getText();
                        try {
                            // constructing the formatter validates the pattern before it is saved
                            new SimpleDateFormat(fmt);
                            Settings.set("timestamp.format", fmt);
                            msgLabel.setText("Applied");
                            try {
                                Thread.sleep(1200);
                            } catch (InterruptedException e) {
                            }
                            msgLabel.setText(formatMsg);
                        } catch (Exception e) {
                            msgLabel.setText("Invalid format - not applied");
                        }
                    }
                }.start();
            }
        });

        add("Center", mainPanel);
    }

    /**
     * Adds a check box to containerPanel, ticks it from the stored value of settingsKey (false
     * when unset) and saves the new state on each click; the box is returned for callers that need
     * it.
     */
    private JCheckBox createCB(String text, JPanel containerPanel, final String settingsKey, boolean defaultValue) {

        final JCheckBox checkBox = new JDCheckBox(text);
        containerPanel.add(checkBox);

        checkBox.setSelected(Settings.getAsBoolean(settingsKey, false));
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Stored as the string "true" or "false"; for example, ticking No Deletes stores
                // "true" under no.deletes.
                Settings.set(settingsKey, "" + checkBox.isSelected());
            }
        });
        return checkBox;
    }

    /**
     * Palette callback that re-applies background and foreground colours to this panel and the
     * controls inside it.
     */
    public void notifyPaletteChanged() {
        GuiUtils.recursiveSetBGFG(this);
    }
}

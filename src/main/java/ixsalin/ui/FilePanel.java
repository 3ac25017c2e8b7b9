/*
 * One card for picking a file to open, save or export: a centred box holding a title, an
 * instruction line and a JDFileChooser, surrounded by blank margin panels sized from the screen. A
 * setTypeTo method fixes the mode, both labels and the chooser type. The chooser then calls back
 * doApprove or doCancel, and doApprove hands the file to JDFrame according to the mode. Approve,
 * cancel and Escape all switch back to the editor card. Colours are read again from settings each
 * time the card is switched to.
 */
package ixsalin.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

import ixsalin.IxsaLin;
import ixsalin.Settings;
import ixsalin.Utils;

/**
 * Screen for choosing/selecting a file.
 */
public class FilePanel extends CardPanel implements JDFileChooserListener {

    /** The desired width/height of this panel in pixels. */
    private int WIDTH = 600, HEIGHT = 400;

    /** The file chooser. */
    private JDFileChooser fileChooser = null;

    /* ----------- Constants for the 'mode' variable ------------ */

    private static final int MODE_OPEN = 1, MODE_SAVE = 2, MODE_EXPORT = 3;

    /** The mode that this file panel is in: open, save or export. */
    private int mode;

    /**
     * Creates a new FilePanel
     */
    public FilePanel() {
        // Creates the labels and margin panels, which applyMarginSizes and setTypeToSave below
        // both need.
        initComponents();

        applyMarginSizes();

        fileChooser = new JDFileChooser();          // must be initialised before calls below ..
        fileChooserPanel.add(fileChooser, BorderLayout.CENTER);
        // The tests look only at the name and are case-sensitive, so notes.backup is hidden but
        // notes.BACKUP is shown, and any entry whose name starts with a dot is hidden.
        fileChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Hide backup files, hidden files and shortcuts:
                if (f.getName().endsWith(".backup")) {
                    return false;
                }
                if (f.getName().startsWith(".")) {
                    return false;
                }
                if (f.getName().endsWith(".lnk")) {
                    return false;
                }
                return true;
            }
            @Override
            public String getDescription() {
                return "All Files";
            }
        });
        // Needs both fileChooser and the labels from initComponents, so it must stay after both.
        // The panel stays in save mode until another setTypeTo call.
        setTypeToSave();    // default behaviour

        // Registers this panel for the doApprove and doCancel callbacks.
        fileChooser.addListener(this);

        initKeys();
        validate();

        // Runs before initColours, so it copies the panel's colours at construction time. switchTo
        // later applies the colours from settings.
        setBGFG(this);
    }

    /**
     * Called by the chooser when the user cancels, so nothing is loaded, saved or exported.
     */
    public void doCancel() {
        exitScreen();
    }

    public void doApprove(File f) {

        // The mode is whatever the last setTypeTo call chose. An unknown value is only logged.
        switch (mode) {
            case MODE_OPEN:
                doOpen(f);
                break;

            case MODE_SAVE:
                doSave(f);
                break;

            case MODE_EXPORT:
                doExport(f);
                break;

            default:
                System.out.println("Error: could not handle unknown FilePanel mode: " + mode);
        }

        // Returns to the editor in every case, the unknown-mode branch included, so the card never
        // stays open after an approval.
        exitScreen();
    }

    /**
     * Actually loads the file given.  This method assumes that existing work has already been saved where necessary.
     * @see #doApprove
     */
    private void doOpen(File f) {
        JDFrame.getInstance().loadFile(f, false);
    }

    /**
     * Actually saves the file given.
     * @see #doApprove
     */
    private void doSave(File f) {
        JDFrame.getInstance().saveFile(f, true);
    }

    /**
     * Actually exports the file given.
     * @see #doApprove
     */
    private void doExport(File f) {
        JDFrame.getInstance().exportFile(f);
    }

    /**
     * Each setTypeTo method changes the mode, both labels and the chooser type together. Call one
     * before the card is shown so the visible text and the approve action match.
     */
    public void setTypeToSave() {
        mode = MODE_SAVE;
        titleLabel.setText("Save ..");
        detailsLabel.setText("Please choose or enter a filename under which to save your current work.");
        fileChooser.setTypeToSave();
    }

    public void setTypeToOpen() {
        mode = MODE_OPEN;
        titleLabel.setText("Open ..");
        detailsLabel.setText("Please choose a file to open in IxsaLin, replacing any existing work.");
        fileChooser.setTypeToOpen();
    }

    public void setTypeToExport() {
        mode = MODE_EXPORT;
        titleLabel.setText("Export ..");
        detailsLabel.setText("Please choose or enter a filename into which to export your current work.");
        fileChooser.setTypeToExport();
    }

    /**
     * Sets the 'suggested save filename' for this file dialog.
     * @param suggestion The filename to suggest the user saves to.
     */
    public void setSuggestedFilename(String suggestion) {
        // Forwards the name to the chooser as its preselected file name.
        fileChooser.setSelectedFilename(suggestion);
    }

    /**
     * Update UI colours from settings.
     */
    private void initColours() {

        // The setting strings are turned into colours by Utils.stringToColor, and the given
        // defaults are used when a setting is unset.
        String fg = Settings.get("colours.foreground", "[120,224,120]");
        String bg = Settings.get("colours.background", "[0,0,0]");

        Color foreground = Utils.stringToColor(fg);
        Color background = Utils.stringToColor(bg);

        // Halfway mix used for the border line. With the defaults, (120,224,120) and (0,0,0) give
        // (60,112,60).
        Color highlight = GuiUtils.deriveColor(foreground, background, 0.5f);

        // The main panel itself
        setBackground(background);
        setForeground(foreground);

        // Background panels around main file panel (to give border):
        leftPanel.setBackground(background);
        leftPanel.setForeground(background);
        rightPanel.setBackground(background);
        rightPanel.setForeground(background);
        bottomPanel.setBackground(background);
        bottomPanel.setForeground(background);
        topPanel.setBackground(background);
        topPanel.setForeground(background);
        
        // Set border of main panel:
        mainPanel.setBackground(background);
        // A 1-pixel highlight line outside a 15-pixel empty gap on each side frames the chooser
        // box.
        Border line = new LineBorder(highlight, 1);
        Border gap = BorderFactory.createEmptyBorder(15, 15, 15, 15);
        Border composite = BorderFactory.createCompoundBorder(line, gap);
        mainPanel.setBorder(composite);

        // The UI tree is refreshed first and the explicit colours are set after it, so these calls
        // are the last colour changes made on these components.
        SwingUtilities.updateComponentTreeUI(this);
        fileChooser.updateUI();
        setBGFG(this);
        setBGFG(titleLabel);
        setBGFG(detailsLabel);
        setBGFG(mainPanel);
    }

    /**
     * Updates the component's background and foreground to those of this panel.
     * @param c the component to update.
     */
    private void setBGFG(Component c) {
        // Null is ignored. On macOS a JComboBox only gets black text and keeps its background. Any
        // other component copies this panel's current colours, so callers must set the panel's own
        // colours first.
        if (c != null) {
            if (c instanceof JComboBox && Utils.onMacOS()) {
                c.setForeground(Color.BLACK);
            } else {
                c.setForeground(getForeground());
                c.setBackground(getBackground());
            }
        }
    }

    /**
     * Initializes keyboard shortcuts.
     */
    private void initKeys() {

        // Escape returns to the editor without calling doApprove, so nothing is opened, saved or
        // exported. WHEN_IN_FOCUSED_WINDOW makes it fire while any component in the window has
        // focus.
        registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitScreen();   // return to editor screen
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Sets up colours and shows the file chooser.
     */
    public void switchTo() {
        // Colours are applied again on each switch, so setting changes made since the last visit
        // show up.
        initColours();
        fileChooser.switchTo();
        fileChooser.setVisible(true);
        IxsaLin.moveMouseCentre();
    }

    public void switchedTo() {
        // Focus is requested here rather than in switchTo because requestFocus only succeeds once
        // the component is visible, which is true only after the switch.
        fileChooser.requestFocus();
    }

    /**
     * Transfers focus back to main editor screen.
     */
    private void exitScreen() {
        JDFrame.getInstance().switchToCard(JDFrame.CARD_EDITOR);
    }

    /**
     * Sets sizes of blank "margin" panels that surround the file dialog.  This is to facilitate
     * a more narrow and less massive file chooser in the centre.
     */
    private void applyMarginSizes() {
        // The screen size is read once, at construction. On a 1280x800 screen the horizontal
        // padding is (1280-600)/2 = 340 and the vertical padding is (800-400)/2 = 200, which
        // leaves a 600x400 centre. A screen narrower than 600 would give a negative padding, which
        // is clamped to 0.
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int horizontalPadding = ((int)screenSize.getWidth() - WIDTH) / 2;
        int verticalPadding = ((int)screenSize.getHeight() - HEIGHT) / 2;

        // Ensure margins are not less than zero:
        if (horizontalPadding < 0) horizontalPadding = 0;
        if (verticalPadding < 0) verticalPadding = 0;

        // During layout BorderLayout uses only the width of the WEST and EAST panels and only the
        // height of the NORTH and SOUTH panels, so the fixed 100 in the other dimension does not
        // set those sizes.
        leftPanel.setPreferredSize(new Dimension(horizontalPadding, 100));
        rightPanel.setPreferredSize(new Dimension(horizontalPadding, 100));
        topPanel.setPreferredSize(new Dimension(100, verticalPadding));
        bottomPanel.setPreferredSize(new Dimension(100, verticalPadding));
        leftPanel.setMinimumSize(new Dimension(horizontalPadding, 100));
        rightPanel.setMinimumSize(new Dimension(horizontalPadding, 100));
        topPanel.setMinimumSize(new Dimension(100, verticalPadding));
        bottomPanel.setMinimumSize(new Dimension(100, verticalPadding));
        leftPanel.setMaximumSize(new Dimension(horizontalPadding, 100));
        rightPanel.setMaximumSize(new Dimension(horizontalPadding, 100));
        topPanel.setMaximumSize(new Dimension(100, verticalPadding));
        bottomPanel.setMaximumSize(new Dimension(100, verticalPadding));
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds four margin panels around a three-row FlowBoxPanel that holds the title, the
        // details line and the chooser container.
        topPanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();
        leftPanel = new javax.swing.JPanel();
        rightPanel = new javax.swing.JPanel();
        mainPanel = new FlowBoxPanel(3);
        fileChooserPanel = new javax.swing.JPanel();
        titleLabel = new AaLabel();
        detailsLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        add(topPanel, java.awt.BorderLayout.NORTH);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);

        add(leftPanel, java.awt.BorderLayout.WEST);

        add(rightPanel, java.awt.BorderLayout.EAST);

        fileChooserPanel.setLayout(new java.awt.BorderLayout());

        fileChooserPanel.setBackground(new java.awt.Color(204, 204, 204));
        // Not opaque, so the grey background set above is never painted.
        fileChooserPanel.setOpaque(false);
        // Style 0 is Font.PLAIN.
        titleLabel.setFont(new java.awt.Font("Arial", 0, 18));
        // Initial texts. Every setTypeTo method replaces both, and the constructor calls
        // setTypeToSave.
        titleLabel.setText("jLabel1");
        detailsLabel.setText("jLabel2");
        mainPanel.setOpaque(false);
        // Row 0 holds the title, row 1 the details and row 2 the chooser container, which its
        // BorderLayout stretches to fill the row.
        mainPanel.get(0).add(titleLabel);
        mainPanel.get(1).add(detailsLabel);
        mainPanel.get(2).setLayout(new java.awt.BorderLayout());

        mainPanel.get(2).add("Center", fileChooserPanel);

        add(mainPanel, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel detailsLabel;
    /**
     * Holds the JDFileChooser in its centre, added by the constructor.
     */
    private javax.swing.JPanel fileChooserPanel;
    private javax.swing.JPanel leftPanel;
    /**
     * Three-row box whose border initColours sets.
     */
    private FlowBoxPanel mainPanel;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JPanel bottomPanel;
    // End of variables declaration//GEN-END:variables

}

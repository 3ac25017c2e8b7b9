/*
 * Builds the About settings page, with a centred block of fixed text, a titled details box showing
 * program version, operating system and Java runtime, and a button that writes debugging
 * information and reports the outcome. initComponents lays out every component once, in the
 * constructor, with initial label texts. initAbout then fills in the live values and clears the
 * debug message. The panel registers with Palette so that palette changes re-colour it.
 */
package ixsalin.ui.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ixsalin.Version;
import ixsalin.ui.FlowBoxPanel;
import ixsalin.ui.GuiUtils;
import ixsalin.ui.JDButton;
import ixsalin.ui.JDFrame;
import ixsalin.ui.Palette;
import ixsalin.ui.PaletteChangeListener;
import ixsalin.ui.StaticUtils;

public class AboutPanel extends JPanel implements PaletteChangeListener {


    private JLabel writtenByLabel;
    private JLabel pleaseVisitLabel;
    private JLabel aboutLabelWebsite;
    private FlowBoxPanel detailsPanel;
    private JButton dumpDebugButton;
    private JLabel dumpDebugLabel;
    private JLabel javaVersionLabel;
    private JLabel javaVersionNameLabel;
    private JLabel operatingSystemLabel;
    private JLabel operatingSystemNameLabel;
    private JLabel screenshotLabel;
    private JLabel versionLabel;
    private JLabel versionNameLabel;

    public AboutPanel() {
        initComponents();
        // The debug status label starts empty, so nothing shows until the dump button has been
        // pressed.
        dumpDebugLabel.setText("");
        Palette.registerListener(this);
    }

    /**
     * Palette callback that re-applies background and foreground colours to this panel and the
     * components inside it.
     */
    public void notifyPaletteChanged() {
        GuiUtils.recursiveSetBGFG(this);
    }


    /**
     * Shows the version and system properties, each as "value (detail)", for example os.name
     * followed by os.version in brackets. It also clears any earlier dump message, so calling it
     * again resets that status.
     */
    public void initAbout() {
        versionLabel.setText(Version.getVersion());

        operatingSystemLabel.setText(System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");

        javaVersionLabel.setText(System.getProperty("java.runtime.version") + " (" + System.getProperty("java.vendor") + ")");

        dumpDebugLabel.setText("");
    }

    private void initComponents() {

        writtenByLabel = new JLabel();
        pleaseVisitLabel = new JLabel();
        // The details box uses five rows, filled by index below: version, operating system, Java,
        // the dump button and the screenshot hint.
        detailsPanel = new FlowBoxPanel(5);
        javaVersionNameLabel = new JLabel();
        operatingSystemNameLabel = new JLabel();
        versionNameLabel = new JLabel();
        versionLabel = new JLabel();
        operatingSystemLabel = new JLabel();
        javaVersionLabel = new JLabel();
        dumpDebugButton = new JDButton();
        screenshotLabel = new JLabel();
        aboutLabelWebsite = new JLabel();
        dumpDebugLabel = new JLabel();

        setPreferredSize(new java.awt.Dimension(520, 400));

        writtenByLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        writtenByLabel.setHorizontalAlignment(SwingConstants.CENTER);
        writtenByLabel.setText("IxsaLin was written by Alex Sample.  Please report any bugs at bugs.app-site.example.");

        pleaseVisitLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        pleaseVisitLabel.setHorizontalAlignment(SwingConstants.CENTER);
        pleaseVisitLabel.setText("<html>Please visit the IxsaLin website for the latest updates,<br>sightings and link to the online IxsaLin discussion group.</html>");

        detailsPanel.setBorder(BorderFactory.createTitledBorder("Details"));

        javaVersionNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        javaVersionNameLabel.setText("Java Version:");

        operatingSystemNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        operatingSystemNameLabel.setText("Operating System:");

        versionNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        versionNameLabel.setText("Version:");

        // These texts are replaced by initAbout with the real values.
        versionLabel.setText("jLabel3");

        operatingSystemLabel.setText("operatingSystemLabel");

        javaVersionLabel.setText("jLabel7");

        dumpDebugButton.setText("Dump Debugging Details");
        dumpDebugButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dumpDebugButtonActionPerformed(evt);
            }
        });

        screenshotLabel.setHorizontalAlignment(SwingConstants.CENTER);
        screenshotLabel.setText("(additionally, Ctrl-F11 will write a screenshot)");

        aboutLabelWebsite.setFont(new java.awt.Font("Monospaced", 0, 14));
        aboutLabelWebsite.setHorizontalAlignment(SwingConstants.CENTER);
        aboutLabelWebsite.setText("www.app-site.example/ixsalin");

        // Each of the first three rows pairs a right-aligned caption with its value label.
        detailsPanel.get(0).add(versionNameLabel);
        detailsPanel.get(0).add(versionLabel);

        detailsPanel.get(1).add(operatingSystemNameLabel);
        detailsPanel.get(1).add(operatingSystemLabel);

        detailsPanel.get(2).add(javaVersionNameLabel);
        detailsPanel.get(2).add(javaVersionLabel);

        detailsPanel.get(3).add(dumpDebugButton);


        detailsPanel.get(4).add(screenshotLabel);

        // Only the button row (3) and the hint row (4) are set to centred; the caption rows keep
        // whatever alignment FlowBoxPanel gives them.
        detailsPanel.setHorizontalAlignment(3, FlowLayout.CENTER);
        detailsPanel.setHorizontalAlignment(4, FlowLayout.CENTER);

        // Pinning the box at 400 by 180 keeps its size independent of how long the OS or Java
        // strings turn out to be.
        StaticUtils.fixSize(detailsPanel, 400, 180);







        // Three rows hold the credit line, the website hint and the address, with struts of 8 and
        // 16 inserted between them.
        FlowBoxPanel topPanel = new FlowBoxPanel(3, FlowBoxPanel.ALIGN_CENTER, 0, 0);
        topPanel.get(0).add(writtenByLabel);
        topPanel.insertVerticalStrut(8, 1);

        topPanel.get(1).add(pleaseVisitLabel);
        topPanel.insertVerticalStrut(16, 2);

        topPanel.get(2).add(aboutLabelWebsite);

        StaticUtils.fixSize(topPanel, 600, 120);

        // A plain JPanel uses FlowLayout, so wrapping the details box and the status label keeps
        // each at its preferred size and centred, rather than stretched by the vertical Box.
        JPanel tmpDetailsPanel = new JPanel();
        tmpDetailsPanel.add(detailsPanel);

        JPanel tmpDDPanel = new JPanel();
        tmpDDPanel.add(dumpDebugLabel);

        // Vertical stack with fixed gaps of 20, 40 and 60 pixels; the closing glue absorbs any
        // spare height so the content stays at the top.
        Box mainPanel = new Box(BoxLayout.Y_AXIS);
        mainPanel.add(Box.createVerticalStrut(20));
        mainPanel.add(topPanel);
        mainPanel.add(Box.createVerticalStrut(40));
        mainPanel.add(tmpDetailsPanel);
        mainPanel.add(Box.createVerticalStrut(60));
        mainPanel.add(tmpDDPanel);
        mainPanel.add(Box.createVerticalGlue());



        // The BorderLayout centre stretches tmpPanel to fill the page, while tmpPanel's FlowLayout
        // keeps mainPanel at its preferred size and centres it.
        JPanel tmpPanel = new JPanel();
        tmpPanel.add(mainPanel);
        StaticUtils.fixSize(tmpPanel, 550, 550);

        setLayout(new BorderLayout());
        add("Center", tmpPanel);
    }

    /**
     * JDFrame returns the name of the written file, or null when writing failed; in both cases the
     * result appears in the status label under the details box.
     */
    private void dumpDebugButtonActionPerformed(ActionEvent evt) {
        String filename = JDFrame.getInstance().dumpDebuggingInfo();
        if (filename != null) {
            dumpDebugLabel.setText("Written to " + filename);
        } else {
            dumpDebugLabel.setText("Error writing debug file.");
        }
    }

}

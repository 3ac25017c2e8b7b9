/*
 * Builds the settings screen: a fixed 800 by 600 central panel with a heading, a side-tabbed area
 * of seven settings pages and an escape hint. Four padding panels surround it and are sized to
 * centre it on the screen. Padding is recomputed at construction and each time the panel is shown.
 * Escape or the X button returns to the editor card. The surrounding panels and labels follow
 * palette changes through the listener callback.
 */
package ixsalin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicButtonUI;

import ixsalin.IxsaLin;
import ixsalin.ui.settings.AboutPanel;
import ixsalin.ui.settings.AdvancedPanel;
import ixsalin.ui.settings.ColoursPanel;
import ixsalin.ui.settings.CreditsPanel;
import ixsalin.ui.settings.ExportPanel;
import ixsalin.ui.settings.FontPanel;
import ixsalin.ui.settings.GeneralPanel;

public class SettingsPanel extends CardPanel implements PaletteChangeListener {

	private AboutPanel aboutPanel;
	private GeneralPanel generalPanel;
	private ColoursPanel coloursPanel;
	private FontPanel fontPanel;
	private ExportPanel exportPanel;
	private AdvancedPanel advancedPanel;
	private CreditsPanel creditsPanel;
	private JPanel bottomPanel;
	private JLabel escapeHint;
	private JLabel headingLabel;
	private JPanel leftPanel;
	private JPanel mainPanel;
	private JPanel rightPanel;
	private JPanel tabPane;
	private JPanel topPanel;
	
	/**
	 * These must match the main panel size set in initComponents, because applyMarginSizes centres
	 * a block of exactly this size.
	 */
	private int WIDTH = 800;
	private int HEIGHT = 600;
	/**
	 * Components recoloured on each palette change, filled by keepInColorSync.
	 */
	private Vector<Component> thingsToKeepInColorSync = new Vector<Component>();
	
	public SettingsPanel() {
		
		// Must run first: it creates tabPane as a SideTabPanel, which the cast below relies on,
		// and the padding panels that applyMarginSizes resizes.
		initComponents();
		aboutPanel = new AboutPanel();
		generalPanel = new GeneralPanel();
		coloursPanel = new ColoursPanel();
		fontPanel = new FontPanel();
		exportPanel = new ExportPanel();
		advancedPanel = new AdvancedPanel();
		creditsPanel = new CreditsPanel();

		SideTabPanel sideTabPanel = (SideTabPanel)tabPane;
		// Tabs are stacked top to bottom in this order; About, added first, becomes the selected
		// tab and the card CardLayout shows initially.
		sideTabPanel.addTab("About", aboutPanel);
		sideTabPanel.addTab("General", generalPanel);
		sideTabPanel.addTab("Colours", coloursPanel);
		sideTabPanel.addTab("Font", fontPanel);
		sideTabPanel.addTab("Export", exportPanel);
		sideTabPanel.addTab("Advanced", advancedPanel);
		sideTabPanel.addTab("Credits", creditsPanel);
		
		applyMarginSizes();
		initKeys();
		
		// Recalculate the margins whenever the panel is shown
		addComponentListener(new java.awt.event.ComponentAdapter() {
		   public void componentShown(ComponentEvent e) {
		      applyMarginSizes();
		   }
		});	
		
		// Must come before registerListener, because registration calls notifyPaletteChanged at
		// once and only components listed here are recoloured.
		keepInColorSync(headingLabel, escapeHint, mainPanel, topPanel, bottomPanel, leftPanel, rightPanel);
		
		Palette.registerListener(this);
	}
	
	public void notifyPaletteChanged() {
		for( Component c : thingsToKeepInColorSync ) {
			// GuiUtils.setBGFG is applied to each listed component in turn.
			GuiUtils.setBGFG(c);
		}
	}
	
	private void keepInColorSync(JComponent ... c) {
		for( JComponent component : c) {
			thingsToKeepInColorSync.add(component);
		}
	}
	
	
	/**
	 * Refresh the font, general and about panels each time
	 * this screen is shown, and centre the mouse.
	 */
	public void switchTo() {
		fontPanel.initFonts();
		generalPanel.initGeneral();
		aboutPanel.initAbout();
		IxsaLin.moveMouseCentre();
	}
	
	private void initKeys() {
	    // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus sits in the window, not only
	    // when this panel itself has focus.
	    this.registerKeyboardAction(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		exitScreen();
	    	}
	    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	
	private void exitScreen(){
		// Switches the frame to the card named "editor".
		JDFrame.getInstance().switchToCard(JDFrame.CARD_EDITOR);
	}
	
	private void applyMarginSizes() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1280 by 1024 screen, the left and right pads are (1280-800)/2 = 240 and the top and
		// bottom pads are (1024-600)/2 = 212. A screen narrower than 800 gives a negative value,
		// which is clamped to 0 below.
		int horizontalPadding = ((int)screenSize.getWidth() - WIDTH) / 2;
		int verticalPadding = ((int)screenSize.getHeight() - HEIGHT) / 2;
		
		if( horizontalPadding < 0 ) horizontalPadding = 0;
		if( verticalPadding < 0 ) verticalPadding = 0;

		// BorderLayout uses only the width of east and west components and the height of north and
		// south ones, so the placeholder 100s do not affect layout.
		leftPanel.setPreferredSize(new Dimension(horizontalPadding, 100));
		rightPanel.setPreferredSize(new Dimension(horizontalPadding, 100));
		topPanel.setPreferredSize(new Dimension(100, verticalPadding));
		bottomPanel.setPreferredSize(new Dimension(100, verticalPadding));

		leftPanel.setMinimumSize(new Dimension(horizontalPadding, 100));
		rightPanel.setMinimumSize(new Dimension(horizontalPadding, 100));
		topPanel.setMinimumSize(new Dimension(100, verticalPadding));
		bottomPanel.setMinimumSize(new Dimension(100, verticalPadding));
	}
	
	private void initComponents() {
    	mainPanel = new JPanel();
        headingLabel = new javax.swing.JLabel();
        escapeHint = new javax.swing.JLabel();
        // mainPanel is the container whose mouse presses the tab border watches, so tabPane must
        // stay a direct child of mainPanel for click offsets to line up.
        tabPane = new SideTabPanel(mainPanel);
        topPanel = new JPanel();
        bottomPanel = new JPanel();
        rightPanel = new JPanel();
        leftPanel = new JPanel();

        setLayout(new java.awt.BorderLayout());

        mainPanel.setMaximumSize(new java.awt.Dimension(WIDTH, HEIGHT));
        mainPanel.setPreferredSize(new java.awt.Dimension(WIDTH, HEIGHT));

        headingLabel.setFont(new java.awt.Font("Arial", 0, 18));
        headingLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        headingLabel.setText("IxsaLin Settings");

        escapeHint.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        escapeHint.setText("<html>Please press <b>Escape</b> to return to the editor.</html>");
        escapeHint.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 10));

        // Replaces the CardLayout set in SideTabPanel's constructor, before any card has been
        // added.
        tabPane.setLayout(new java.awt.CardLayout());

        mainPanel.setLayout(new java.awt.BorderLayout());

        mainPanel.add(headingLabel, java.awt.BorderLayout.NORTH);
        mainPanel.add(tabPane, java.awt.BorderLayout.CENTER);
        mainPanel.add(escapeHint, java.awt.BorderLayout.SOUTH);

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 5, 10, 5));

        add(mainPanel, java.awt.BorderLayout.CENTER);
        add(topPanel, java.awt.BorderLayout.NORTH);
        add(bottomPanel, java.awt.BorderLayout.SOUTH);
        add(rightPanel, java.awt.BorderLayout.EAST);
        add(leftPanel, java.awt.BorderLayout.WEST);

        JButton closeButton = new JButton("X");
        // Installs the basic button UI so the button is drawn with the compound border set below.
        // That border's colour is Palette.lowlight read once here, and the button is not in the
        // colour-sync list.
        closeButton.setUI(new BasicButtonUI());
        closeButton.setOpaque(false);
        Border inner = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        Border outer = new LineBorder( Palette.lowlight);
        Border compound = new CompoundBorder(outer, inner);
        closeButton.setBorder(compound);
        closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
        		exitScreen();
			}
		});
        
        // The close button sits at the left of the right-hand padding panel, whose width comes
        // from applyMarginSizes.
        rightPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        rightPanel.add(closeButton);
	}
	 
}

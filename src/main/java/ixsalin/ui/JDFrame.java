package ixsalin.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import ixsalin.HelpFile;
import ixsalin.IxsaLin;
import ixsalin.Keys;
import ixsalin.OSXAdapter;
import ixsalin.Settings;
import ixsalin.StringUtils;
import ixsalin.Utils;
import ixsalin.Version;
import ixsalin.export.ExportManager;
import ixsalin.export.Exporter;

/**
 * Implements PaletteChangeListener so that a palette change re-reads the colour settings through
 * notifyPaletteChanged.
 */
public class JDFrame extends JFrame implements PaletteChangeListener
{
    /**
     * Cleared only by quit(), after the user answers Y at the quit prompt, and reported by
     * isRunning; nothing in this class closes the window itself.
     */
    private boolean running = true;
    
    /**
     * Static and overwritten by each construction, so getInstance returns null until the
     * constructor has run once.
     */
    private static JDFrame instance = null;
    
    /**
     * Card names are used twice, as CardLayout constraint strings and as keys in cardPanels, and
     * switchToCard relies on both agreeing.
     */
    public static final String CARD_EDITOR    = "editor";
    public static final String CARD_SETTINGS  = "settings";
    public static final String CARD_FILE      = "file";
    
    /**
     * Holds the CardPanel for each card so that switchToCard can call its switchTo and switchedTo
     * hooks; the editor card is added in the constructor, and the settings and file cards by their
     * init methods.
     */
    private Map<String,CardPanel> cardPanels = new TreeMap<String,CardPanel>();
    
    /**
     * Returns the single frame instance, set when the frame is constructed.
     */
    public static JDFrame getInstance()
    {
        return instance;
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * Number of upcoming key events the text area should swallow, e.g. the
     * keystroke that answered a Y/N prompt, so that it does not end up in
     * the text.
     */
    private int textAreaCharsToConsume = 0;

    /**
     * Set when a key passes through in typing mode, and by delete-word and insert-timestamp;
     * cleared on load, save and new file; read only to add a warning to the quit and new-file
     * prompts.
     */
    private boolean changeMadeButNotSaved = false;
    
    /**
     * While true, showLineCountMessage does nothing, so a search result or a run of simulated
     * paging keys is not overwritten by the count; delayedPermanentLineCountReset clears it again.
     */
    private boolean blockPermanentLineCount = false;
    
    /**
     * Null until a file is opened, reopened at startup or saved; while null, the save command
     * takes the save-as path through the file panel.
     */
    private File currentWorkingFile;
    
    /**
     * Target of the export command; when null, export first asks for a file, and it is restored
     * from last.export.file at startup even if that file no longer exists.
     */
    private File currentExportFile;
    
    /**
     * Snapshot of the text, caret offset and scroll position taken while the help text is shown;
     * switchBackToWorkingBuffer restores all three and clears them.
     */
    private StringBuffer temporaryContentsBuffer;
    
    private int temporaryCaretPosition;
    
    private Point temporaryViewPosition;
    
    /**
     * While true, displayMessage ignores new messages and pending timers do not blank the field,
     * which keeps a find or quit prompt on screen until it is answered.
     */
    private boolean showingNonTemporaryMessage = false;
    
    /**
     * Receives every undoable edit from the text area's document through the listener added in
     * initTextArea; the undo and redo commands step through it.
     */
    private final UndoManager undo = new UndoManager();
    
    private String colourPropertyBeingEdited;
    
    private String colourPropertyBeingEditedDefaultValue;
    
    /**
     * True to use antialiasing.
     */
    private boolean antialiasing = false;
    
    /**
     * Prefilled into the find prompt and reused as-is by find next; find updates it with each
     * search.
     */
    private String lastSearchString = "";
    
    /**
     * These byte sequences serve both to recognise the platform's default separator in
     * initLineEndings and as the separator written by saveFile and exportFile, which convert from
     * the UNIX form the text area stores.
     */
    private byte[] LINE_ENDING_WINDOWS = new byte[] {13,10};
    private byte[] LINE_ENDING_MAC     = new byte[] {13};
    private byte[] LINE_ENDING_UNIX    = new byte[] {10};
    
    /**
     * The minimum font size.
     */
    public static final int MIN_FONT_SIZE = 8;
    
    /**
     * The same object as textArea, kept with its subclass type so its extra methods (paging, line
     * counting, tab conversion) can be called; createTextArea sets it during initComponents.
     */
    private MyTextArea myTextArea = null;
    
    /** Creates new form IxsaLin */
    public JDFrame()
    {
	// Assigned first so the static instance is already set while the rest of construction runs.
	instance = this;
    
	// get the keys so that they are initialised early.
	Keys.getInstance();
	
	// The palette is set up and applied before any component exists, so the widgets created below
	// pick up its UI defaults.
	DefaultPalette.init();
	Palette.updatePaletteUI();

	// Must happen before the frame becomes displayable; initComponents ends with pack(), after
	// which the decoration can no longer be changed.
	setUndecorated(true);

	// Creates textArea, messageField, the border panels and the editor card; every init call below
	// dereferences those fields, so this must come first.
	initComponents();

	// The cast holds because initComponents creates editorCardPanel as a CardPanel even though the
	// field is declared as JPanel.
	cardPanels.put(CARD_EDITOR, (CardPanel)editorCardPanel);

	setKeyListeners();

	//
	// Carets listening needs to be done for enabling live line count display
	// on-screen.
	//
	setCaretListeners();

	// Needed so that OS X can link to some things.
	registerForMacOSXEvents();

	setTitle("IxsaLin");
	// Shown for 5 seconds, then blanked by the displayMessage timer thread unless a persistent
	// prompt has taken the field by then.
	displayMessage("Welcome to IxsaLin.  Press " + Keys.getEnglishKeyStringForCommand("show help screen") + " for help.", 5);

	// Colours come before initTextArea, which may reopen the last file and show an "Opened"
	// message; initLineCount runs after the text is loaded, so a permanent count reflects that
	// file.
	initColours();
	initTextArea();
	initCaret();
	initAntialiasing();
	initFontFace();
	initFontSizes();
	initCommandReminder();
	initLineEndings();
	setFrameIcon();
	initSettingsPanel();
	initLineCount();
	// Settings listeners registered by the init methods stay active for the life of the frame;
	// each compares the property name and ignores other changes.
	initTabsToSpaces();

	//
	// needs to happen after text area initialized
	//
	initFilePanel();

	// From here on, palette changes re-run initColours through notifyPaletteChanged.
	Palette.registerListener(this);
	
	initFocus();
    }
    
    /**
     * Returns null for any name not registered in cardPanels.
     */
    private CardPanel getCardPanel(String name)
    {
	return cardPanels.get(name);
    }
    
    /**
     * The content pane uses the CardLayout set up in initComponents, so the card name string
     * doubles as the layout constraint.
     */
    private void initSettingsPanel()
    {
	SettingsPanel settingsPanel = new SettingsPanel();
	getContentPane().add(CARD_SETTINGS,settingsPanel);
	cardPanels.put(CARD_SETTINGS, settingsPanel);
    }
    
    /**
     * If configured, show line count display at startup.  Also add listener to
     * pick up any change of settings relating to this feature.
     */
    private void initLineCount()
    {
	// Four settings change what the status line shows; each of them triggers an immediate redraw
	// so the change is visible without waiting for a caret move.
	Settings.addPropertyChangeListener(new PropertyChangeListener()
	{
	    public void propertyChange(PropertyChangeEvent e)
	    {
		if(e.getPropertyName().equals("leave.linecount.on.screen"))
		{
		    // Settings values arrive as strings, so the new value is compared with "true" rather
		    // than cast to Boolean.
		    if(e.getNewValue().equals("true"))
		    {
			showLineCountMessage();
		    }
		    else // when turning off, blank screen _unless_ we are
		    {    // meant to be blocking anyhow (e.g. search result
			 // message on screen).
			if(!blockPermanentLineCount)
			{
			    // Blanks the field only when no search result is holding it; otherwise the delayed
			    // reset thread puts the count or blank back later.
			    displayMessage("",0);
			}
		    }
		}
		
		if(e.getPropertyName().equals("count.newlines.as.lines"))
		{
		    showLineCountMessage();
		}
		
		if(e.getPropertyName().equals("word.count.goal.enabled"))
		{
		    showLineCountMessage();
		}
		
		if(e.getPropertyName().equals("word.count.goal.value"))
		{
		    showLineCountMessage();
		}
	    }
	});
	
	// Startup display for the permanent count; later changes to the setting go through the
	// listener above.
	boolean leaveLineCount = Settings.getAsBoolean("leave.linecount.on.screen", false);
	
	if(leaveLineCount)
	{
	    showLineCountMessage();
	}
    }
    
    /**
     * Listener for tab expansion.  If property is changed, then expand any existing tabs into spaces.
     */
    private void initTabsToSpaces()
    {
	// Acts only when the setting turns on, converting tabs already in the text; turning it off
	// leaves the spaces in place and only changes how new tabs are typed.
	Settings.addPropertyChangeListener(new PropertyChangeListener()
	{
	    public void propertyChange(PropertyChangeEvent e)
	    {
		if(e.getPropertyName().equals("expand.tabs.to.spaces"))
		{
		    if(e.getNewValue().equals("true"))
		    {
			myTextArea.convertAllTabsToSpaces();
		    }
		}
	    }
	});
	
    }
    
    private void initFilePanel()
    {
	FilePanel filePanel = new FilePanel();
	getContentPane().add(CARD_FILE,filePanel);
	cardPanels.put(CARD_FILE, filePanel);
    }
    
    /**
     * Calls the card's switchTo hook before the layout shows it and switchedTo after margins are
     * reapplied; a name with no registered CardPanel still switches the layout but skips both
     * hooks.
     */
    public void switchToCard(String cardName)
    {
	if(Settings.getAsBoolean("debug.cards",false))
	{
	    System.out.println("Switching to card '"+cardName+"'..");
	}
	
	CardPanel cardPanel = getCardPanel(cardName);
	
	if(cardPanel != null)
	{
	    cardPanel.switchTo();
	}
	
	((CardLayout)getContentPane().getLayout()).show(getContentPane(),cardName);
	
	// Returning to the editor puts keyboard focus back in the text area so typing resumes at once.
	if(cardName.equals(CARD_EDITOR))
	{
	    initFocus();
	    
	    //
	    // Move the mouse pointer out of the way when returning to the
	    // editor.
	    //
	    IxsaLin.moveMouseAway();
	}
	
	//
	// Ensures that the margins are correct after switching between
	// panels.
	//
	applyMarginSizes();
	
	if(cardPanel != null)
	{
	    cardPanel.switchedTo();
	}
	
	if(Settings.getAsBoolean("debug.cards",false))
	{
	    System.out.println("Switched to card '"+cardName+"'.");
	}

    }
    
    /**
     * Needed so that OS X can link to the "quit" application menu option.
     */
    private void registerForMacOSXEvents()
    {
	if(Utils.onMacOS())
	{
	    try
	    {
		// Register prepareToQuit as the quit handler.
		OSXAdapter.setQuitHandler(this, getClass().getDeclaredMethod("prepareToQuit", (Class[])null));
	    }
	    catch (Exception e)
	    {
		System.err.println("Error while loading the OSXAdapter:");
		e.printStackTrace();
	    }
	}
    }
    
    public JTextArea getTextArea()
    {
	return textArea;
    }
    
    /**
     * If the "line endings" setting is missing, it is auto-detected here from
     * the platform's default line separator.
     */
    private void initLineEndings()
    {
	// A PrintWriter's println writes the platform line separator, so printing one empty line into
	// a byte stream yields that separator's bytes for comparison; this runs only when line.endings
	// is unset, so a stored choice is never overwritten.
	String lineEndings = Settings.get("line.endings");

	if(lineEndings == null)
	{
	    ByteArrayOutputStream b = new ByteArrayOutputStream();
	    PrintWriter p = new PrintWriter(b);
	    p.println();
	    p.flush();
	    byte[] bytes = b.toByteArray();

	    // Windows is tested first because its sequence is two bytes long and compareBytes requires
	    // equal lengths, so it cannot be confused with either one-byte form.
	    if(compareBytes(bytes,LINE_ENDING_WINDOWS))
	    {
		System.out.println("IxsaLin: Auto-detected line endings: Windows");
		Settings.set("line.endings","windows");
	    }
	    else if(compareBytes(bytes,LINE_ENDING_UNIX))
	    {
		System.out.println("IxsaLin: Auto-detected line endings: UNIX");
		Settings.set("line.endings","unix");
	    }
	    else if(compareBytes(bytes,LINE_ENDING_MAC))
	    {
		System.out.println("IxsaLin: Auto-detected line endings: Mac");
		Settings.set("line.endings","mac");
	    }
	    else
	    {
		// No setting is stored in this case, so saveFile falls back to the platform separator it
		// reads at save time.
		System.out.println("IxsaLin: Failed to auto-detect line endings.  Bytes:");
		
		for(byte lineEndingByte : bytes)
		{
		    System.out.println("  "+lineEndingByte);
		}

		System.out.println("IxsaLin: Please report the above bytes and your operating system details to the author.  Thank you!");
	    }
	}
    }
    
    /**
     * Compares two arrays of bytes, returns true if they have the same values within them.
     */
    private boolean compareBytes(byte[] one, byte[] two)
    {
	// Unequal lengths return false at once, which also keeps the index loop inside both arrays.
	if(one.length != two.length)
	{
	    return false;
	}
	
	for(int i=0; i<one.length; i++)
	{
	    if(one[i] != two[i])
	    {
		return false;
	    }
	}
	return true;
    }
    
    /**
     * Initialise optional command reminder at the bottom.  This is the display of "command pads", such
     * as "F1 Open".
     */
    public void initCommandReminder()
    {
	// Visibility, text and font of the reminder label all come from settings; margins are
	// reapplied afterwards so the border panels keep their configured sizes.
	commandReminder.setVisible(Settings.getAsBoolean("command.reminder.display",false));
	String defaultText = "F1 Open   F2 Save   F3 Save As   F4 New File   F5 Help   F6 Settings   F7 Find";
	String text = Settings.get("command.reminder.text",defaultText);
	commandReminder.setText(text);
	applyMarginSizes();
    }
    
    private void setFrameIcon()
    {
	// The icon is looked up at the root of the classpath; when it is absent the frame keeps the
	// platform default icon.
	URL url = getClass().getResource("/icon.png");
	
	if(url == null)
	{
	    System.err.println("Failed to load icon by url");
	    return;
	}
	
	ImageIcon image = new ImageIcon(url);
	
	if(image == null)
	{
	    System.err.println("Failed to load icon");
	    return;
	}
	
	setIconImage(image.getImage());
	// Also given to the shared root frame used by JOptionPane, so dialogs opened without a parent
	// show the same icon.
	JOptionPane.getRootFrame().setIconImage(image.getImage());
    }
    
    private void initAntialiasing()
    {
	boolean antialiasingSetting = Settings.getAsBoolean("antialiasing",false);
	setAntialiasing(antialiasingSetting);
    }
    
    /**
     * Set whether or not to use antialiasing.
     */
    public void setAntialiasing(boolean enable)
    {
	// The flag is read by MyTextArea.paintComponent on its next paint, so the repaint here is what
	// makes the change visible.
	this.antialiasing = enable;
	
	//
	// Note that paintComponent is overridden in MyTextArea to apply the
	// antialiasing rendering hint.
	//
	repaint();
    }
    
    private void initFontSizes()
    {
	int defaultFontSize = 18;
	
	// The default size is 18 points, or 16 on Mac OS and Linux; a font.size value that does not
	// parse as an integer falls back to that default with a logged warning.
	if(Utils.onMacOS() || Utils.onLinuxOS())
	{
	    defaultFontSize = 16;
	}
	
	String fontSizeString = Settings.get("font.size",""+defaultFontSize);
	int fontSize = defaultFontSize;
	
	try
	{
	    fontSize = Integer.parseInt(fontSizeString);
	}
	catch(Exception e)
	{
	    System.err.println("Invalid setting for font.size.  Defaulting to " + defaultFontSize + ".");
	    fontSize = defaultFontSize;
	}
	
	applyFontSize(fontSize);
    }
    
    public void applyFontSize(int fontSize)
    {
	// Keeps each component's current face and style and changes only the size; the message field
	// and command reminder are two points smaller, so 18 gives 16, and the reminder takes its face
	// from the text area.
	textArea.setFont(new Font(textArea.getFont().getName(), textArea.getFont().getStyle(), fontSize));
	messageField.setFont(new Font(messageField.getFont().getName(), messageField.getFont().getStyle(), fontSize-2));
	commandReminder.setFont(new Font(textArea.getFont().getName(), textArea.getFont().getStyle(), fontSize-2));
    }
    
    private void changeFontSize(int delta)
    {
	String fontSizeString = Settings.get("font.size","18");

	try
	{
	    int fontSize = Integer.parseInt(fontSizeString);

	    fontSize += delta;

	    if(fontSize < MIN_FONT_SIZE) fontSize = MIN_FONT_SIZE;

	    Settings.set("font.size",""+fontSize);

	    applyFontSize(fontSize);
	}
	catch(Exception e)
	{
	}
    }
    
    private void initFontFace()
    {
	// Monospaced is the default face, which matters because computeScreenLines measures one
	// character and assumes every character has that width.
	String fontFaceString = Settings.get("font.selected","Monospaced");
	
	applyFontFace(fontFaceString);
    }
    
    public void applyFontFace(String fontFace)
    {
	// Each component keeps its own style and size; the chosen face is written back to
	// font.selected, so it survives a restart.
	messageField.setFont(new Font(fontFace, messageField.getFont().getStyle(), messageField.getFont().getSize()));
	textArea.setFont(new Font(fontFace, textArea.getFont().getStyle(), textArea.getFont().getSize()));
	
	Settings.set("font.selected",fontFace);
    }
    
    private void configureBorderForTypewriterScrolling(boolean enabled)
    {
	// The usable height is the frame height minus the top and bottom margin settings, and half of
	// it becomes padding above and below the text so the caret line can sit mid-screen; with a
	// frame 900 high and margins 50 and 50, height is 800, margin 400, top padding 358 and bottom
	// 400.
	int top = Settings.getAsInteger("margin.top",0);
	int bottom = Settings.getAsInteger("margin.bottom",0);
	int height = getHeight() - top - bottom;
	int margin = height/2;
	
	int topMargin = margin-42;
	int bottomMargin = margin;
	
	// The frame height is read when this runs, so the padding matches the frame size at that
	// moment.
	if(!enabled)
	{
	    //
	    // If you add margins here, the first cursor move will cause it to
	    // scroll to bring the cursor back into the centre of the screen.
	    //
	    topMargin = 0;
	    bottomMargin = 0;
	}
	
	Border outer = new EmptyBorder(0,0,0,0);
	// Padding is applied as a border on the text area itself, inside the scroll pane, so it
	// scrolls with the text and lets the first and last lines reach the middle of the view.
	myTextArea.setBorder(new CompoundBorder(outer, new EmptyBorder(topMargin,0,bottomMargin,0)));
    }
    
    private void initTextArea()
    {
	boolean enabled = Settings.getAsBoolean("typewriter.scrolling", false);
	configureBorderForTypewriterScrolling(enabled);
	
	Settings.addPropertyChangeListener(new PropertyChangeListener()
	{
	    public void propertyChange(PropertyChangeEvent e)
	    {
		if(e.getPropertyName().equals("typewriter.scrolling"))
		{
		    //
		    // setCaretPosition is needed as otherwise if you were
		    // scrolled to the middle of a text file, it may not go
		    // to the top when this setting is changed.
		    //
		    textArea.setCaretPosition(0);
		    
		    configureBorderForTypewriterScrolling(Settings.getAsBoolean("typewriter.scrolling",false));
		}
	    }
	});
	
	// Clears the placeholder text set in initComponents before the undo listener is attached, so
	// this clearing is not part of the undo history.
	textArea.setText("");
	
        textArea.getDocument().addUndoableEditListener(new UndoableEditListener()
	{
            public void undoableEditHappened(UndoableEditEvent evt)
	    {
                undo.addEdit(evt.getEdit());
            }
        });
	
	// A remembered file that no longer exists is skipped without a message and the editor starts
	// empty.
	String lastOpenFile = Settings.get("last.open.file",null);
	
	if(lastOpenFile != null)
	{
	    File f = new File(lastOpenFile);
	    
	    if(f.exists())
	    {
		System.out.println("IxsaLin: opening previous file '"+f+"'");
		
		// Set before updateTextAreaFromFile because that method reads the file from this field;
		// a file that cannot be read is not kept as the working file.
		currentWorkingFile = f;
		if(!updateTextAreaFromFile())
		{
		    currentWorkingFile = null;
		}
		// Read-only files still open, but their message stays for 5 seconds instead of 2 so the
		// warning is noticed.
		else if(f.canWrite())
		{
		    displayMessage("Opened '" + f.getName() + "'", 2);
		}
		else
		{
		    displayMessage("File is read-only: '" + f.getName() + "'", 5);
		}
	    }
	}
	
	String lastExportFile = Settings.get("last.export.file",null);
	
	if(lastExportFile != null)
	{
	    currentExportFile = new File(lastExportFile);
	}
	
	//
	// Mouse wheel scroll is just a few pixels per click, so we can make it
	// better by scrolling whole lines.
	//
	textArea.addMouseWheelListener(new MouseWheelListener()
	{
	    // Turns each wheel unit into one text row; getUnitsToScroll is negative for upward turns,
	    // so with a row 20 pixels high, 3 units up subtract 60 from the scroll bar value.
	    public void mouseWheelMoved(MouseWheelEvent e)
	    {
		int value = scrollPane.getVerticalScrollBar().getValue();
		FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
		int lineHeight = fm.getHeight();

		value += lineHeight * e.getUnitsToScroll();

		scrollPane.getVerticalScrollBar().setValue(value);
	    }
	});
    }
    
    /**
     * Internal method for setting caret.  Sets cursor blinking rate depending on current settings.
     */
    private void setCaret(String settingsName, Caret caret)
    {
	// The old caret is hidden, and its offset and magic position are copied to the new caret so
	// that switching caret style does not move the cursor.
	Caret old = textArea.getCaret();
	int   blinkRate = old .getBlinkRate();
	Point point     = old .getMagicCaretPosition();
	
	old.setVisible(false);
	
	int oldPos = textArea.getCaretPosition();
	
	// Blinking uses a fixed 500 ms rate, or 0 for a steady caret when caret.flashing is false; the
	// rate read from the old caret is always overwritten.
	if(!Settings.getAsBoolean("caret.flashing",true))
	{
	    blinkRate = 0;
	}
	else
	{
	    blinkRate = 500;
	}
	
	caret.setBlinkRate(blinkRate);
	caret.setMagicCaretPosition(point);
	
	textArea.setCaret(caret);
	textArea.setCaretPosition(oldPos);
	
	// Stores the type name passed in, so initCaret's fallback to DefaultCaret still saves whatever
	// unrecognised name was configured.
	Settings.set("caret.type", settingsName);
    }
    
    public void initCaret()
    {
	String caretType = Settings.get("caret.type","normal");
	
	// Only "thick" and "block" select custom carets; any other value, including the default
	// "normal", uses Swing's DefaultCaret.
	if(caretType.equals("thick"))
	{
	    setCaret(caretType, new ThickCaret());
	}
	else if(caretType.equals("block"))
	{
	    setCaret(caretType, new BlockCaret());
	}
	else
	{
	    setCaret(caretType, new DefaultCaret());
	}
    }
    
    public void initColours()
    {
	// Each colour is stored as a bracketed string parsed by Utils.stringToColor; these defaults
	// are repeated in resetColoursToDefaults and must be kept in step with it.
	String fg = Settings.get("colours.foreground"           ,"[120,224,120]");
	String bg = Settings.get("colours.background"           ,"[0,0,0]");
	String c  = Settings.get("colours.caret"                ,"[51,102,0]");
        String st = Settings.get("colours.selection.text"       ,"[153,255,153]");
        String sb = Settings.get("colours.selection.background" ,"[34,68,0]");
	
	Color foreground = Utils.stringToColor(fg);
	Color background = Utils.stringToColor(bg);
	Color caret = Utils.stringToColor(c);
	Color selectionText = Utils.stringToColor(st);
	Color selectionBackground = Utils.stringToColor(sb);
	
	textArea    .setForeground(foreground);
	messageField.setForeground(foreground);
	commandReminder.setForeground(foreground);
	
	textArea    .setBackground(background);
	messageField.setBackground(background);
	commandReminder.setBackground(background);
	
	// The border panels get the background colour for both their background and foreground, so the
	// margins blend into the page around the text.
	borderPanelLeft  .setBackground(background);
	borderPanelLeft  .setForeground(background);
	borderPanelRight .setBackground(background);
	borderPanelRight .setForeground(background);
	borderPanelBottom.setBackground(background);
	borderPanelBottom.setForeground(background);
	borderPanelTop   .setBackground(background);
	borderPanelTop   .setForeground(background);
	
	textArea    .setCaretColor(caret);
	messageField.setCaretColor(caret);

	textArea    .setSelectedTextColor(selectionText);
	textArea    .setSelectionColor(selectionBackground);
    }
    
    /**
     * Adjusts margins so that pretty borders are visible.  Adjustment depends
     * on the resolution of the screen, and is proportional so it will work
     * for a variety of resolutions and font sizes.
     */
    public void adjustMarginsAndFontSizeForDisplaySize(int screenWidth, int screenHeight)
    {
	System.out.println("IxsaLin: adjusting for "+screenWidth+"x"+screenHeight+" display...");

	//
	// 'Ratio' is the screen width compared to a reference width of 1280
	// pixels.
	//
	float ratioFrom1280 = (float)screenWidth/1280;

	int leftBorder   = (int)( 220 * ratioFrom1280 );
	int rightBorder  = (int)( 280 * ratioFrom1280 );
	int topBorder    = (int)(  50 * ratioFrom1280 );
	int bottomBorder = (int)(  50 * ratioFrom1280 );
	int fontSize     =      Math.round(18 * ratioFrom1280);

	if(screenWidth <= 640)
	{
	    fontSize += 2;
	}

	// Only settings that are missing are filled in, so values the user has chosen survive; the
	// "reset margins and font" command nulls them first to force new values.
	if(Settings.get("margin.left") == null)
	{
	    Settings.set("margin.left",""+leftBorder);
	}
	if(Settings.get("margin.right") == null)
	{
	    Settings.set("margin.right",""+rightBorder);
	}
	if(Settings.get("margin.top") == null)
	{
	    Settings.set("margin.top",""+topBorder);
	}
	if(Settings.get("margin.bottom") == null)
	{
	    Settings.set("margin.bottom",""+bottomBorder);
	}
	if(Settings.get("font.size") == null)
	{
	    Settings.set("font.size",""+fontSize);

	    // need to do this as we only do it on startup!
	    applyFontSize(fontSize);
	}

	applyMarginSizes();
    }

    /**
     * Applies margins, using values in the settings file.
     */
    public void applyMarginSizes()
    {
	try
	{
	    // A missing setting reaches Integer.parseInt as null, which throws NumberFormatException
	    // as well, so the catch below also covers absent margins and leaves the previous sizes in
	    // place.
	    int leftBorder   = Integer.parseInt(Settings.get("margin.left"  ));
	    int rightBorder  = Integer.parseInt(Settings.get("margin.right" ));
	    int topBorder    = Integer.parseInt(Settings.get("margin.top"   ));
	    int bottomBorder = Integer.parseInt(Settings.get("margin.bottom"));

	    // BorderLayout uses only the width of the west and east panels and only the height of the
	    // north and south panels, so the 100 on the other axis does not affect the layout.
	    borderPanelLeft  .setPreferredSize(new Dimension(leftBorder  , 100));
	    borderPanelRight .setPreferredSize(new Dimension(rightBorder , 100));
	    borderPanelTop   .setPreferredSize(new Dimension(100, topBorder   ));
	    borderPanelBottom.setPreferredSize(new Dimension(100, bottomBorder));

	    borderPanelLeft  .setMinimumSize(new Dimension(leftBorder  , 100));
	    borderPanelRight .setMinimumSize(new Dimension(rightBorder , 100));
	    borderPanelTop   .setMinimumSize(new Dimension(100, topBorder   ));
	    borderPanelBottom.setMinimumSize(new Dimension(100, bottomBorder));
	}
	catch(NumberFormatException e)
	{
	    System.err.println("IxsaLin: error parsing settings file - one of the margin values is not a valid number.");
	}
    }
    
    public void initFocus()
    {
	textArea.requestFocus();
    }
    
    /**
     * Counts whole key events, not characters: each count makes MyTextArea.processKeyEvent drop
     * the next event it receives, whatever its type.
     */
    private void consumeChars(int num)
    {
	textAreaCharsToConsume += num;
    }
    
    private JTextArea createTextArea()
    {
	// Called from initComponents, so myTextArea is set as a side effect before any init method
	// that uses it.
	myTextArea = new MyTextArea();
	return myTextArea;
    }
    
    /**
     * Start up listeners for line count update.
     */
    private void setCaretListeners()
    {
	// Every caret move, including those caused by typing, refreshes the status line;
	// showLineCountMessage returns at once unless the permanent line count is enabled and not
	// blocked.
	textArea.addCaretListener(new CaretListener()
	{
	    public void caretUpdate(CaretEvent caretEvent)
	    {
		showLineCountMessage();
	    }
	});
    }
    
    /**
     * Immutable result of a line count: total lines, the caret's line counted from 1, and the
     * caret's column counted from 0.
     */
    private class LineCount
    {
	private int lines = 0;
	private int currentLine = 0;
	private int caretPositionInLine = 0;
	public LineCount(int lines, int currentLine, int caretPositionInLine)
	{
	    this.lines = lines;
	    this.currentLine = currentLine;
	    this.caretPositionInLine = caretPositionInLine;
	}
	
	/**
	 * Start counting from 1.
	 */
	public int getCurrentLine()
	{
	    return currentLine;
	}
	public int getLines()
	{
	    return lines;
	}
	public int getCaretPositionInLine()
	{
	    return caretPositionInLine;
	}
    }
    
    /**
     * Overridden text area to use antialiasing if desired.
     */
    private class MyTextArea extends JTextArea
    {
	/**
	 * Replaces each tab with a fixed run of tab-size spaces regardless of column, unlike typed
	 * tabs, which pad to the next tab stop; the caret is restored to the same numeric offset, so
	 * with tab size 4 the text "\tab" becomes "    ab".
	 */
	public void convertAllTabsToSpaces()
	{
	    int numberOfSpacesPerTab = getTabSize();
	    String spaces = StringUtils.spaces(numberOfSpacesPerTab);
	    String text = getText();
	    text = StringUtils.replaceAll(text, "\t", spaces);

	    //
	    // Move caret.
	    //
	    int caretPosition = getCaretPosition();
	    setText(text);
	    setCaretPosition(caretPosition);
	}

	/**
	 * Counts actual newlines rather than screen lines, for users who
	 * prefer that.
	 */
	public LineCount computeTrueLines()
	{
	    int lines = super.getLineCount();

	    int pos = super.getCaretPosition();

	    int currentLine = 0;
	    int caretPos = 0;

	    try
	    {
		currentLine = super.getLineOfOffset(pos);
		caretPos = pos - super.getLineStartOffset(currentLine);
	    }
	    catch(BadLocationException ex)
	    {
	    }

	    return new LineCount(lines, currentLine + 1, caretPos);
	}

	/**
	 * This is the default implementation of line count functionality,
	 * which counts screen lines rather than "real" newlines.
	 */
	public LineCount computeScreenLines()
	{
	    int lines = 0;

	    //
	    // length 0 test is needed as otherwise an empty text area counts as having 1 line.
	    // This is used for the 'leave line count on screen' mode.
	    //
	    if(getText().length() != 0)
	    {
		lines = (int)( getPreferredSize().getHeight() / getRowHeight() );
	    }

	    // FontMetrics is abstract, so an empty anonymous subclass is created to measure text with
	    // the area's font without needing a Graphics.
	    FontMetrics metrics = new FontMetrics(getFont()) {};
	    double charWidth = metrics.getStringBounds("a", null).getWidth();
	    double textWidth = getPreferredSize().getWidth();

	    // Assumes every character is as wide as "a", so the count is exact only for a monospaced
	    // face; a 700-pixel width with 10-pixel characters gives 70 per line.
	    int charsPerLine = (int)(textWidth/charWidth);

	    int currentLine = 1;
	    int caretPosition = 0;
	    int counter = 0;

	    int pos = getCaretPosition();

	    String txt = getText();

	    boolean update = false;

	    while(counter < pos && counter < txt.length())
	    {
		if(update)
		{
		    currentLine++;
		    update = false;
		}

		char thisChar = txt.charAt(counter);

		if(thisChar == '\n' || caretPosition >= charsPerLine-1)
		{
		    caretPosition = 0;
		    counter++;
		    currentLine++;
		}
		else
		{
		    caretPosition++;
		    counter++;
		}
	    }

	    return new LineCount(lines, currentLine, caretPosition);
	}

	/**
	 * One way of programmatically simulating PgUp.
	 */
	public void pageUp()
	{
	    Rectangle vr = getVisibleRect();
	    double vy = vr.getY();
	    double vh = vr.getHeight();

	    LineCount lc = computeScreenLines();

	    int firstVisibleLine = (int)((vy+1.0)/getRowHeight()) + 1;
	    int lastVisibleLine  = (int)((vy+vh-1.0)/getRowHeight()) + 1;

	    if(lastVisibleLine > lc.getLines())
	    {
		lastVisibleLine = lc.getLines();
		if(lastVisibleLine == 0) lastVisibleLine = 1;
	    }

	    int currentLine = lc.getCurrentLine();

	    // A caret inside the view moves up by simulated VK_UP presses so the caret, typewriter
	    // scrolling and caret listeners behave as for real keys: from row 60 it moves 10 rows to
	    // the top visible row 50, and from row 50 itself it moves a page of 74 - 50 - 1 = 23 rows,
	    // capped at the first visible row's number.
	    if(currentLine >= firstVisibleLine && currentLine <= lastVisibleLine)
	    {
		int shiftCount = 0;

		if(currentLine <= firstVisibleLine)
		{
		    shiftCount = lastVisibleLine-firstVisibleLine-1;

		    if(shiftCount >= firstVisibleLine)
		    {
			shiftCount = firstVisibleLine;
		    }
		}
		else
		{
		    shiftCount = currentLine - firstVisibleLine;
		}

		// Blocks the status-line refresh while the simulated keys run, so the count is not
		// recomputed for every step.
		blockPermanentLineCount = true;

		for(int i=1; i<=shiftCount; i++)
		{
		    KeyEvent k = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),0, KeyEvent.VK_UP, ' ');
		    processKeyEvent(k);
		}

		blockPermanentLineCount = false;
	    }
	    else
	    {
		// With the caret outside the view, one up press and, unless the caret is on row 1, one
		// down press are sent; the net result leaves the caret on its row.
		blockPermanentLineCount = true;

		//
		// Typical flow through this code:
		//   current line 50
		//   first visible 75
		//   last visible 100
		//
		KeyEvent k = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),0, KeyEvent.VK_UP, ' ');
		processKeyEvent(k);
		if(currentLine > 1)
		{
		    k = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),0, KeyEvent.VK_DOWN, ' ');
		    processKeyEvent(k);
		}

		blockPermanentLineCount = false;
	    }
	}

	/**
	 * Mirrors pageUp: a caret inside the view moves down to the last visible row, or, when already
	 * there, by a page of rows; with rows 50 to 74 visible, 80 rows in total and the caret on 74,
	 * the page of 23 rows is cut to 80 - 74 = 6.
	 */
	public void pageDown()
	{
	    Rectangle vr = getVisibleRect();
	    double vy = vr.getY();
	    double vh = vr.getHeight();

	    LineCount lc = computeScreenLines();

	    int firstVisibleLine = (int)((vy+1.0)/getRowHeight()) + 1;
	    int lastVisibleLine  = (int)((vy+vh-1.0)/getRowHeight()) + 1;

	    if(lastVisibleLine > lc.getLines())
	    {
		lastVisibleLine = lc.getLines();

		if(lastVisibleLine == 0)
		{
		    lastVisibleLine = 1;
		}
	    }

	    int currentLine = lc.getCurrentLine();

	    if(currentLine >= firstVisibleLine && currentLine <= lastVisibleLine)
	    {
		int shiftCount = 0;

		if(currentLine >= lastVisibleLine)
		{
		    shiftCount = lastVisibleLine-firstVisibleLine-1;

		    if(shiftCount+lastVisibleLine >= lc.getLines())
		    {
			shiftCount = lc.getLines() - lastVisibleLine;
		    }
		}
		else
		{
		    shiftCount = lastVisibleLine - currentLine;
		}

		blockPermanentLineCount = true;

		for(int i=1; i<=shiftCount; i++)
		{
		    KeyEvent k = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),0, KeyEvent.VK_DOWN, ' ');
		    processKeyEvent(k);
		}

		blockPermanentLineCount = false;
	    }
	    else
	    {
		blockPermanentLineCount = true;

		KeyEvent k = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),0, KeyEvent.VK_UP, ' ');
		processKeyEvent(k);
		if(currentLine > 1)
		{
		    k = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),0, KeyEvent.VK_DOWN, ' ');
		    processKeyEvent(k);
		}

		blockPermanentLineCount = false;
	    }

	}

	/**
	 * Moves the viewport by whole rows; a negative count scrolls up, so -1 with 20-pixel rows
	 * moves the view up 20 pixels.
	 */
	private void typewriterScroll(int linesDown)
	{
	    Point p = scrollPane.getViewport().getViewPosition();
	    int height = getRowHeight();
	    p.y += (linesDown * height);
	    scrollPane.getViewport().setViewPosition(p);
	}

	// implemented for purposes of typewriter scrolling.
	@Override
	protected void processMouseEvent(MouseEvent e)
	{
	    // The caret's screen row is taken before the click is processed and compared with the row
	    // afterwards, so clicking 4 rows below the caret scrolls the view 4 rows down and keeps
	    // the caret line where it was on screen.
	    LineCount screenLc = computeScreenLines();

	    // quite a few possible screen changes we can have here.
	    super.processMouseEvent(e);

	    if(Settings.getAsBoolean("typewriter.scrolling", false))
	    {
		boolean click = e.getID() == MouseEvent.MOUSE_PRESSED;

		if(click)
		{
		    LineCount screenLcAfter = computeScreenLines();

		    int rowChange = screenLcAfter.getCurrentLine() - screenLc.getCurrentLine();

		    typewriterScroll(rowChange);
		}
	    }
	}

	@Override
	protected void processKeyEvent(KeyEvent e)
	{
	    // Swallows the event without any processing, so the keystroke that answered a Y/N prompt
	    // is not inserted into the text.
	    if(textAreaCharsToConsume > 0)
	    {
		textAreaCharsToConsume--;
	    }
	    else
	    {
		LineCount screenLc = computeScreenLines();

		// Applies to both the pressed and the typed event of a tab: the typed copies carry
		// VK_UNDEFINED and a space character so the default action inserts spaces, and the pressed
		// copies use VK_SPACE.
		if(e.getKeyChar() == '\t' && Settings.getAsBoolean("expand.tabs.to.spaces",false))
		{
		    int keyCode;
		    if(e.getID() == KeyEvent.KEY_TYPED)
		    {
			keyCode = KeyEvent.VK_UNDEFINED;
		    }
		    else
		    {
			keyCode = KeyEvent.VK_SPACE;
		    }

		    int spacesPerTab = getTabSize();
		    int toAdd = spacesPerTab;

		    //
		    // Make the tab stick to a multiple position.
		    //
		    try
		    {
			int pos = getCaretPosition();
			int myLine = getLineOfOffset(pos);
			int thisLinesOffset = getLineStartOffset(myLine);
			int positionInLine = pos - thisLinesOffset;
			// Pads to the next multiple of the tab size: with tab size 4, a caret at column 6 gets
			// 4 - 6 % 4 = 2 spaces and a caret at column 8 gets 4.
			toAdd = spacesPerTab - (positionInLine % spacesPerTab) ;
		    }
		    catch(BadLocationException ex)
		    {
		    }

		    for(int i = 0; i < toAdd; i++)
		    {
			KeyEvent newEvent = new KeyEvent((Component)e.getSource(),e.getID(),e.getWhen(),e.getModifiers(),keyCode,' ');
			super.processKeyEvent(newEvent);
		    }
		    // Consuming the original tab event stops the super call below from inserting the tab
		    // itself, while its listeners still see it.
		    e.consume();
		}

		super.processKeyEvent(e);

		// Runs after super has handled the Enter press, so the newline is already inserted and the
		// caret sits at the start of the new line; the setting key is read exactly as spelled
		// here.
		if(e.getKeyCode() == KeyEvent.VK_ENTER && e.getID() == KeyEvent.KEY_PRESSED && Settings.getAsBoolean("inherit.identation.after.newline" ,false))
		{
		    //
		    // Triggered following enter key.
		    //   1) Get pos (caret position)
		    //   2) get current line number (line number from pos)
		    //   3) get text for this line, up to caret step 1
		    //   4) iterate through string's characters to detect
		    //      the text up to the first non-whitespace or end
		    //   5) get that as a string
		    //   6) insert it at pos
		    //   7) set caret position to prev pos + str len
		    //
		    int pos = getCaretPosition();

		    String insertText = "";

		    try
		    {
			int myLine = getLineOfOffset(pos);

			myLine--; // get prev line
			int myOffset = getLineStartOffset(myLine);
			// The slice runs from the start of the previous line up to the caret, newline
			// included; for "    foo\n" the scan stops at 'f' with a count of 4, and four spaces
			// are inserted.
			int length = pos-myOffset;
			String s = getText(myOffset,length);

			int counter;
			for(counter = 0; counter <= length; counter++)
			{
			    char c = s.charAt(counter);
			    if(!Character.isWhitespace(c) || c == '\n')
			    {
				break;
			    }
			}

			if(counter > 0)
			{
			    insertText = s.substring(0,counter);
			}
		    }
		    catch(BadLocationException ex)
		    {
		    }

		    if(insertText.length() > 0)
		    {
			insert(insertText, pos);
			setCaretPosition(pos+insertText.length());
		    }

		}

		// Only single-row moves scroll the view, such as Enter or an arrow key; larger jumps like
		// paging leave the view where the caret movement put it.
		if(Settings.getAsBoolean("typewriter.scrolling", false))
		{
		    boolean press = e.getID() == KeyEvent.KEY_PRESSED;

		    if(press)
		    {
			LineCount screenLcAfter = computeScreenLines();
			int rowChange = screenLcAfter.getCurrentLine() - screenLc.getCurrentLine();
			if(Math.abs(rowChange) == 1)
			{
			    // not quite right if on top line and typing
			    // a whole multi line document in!
			    typewriterScroll(rowChange);
			}
		    }
		}
	    }
	}

	public int getCountOfLines()
	{
	    if(getText().length() == 0)
	    {
		return 0;
	    }
	    else
	    {
		return (int)( getPreferredSize().getHeight() / getRowHeight() );
	    }
	}

	@Override
	public void paintComponent(Graphics g)
	{
	    // The text-antialiasing hint is set on the Graphics before super paints, so the choice
	    // applies to this paint pass and is made again on every repaint.
	    Graphics2D g2 = (Graphics2D)g;

	    //
	    // The call to g2.setRenderingHint() activates anti-aliasing.
	    //
	    if(antialiasing)
	    {
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    }
	    else
	    {
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	    }

	    super.paintComponent(g2);
	}
    }
    
    private JDFrame getFrame()
    {
	return this;
    }

    /**
     * Re-reads all five colour settings and applies them to the components.
     */
    public void notifyPaletteChanged()
    {
	initColours();
    }
    
    /**
     * Listeners for events triggered by keyboard input.  Most keyboard events
     * here if not 'magic' commands are just passed on to the text area.
     */
    private void setKeyListeners()
    {
	// The listener runs inside the text area's key processing before its key bindings, so
	// consuming a handled press stops the default editing action for that key.
	textArea.addKeyListener(new KeyListener()
	{
	    public void keyTyped(KeyEvent e)
	    {
	    }

	    public void keyPressed(KeyEvent e)
	    {
		if(handleKeyEvent(e))
		{
		    e.consume();
		}
	    }

	    public void keyReleased(KeyEvent e)
	    {
	    }
	});

	//
	// This is for the Find prompt.
	//
	messageField.addKeyListener(new KeyListener()
	{
	    public void keyTyped(KeyEvent e)
	    {
	    }


	    public void keyPressed(KeyEvent e)
	    {
		//
		// Prevent backspace from deleting the initial 'Find: ' prompt
		//
		if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE && messageField.getText().length() == 6)
		{
		    e.consume();
		}

		// Escape clears the persistent flag before the delayed reset, so the line count may take
		// the field back a second later.
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
		    messageField.setText("");
		    textArea.requestFocus();
		    showingNonTemporaryMessage = false;
		    delayedPermanentLineCountReset(1, true);
		}

		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
		    // Everything after the 6-character prompt is the search text; the block flag keeps the
		    // result message from being replaced at once by the line count.
		    String stringToFind = messageField.getText().substring(Math.min(6, messageField.getText().length()));
		    blockPermanentLineCount = true;
		    find(stringToFind);

		    //
		    // find() will cause an update of the linecount message using the result of
		    // the find.  We then need to (after a delay of several seconds) cause
		    // it to be reset back to a line count.
		    //
		    delayedPermanentLineCountReset(4, true);
		}
	    }

	    public void keyReleased(KeyEvent e)
	    {
	    }
	});
	
	
	// Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Ctrl+F11 works whichever component in
	// the window has focus.
	getRootPane().registerKeyboardAction(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		takeScreenshot();
	    }
	},
	KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_DOWN_MASK),
	JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

   // ------------------------------------------------------------------------

   private void takeScreenshot()
   {
       try
       {
	   // Captures the full default screen size, not just the window, and writes a PNG into the
	   // current working directory named with the millisecond time; any failure is only logged.
	   Robot robot = new Robot();

	   Rectangle captureSize = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());

	   BufferedImage bufferedImage = robot.createScreenCapture(captureSize);

	   File file = new File(".","ixsalin_screenshot_"+System.currentTimeMillis()+".png");

	   ImageIO.write(bufferedImage, "png", file);

	   System.out.println("Written screenshot to "+file.getAbsolutePath());
       }
       catch (Exception e)
       {
	   System.err.println("Failed to take screenshot: " + e);
       }
   }

    // ------------------------------------------------------------------------

    /**
     * Handle key event.  Returns true if the event was handled and should NOT
     * be processed any further.  Returns false if the event is to be passed on
     * for standard text area key event processing.
     */
    private boolean handleKeyEvent(KeyEvent e)
    {
	if(Keys.isDebuggingOn())
	{
	    System.out.println("-----------------------------");
	}

	boolean key_D = e.getKeyCode() == KeyEvent.VK_D;
	
	boolean test = true;
	
	// Ctrl+Shift+D asks for a UIManager key and a colour string, stores the colour under that key
	// and reapplies the palette to the window, which lets UI colours be tried out live.
	if(test && key_D && e.isShiftDown() && e.isControlDown())
	{
	    String uiresource = JOptionPane.showInputDialog("Enter a UI Resource name:");
	    String value      = JOptionPane.showInputDialog("Enter a colour value:");
	    
	    // Cancelling either dialog leaves the colours as they are.
	    if(uiresource == null || value == null)
	    {
		return true;
	    }

	    UIManager.put(uiresource,Utils.stringToColor(value));
	    
	    DefaultPalette.applyChanges(getRootPane());
	    
	    return true;
	}

	String command = Keys.keyEventToCommand(e);

	if(Keys.isDebuggingOn() && command != null)
	{
	    System.out.println("handleKeyEvent() processing command: " + command);
	}

	// Leaves full screen, resets the palette to its defaults, minimises, then waits on a modal
	// dialog until OK is pressed before restoring the palette and full screen.
	if("switch out of fullscreen mode".equals(command))
	{
	    IxsaLin.tempSwitchOutOfFullScreen();

	    DefaultPalette.resetToDefaultAll();

	    //
	    // Minimise app.  Displays dialogue.  Then set back to full screen.
	    //
	    GuiUtils.minimize(getFrame());

	    JOptionPane.showMessageDialog(null, "IxsaLin is still running.  Click 'Ok' to switch back.");

	    Palette.updatePaletteUI();

	    IxsaLin.switchBackToFullScreen();
	    return true;
	}

	if("line and word count".equals(command))
	{
	    showLineCountMessage(true);
	    return true;
	}

	if("quit".equals(command))
	{
	    prepareToQuit();
	    return true;
	}

	if("open file".equals(command))
	{
	    openFile();
	    return true;
	}

	if("save file".equals(command))
	{
	    // Without a working file, saving takes the save-as path so a name can be chosen first.
	    if(currentWorkingFile == null)
	    {
		saveFileAs();
	    }
	    else
	    {
		saveFile(currentWorkingFile, true);
	    }
	    return true;
	}

	if("save file as".equals(command))
	{
	    saveFileAs();
	    return true;
	}

	if("new file".equals(command))
	{
	    // Only puts up the prompt and enters key mode 5; the answer is handled by the mode-5
	    // branch below on the next key press.
	    String message = "Start a new file? Y/N";
	    if(changeMadeButNotSaved && textArea.getText().length() > 0)
	    {
		message += " (changes have not been saved)";
	    }
	    messageField.setText(message);
	    Keys.setCurrentKeyMode(5);
	    return true;
	}

	if("show help screen".equals(command))
	{
	    switchToHelpScreen();
	    return true;
	}

	if("show settings screen".equals(command))
	{
	    switchToCard(CARD_SETTINGS);
	    return true;
	}

	if("find".equals(command))
	{
	    // The prompt is prefilled with the last search and the caret placed after it, at 6 plus
	    // its length; the persistent flag keeps timers and other messages off the prompt while it
	    // is edited.
	    messageField.setText("Find: " + lastSearchString);
	    messageField.requestFocus();
	    messageField.setCaretPosition(6+lastSearchString.length());
	    showingNonTemporaryMessage = true;
	    return true;
	}

	if("find next".equals(command))
	{
	    find(lastSearchString);
	    return true;
	}

	if("reset margins and font".equals(command))
	{
	    // Nulling the five settings makes adjustMarginsAndFontSizeForDisplaySize recompute all of
	    // them from the current frame size instead of keeping the stored values.
	    Settings.set("font.size",null);
	    Settings.set("margin.bottom",null);
	    Settings.set("margin.top",null);
	    Settings.set("margin.left",null);
	    Settings.set("margin.right",null);
	    System.out.println("Resetting margins and font size");
	    adjustMarginsAndFontSizeForDisplaySize(getWidth(), getHeight());
	    return true;
	}

	if("reapply margins".equals(command))
	{
	    System.out.println("Reapplying margins");
	    applyMarginSizes();
	    displayMessage("Margins reapplied",2);
	    return true;
	}

	if("undo".equals(command))
	{
	    undo();
	    return true;
	}

	if("redo".equals(command))
	{
	    redo();
	    return true;
	}

	if("delete word".equals(command))
	{
	    // With no.deletes set, the command is swallowed and nothing is deleted.
	    if(Settings.getAsBoolean("no.deletes",false))
	    {
		return true;
	    }

	    deletePreviousWord();
	    changeMadeButNotSaved = true;
	    return true;
	}

	if("insert timestamp".equals(command))
	{
	    insertTimestamp();
	    changeMadeButNotSaved = true;
	    return true;
	}

	if("move cursor left".equals(command))
	{
	    // The remapped key is posted to the system event queue as a new event with no modifiers,
	    // so it arrives later as an ordinary arrow key and goes through this handler and the text
	    // area's bindings again.
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
		    new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),0,KeyEvent.VK_LEFT,KeyEvent.CHAR_UNDEFINED));
	    return true;
	}

	if("move cursor right".equals(command))
	{
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
		    new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),0,KeyEvent.VK_RIGHT,KeyEvent.CHAR_UNDEFINED));
	    return true;
	}

	if("move cursor up".equals(command))
	{
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
		    new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),0,KeyEvent.VK_UP,KeyEvent.CHAR_UNDEFINED));
	    return true;
	}

	if("move cursor down".equals(command))
	{
	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
		    new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),0,KeyEvent.VK_DOWN,KeyEvent.CHAR_UNDEFINED));
	    return true;
	}

	if("move cursor to beginning of line".equals(command))
	{
	    // Mac OS uses Meta with Left and Right for line start and end; other platforms use Home
	    // and End.
	    if(Utils.onMacOS())
	    {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),KeyEvent.META_DOWN_MASK,KeyEvent.VK_LEFT,KeyEvent.CHAR_UNDEFINED));
	    }
	    else
	    {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),0,KeyEvent.VK_HOME,KeyEvent.CHAR_UNDEFINED));
	    }
	    return true;
	}

	if("move cursor to end of line".equals(command))
	{
	    if(Utils.onMacOS())
	    {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),KeyEvent.META_DOWN_MASK,KeyEvent.VK_RIGHT,KeyEvent.CHAR_UNDEFINED));
	    }
	    else
	    {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new KeyEvent((Component)e.getSource(), e.getID(),e.getWhen(),0,KeyEvent.VK_END,KeyEvent.CHAR_UNDEFINED));
	    }
	    return true;
	}

	if("export file".equals(command))
	{
	    // Export is refused until a converter other than "None" is chosen in Settings; the first
	    // export of a session with no remembered file goes through the file panel.
	    String exporterName = Settings.get("export.converter.selected","None");

	    if(exporterName.equals("None"))
	    {
		displayMessage("No export converter selected.  See Settings.",5);
		return true;
	    }

	    if(currentExportFile == null)
	    {
		exportFileAs();
	    }
	    else
	    {
		exportFile(currentExportFile);
	    }

	    return true;
	}

	if("export file as".equals(command))
	{
	    String exporterName = Settings.get("export.converter.selected","None");

	    if(exporterName.equals("None"))
	    {
		displayMessage("No export converter selected.  See Settings.",5);
		return true;
	    }

	    exportFileAs();
	    return true;
	}

	if("page down".equals(command))
	{
	    myTextArea.pageDown();
	    return true;
	}

	if("page up".equals(command))
	{
	    myTextArea.pageUp();
	    return true;
	}

	// Key modes: 0 typing, 1 quit confirm, 2 save confirm, 5 new file confirm.
	if(Keys.getCurrentKeyMode() == 0 && e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
	{
	    // In typing mode, backspace is swallowed when no.deletes is set; in other modes it falls
	    // through to the prompt handling below.
	    if(Settings.getAsBoolean("no.deletes",false))
	    {
		return true;
	    }
	}

	if(Keys.getCurrentKeyMode() == 0)
	{
	    // Every key that reaches here in typing mode sets the unsaved flag and is passed on to the
	    // text area.
	    changeMadeButNotSaved = true;
	    return false;
	}
	else if(Keys.getCurrentKeyMode() == 1)
	{
	    showingNonTemporaryMessage = false;
	    // Y only sets the exit message and clears running; any other key cancels the prompt and
	    // returns to typing mode, and in both cases the next event is swallowed so the answer is
	    // not typed into the text.
	    if(e.getKeyCode() == KeyEvent.VK_Y)
	    {
		messageField.setText("Exiting...");
		consumeChars(1);
		quit();
	    }
	    else
	    {
		Keys.setCurrentKeyMode(0);
		messageField.setText("");
		consumeChars(1);
	    }
	    return true;
	}
	else if(Keys.getCurrentKeyMode() == 2)
	{
	    // Y saves to the working file; any other key returns to typing mode with a "Save aborted."
	    // message.
	    if(e.getKeyCode() == KeyEvent.VK_Y)
	    {
		saveFile(currentWorkingFile,true);
		consumeChars(1);
	    }
	    else
	    {
		Keys.setCurrentKeyMode(0);
		displayMessage("Save aborted.",2);
		consumeChars(1);
	    }
	    return true;
	}
	else if(Keys.getCurrentKeyMode() == 5)
	{
	    // Either answer returns to typing mode; only Y clears the text and forgets the working
	    // file.
	    if(e.getKeyCode() == KeyEvent.VK_Y)
	    {
		newFile();
	    }
	    Keys.setCurrentKeyMode(0);
	    messageField.setText("");
	    consumeChars(1);
	    return true;
	}
	else if("exit help screen".equals(command))
	{
	    switchBackToWorkingBuffer();

	    return true;
	}
	else if("switch from help to settings screen".equals(command) )
	{
	    switchBackToWorkingBuffer();
	    switchToCard(CARD_SETTINGS);

	    return true;
	}
	return false;
    }
    
    /**
     * Reset colours to defaults.
     */
    public void resetColoursToDefaults()
    {
	Settings.set("colours.background", "[0,0,0]");
	Settings.set("colours.foreground", "[120,224,120]");
	
	Settings.set("colours.caret", "[51,102,0]");
	
	Settings.set("colours.selection.text", "[153,255,153]");
        Settings.set("colours.selection.background", "[34,68,0]");
	
	Palette.updatePaletteUI();
    }
    
    private void find(String stringToFind)
    {
	String allText = textArea.getText();

	String stringToFindNew = stringToFind;

	// Case-insensitive search upper-cases both the text and the search term, while the selection
	// length below uses the original term's length.
	if(Settings.getAsBoolean("case.insensitive.search",false))
	{
	    allText = allText.toUpperCase();
	    stringToFindNew = stringToFindNew.toUpperCase();
	}

	lastSearchString = stringToFind;

	int i = textArea.getCaretPosition();

	// Searches forward from the caret and wraps to the start when nothing follows: in "cat dog
	// cat" with the caret at 5, "cat" is found at 8 and characters 8 to 11 are selected.
	int p = allText.indexOf(stringToFindNew, i);

	if(p == -1)
	{
	    // End of file reached while searching, start again.
	    p = allText.indexOf(stringToFindNew);
	}

	if(p != -1)
	{
	    /*
	     * If we can find a match, move caret there and select text.
	     */
	    textArea.setSelectionStart(p);
	    // Setting the selection end leaves the caret at the end of the match, so find next
	    // continues after it instead of finding the same text again.
	    textArea.setSelectionEnd(p+stringToFind.length());
	    textArea.requestFocus();
	    // The persistent flag is cleared before the result message, since displayMessage would
	    // otherwise ignore it.
	    showingNonTemporaryMessage = false;
	    if(Utils.onMacOS())
	    {
		displayMessage("Result highlighted.  Press F8/Command-D to Find Next..",4);
	    }
	    else
	    {
		displayMessage("Result highlighted.  Press F8/Ctrl-D to Find Next..",4);
	    }
	}
	else
	{
	    /*
	     * String not found
	     */
	    showingNonTemporaryMessage = false;
	    displayMessage("Reached end of file",3);
	    textArea.requestFocus();
	}
    }
    
    private void undo()
    {
	try
	{
	    // canUndo and canRedo are checked first, and the exceptions are still caught, so a request
	    // with nothing to undo or redo does nothing.
	    if (undo.canUndo()) 
	    {
		undo.undo();
	    }
	}
	catch (CannotUndoException e)
	{
	}
    }
    
    private void redo()
    {
	try
	{
	    if (undo.canRedo())
	    {
		undo.redo();
	    }
	}
	catch (CannotRedoException e)
	{
	}
    }
    
    /**
     * Copy text from text area into a backup buffer and lay in the help file.
     */
    private void switchToHelpScreen()
    {
	// Key mode 3 routes further keys to the help-exit commands in handleKeyEvent; the text, caret
	// and scroll position are saved before the help text replaces the document.
	Keys.setCurrentKeyMode(3);

	temporaryContentsBuffer = new StringBuffer(textArea.getText());
	temporaryCaretPosition = textArea.getCaretPosition();
	temporaryViewPosition = scrollPane.getViewport().getViewPosition();

	textArea.setText(new HelpFile().getText());
	textArea.setCaretPosition(0);
	
	// Zero seconds keeps the "[help screen]" label until another message replaces it.
	displayMessage("[help screen]",0);
    }
    
    /**
     * Revert to 'working buffer' - copy from stored buffer back to the text area
     * and lose any edits made while the help screen was being displayed.
     */
    private void switchBackToWorkingBuffer()
    {
	// Must follow switchToHelpScreen, because it dereferences the saved buffer; the view position
	// is restored after the caret so caret-driven scrolling does not override the saved view.
	Keys.setCurrentKeyMode(0);
	
	textArea.setText(temporaryContentsBuffer.toString());
	temporaryContentsBuffer = null;

	textArea.setCaretPosition(temporaryCaretPosition);
	temporaryCaretPosition = 0;
	
	scrollPane.getViewport().setViewPosition(temporaryViewPosition);
	temporaryViewPosition = null;

	applyMarginSizes();

	if(Utils.onMacOS())
	{
	    displayMessage("Press Command-? (or Ctrl-H) for help",2);
	}
	else
	{
	    displayMessage("Press F5 (or Ctrl-H) for help",2);
	}
    }
    
    private void newFile()
    {
	// Forgetting last.open.file as well as the working file means the next startup opens no file.
	textArea.setText("");

	currentWorkingFile = null;
	changeMadeButNotSaved = false;
	Settings.set("last.open.file",null);

	applyMarginSizes();
    }
    
    private void openFile()
    {
	FilePanel filePanel = (FilePanel)getCardPanel(CARD_FILE);
	filePanel.setTypeToOpen();
	
	switchToCard(CARD_FILE);
    }

    public void loadFile(File f,boolean showCreatedNewFileMessage)
    {
	//
	// Remember path.
	//
	String pathIncludingFile = f.getPath();
	// The directory is the path with the file name cut off, keeping the trailing separator:
	// "/docs/a.txt" gives "/docs/".
	String pathTo = pathIncludingFile.substring(0,pathIncludingFile.length()-f.getName().length());

	Settings.set("last.open.directory", pathTo);

	// Set before updateTextAreaFromFile because that method reads the file from this field; the
	// unsaved flag is cleared last, after the load. When the file cannot be read, the text and
	// the working file stay as they were.
	File previousWorkingFile = currentWorkingFile;
	currentWorkingFile = f;

	if(!updateTextAreaFromFile())
	{
	    currentWorkingFile = previousWorkingFile;
	    return;
	}

	if(showCreatedNewFileMessage)
	{
	    displayMessage("Created new file '" + f.getName() + "'", 2);
	}
	else
	{
	    if(f.canWrite())
	    {
		displayMessage("Opened '" + f.getName() + "'", 2);
	    }
	    else
	    {
		displayMessage("File is read-only: '" + f.getName() + "'", 5);
	    }
	}

	applyMarginSizes();
	
	changeMadeButNotSaved = false;
    }
    
    /**
     * Saves a backup copy of the current text next to the working file, or
     * into a temporary file if there is no working file yet.
     */
    public void saveBackup()
    {
	// Backups are skipped when disabled or when the text is under 5 characters.
	if(!Settings.getAsBoolean("backups.enabled", true))
	{
	    return;
	}

	if(textArea.getText().length() < 5)
	{
	    //
	    // less than 5 characters, don't bother backing it up because it's
	    // not really worth the effort.
	    //
	    return;
	}

	String backupFilename = null;

	if(currentWorkingFile == null)
	{
	    //
	    // For a file that hasn't yet been loaded or saved, we can put it
	    // into a temporary directory.
	    //
	    try
	    {
		// With no working file, each call creates a new temporary file with its own generated
		// name; if that fails, a hidden file in the current directory is used instead.
		backupFilename =  File.createTempFile(".ixsalin-", ".tmp").getAbsolutePath();
	    }
	    catch(IOException e)
	    {
		//
		// No big deal, just save it into a ixsalin file in the
		// current directory.
		//
		backupFilename = "./.ixsalin.tmp";
	    }
	}
	else
	{
	    // A hidden file beside the working file: "/docs/a.txt" is backed up to
	    // "/docs/.a.txt.backup".
	    backupFilename = currentWorkingFile.getParent() +
			    File.separatorChar +
			    "." + currentWorkingFile.getName() + ".backup";
	}

	File file = new File(backupFilename);

	// Passing false keeps the backup quiet and leaves the working file, settings and unsaved flag
	// untouched.
	saveFile(file, false);
    }

    public void saveFile(File file, boolean properCopyRatherThanBackup)
    {
	if(properCopyRatherThanBackup)
	{
	    messageField.setText("Saving file...");
	}

	// Writes when the file is writable or does not exist yet; an existing read-only file is
	// refused before any stream is opened.
	if((file.exists() && file.canWrite()) || !file.exists())
	{
	    try
	    {
		// The character set comes from the charset setting, UTF-8 by default; an unknown name
		// makes the writer constructor throw an IOException, which is reported like any other
		// write error.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), getCharSet()));

		String text = textArea.getText();

		//
		// Handle conversion of line endings.  Note that the
		// textArea (JTextArea) always stores newlines as \n only
		// and so we need to convert from \n to (for example) \r\n.
		//
		String lineEndings = System.getProperty("line.separator");
		// Any line.endings value other than windows, mac or unix leaves the platform separator in
		// place.
		String endingsChoice = Settings.get("line.endings");

		if("windows".equals(endingsChoice))
		{
		    lineEndings = new String(LINE_ENDING_WINDOWS);
		}
		if("mac".equals(endingsChoice))
		{
		    lineEndings = new String(LINE_ENDING_MAC);
		}
		if("unix".equals(endingsChoice))
		{
		    lineEndings = new String(LINE_ENDING_UNIX);
		}

		text = StringUtils.convertLineEndings(text, new String(LINE_ENDING_UNIX), lineEndings);

		try
		{
		    out.write(text);
		}
		finally
		{
		    out.close();
		}

		if(properCopyRatherThanBackup)
		{
		    // Only a proper save adopts the file as the working file and stores its path and
		    // directory, so the next startup reopens it.
		    currentWorkingFile = file;
		    displayMessage("File saved '" + file.getName() + "'", 2);
		    Settings.set("last.open.file",file.getAbsolutePath());
		    //
		    // Remember path.
		    //
		    Settings.set("last.open.directory", file.getParentFile().getPath());

		    changeMadeButNotSaved = false;
		}
	    }
	    catch(IOException e)
	    {
		//
		// It's ok to just throw away error messages as this method may
		// be being invoked for saving a backup, i.e. behind the scenes.
		//
		if(properCopyRatherThanBackup)
		{
		    displayMessage("Error writing file: " + e.getMessage(), 5);
		}
	    }
	}
	else
	{
	    if(properCopyRatherThanBackup)
	    {
		displayMessage("File is read-only: '" + file.getName() + "'", 3);
	    }
	}
    }
    
    private void saveFileAs()
    {
	// Builds a suggested name from the first 42 characters of the text: commas are removed, the
	// text is cut at the first line break, split on spaces, and the words joined with underscores;
	// "The quick brown fox jumps over" gives "The_quick_brown_fox_jumps.txt".
	FilePanel filePanel = (FilePanel)getCardPanel(CARD_FILE);
	
	String text = textArea.getText();

	//
	// First bit.  Copy out a sane amount of text.
	//
	if(text.length() > 42)
	{
	    text = text.substring(0,42);
	}

	//
	// Second bit.  Trim commas.
	//
	text = StringUtils.removeCommas(text);

	//
	// Third bit.  Ending at newline.
	//
	int breakPos = text.indexOf(0x0D); // cr

	if(breakPos == -1)
	{
	    breakPos = text.indexOf(0x0A); // lf
	}

	if(breakPos != -1)
	{
	    text = text.substring(0,breakPos);
	}

	//
	// Fourth bit.  Split by spaces, leaving out last item (hopefully
	// incomplete word, or if splitting at newline, could be anything).
	//
	String[] words = text.split(" ");

	// The last word is dropped because it may be cut off mid-word, unless the text was cut at a
	// line break, where all words are kept; "My title" followed by a newline gives "My_title.txt".
	int lengthToUse = words.length - 1;

	if(breakPos != -1)
	{
	    lengthToUse++;
	}

	//
	// Fifth bit.  Join output text using underscore, or period (.) if it
	// is at the end and set the text.
	//
	if(words != null && words.length > 1)
	{
	    String suggestion = "";

	    for(int i=0; i<lengthToUse; i++)
	    {
		String word = words[i];

		if(suggestion.length() > 0)
		{
		    suggestion += "_";
		}

		suggestion += word;
	    }

	    // A name already ending in ".txt" is kept, and one ending in "." only gains "txt".
	    if(!suggestion.endsWith(".txt"))
	    {
		if(!suggestion.endsWith("."))
		{
		    suggestion += ".";
		}

		suggestion += "txt";
	    }

	    filePanel.setSuggestedFilename(suggestion);
	}
	
	filePanel.setTypeToSave();
	switchToCard(CARD_FILE);
    }
    
    private void exportFileAs()
    {
	FilePanel filePanel = (FilePanel)getCardPanel(CARD_FILE);
	filePanel.setTypeToExport();
	switchToCard(CARD_FILE);
    }
    
    /**
     * Save to requested file.  Run through exporter, if present.
     */
    public void exportFile(File file)
    {
	messageField.setText("Exporting file...");

	Exporter exporter = null;
	
	String exporterName = Settings.get("export.converter.selected","None");
	
	if(exporterName.equals("None"))
	{
	    displayMessage("No export converter selected.  See Settings.",5);
	    return;
	}
	
	exporter = ExportManager.getInstance().getExporter(exporterName);

	if((file.exists() && file.canWrite()) || !file.exists())
	{
	    try
	    {
		String text = textArea.getText();

		//
		// Handle conversion of line endings.  Note that the
		// textArea (JTextArea) always stores newlines as \n only
		// and so we need to convert from \n to (for example) \r\n.
		//
		String lineEndings = System.getProperty("line.separator");
		String endingsChoice = Settings.get("line.endings");
		if("windows".equals(endingsChoice))
		{
		    lineEndings = new String(LINE_ENDING_WINDOWS);
		}
		if("mac".equals(endingsChoice))
		{
		    lineEndings = new String(LINE_ENDING_MAC);
		}
		if("unix".equals(endingsChoice))
		{
		    lineEndings = new String(LINE_ENDING_UNIX);
		}

		text = StringUtils.convertLineEndings(text, new String(LINE_ENDING_UNIX), lineEndings);

		if(exporter != null)
		{
		    text = exporter.process(text);
		}
		
		// Opened only after processing, so an exporter failure leaves the target file untouched.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), getCharSet()));

		try
		{
		    out.write(text);
		}
		finally
		{
		    out.close();
		}

		// A successful export becomes the default target for later "export file" commands, and is
		// remembered across restarts.
		currentExportFile = file;
		displayMessage("File exported '" + file.getName() + "'", 2);
		Settings.set("last.export.file",file.getAbsolutePath());
	    }
	    catch(IOException e)
	    {
		displayMessage("Error exporting file: " + e.getMessage(), 5);
	    }
	}
	else
	{
	    displayMessage("File is read-only: '" + file.getName() + "'", 3);
	}
    }
    
    /**
     * Helper method for getting the user's choice of character set from the settings file.  Defaults to UTF-8
     * if the charset=[whatever] property is missing.
     */
    private String getCharSet()
    {
	// Used for both reading and writing, so a file saved under one charset setting may read
	// differently after that setting changes.
	return Settings.get("charset","UTF-8");
    }
    
    private boolean updateTextAreaFromFile()
    {
	try
	{
	    // readLine accepts CR, LF and CRLF, and each line is rejoined with a single newline, so
	    // "a\r\nb" loads as "a\nb\n" with a trailing newline always added.
	    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(currentWorkingFile), getCharSet()));
	    StringBuffer allText = new StringBuffer();
	    
	    String str;
	    while ((str = in.readLine()) != null)
	    {
		allText.append(str);
		allText.append("\n");
	    }
	    in.close();
	    
	    // On an IOException nothing here runs, so the text area keeps its previous contents and an
	    // error is shown. Undo history of the previous text is dropped, so undo cannot bring it
	    // back into this file.
	    textArea.setText(allText.toString());
	    undo.discardAllEdits();

	    Settings.set("last.open.file",currentWorkingFile.getAbsolutePath());
	    
	    changeMadeButNotSaved = false;
	    return true;
	}
	catch (IOException e)
	{
	    displayMessage("Error opening file: " + e.getMessage(), 5);
	    return false;
	}
    }
    
    private void deleteOneCharacter()
    {
	int caretPosition = textArea.getCaretPosition();
	
	try
	{
	    textArea.getDocument().remove(caretPosition-1, 1);
	}
	catch (BadLocationException ex)
	{
	    ex.printStackTrace();
	}
    }
    
    private void displayMessage(final String message, final int seconds)
    {
	// While a persistent prompt is showing, every message is dropped, not queued.
	if(showingNonTemporaryMessage)
	{
	    return;
	}
	
	String actualMessage = message;
	
	// An empty message is shown as a single space.
	if(actualMessage.equals(""))
	{
	    actualMessage = " ";
	}
	
	messageField.setText(actualMessage);
	
	// A positive duration starts a thread that polls every 200 ms until the time is up and then
	// blanks the field, unless a persistent prompt or another message has appeared meanwhile;
	// zero leaves the message in place.
	if(seconds > 0)
	{
	    new Thread()
	    {
		@Override
		public void run()
		{
		    long expiryTime = System.currentTimeMillis() + seconds*1000;

		    while(System.currentTimeMillis() < expiryTime)
		    {
			try
			{
			    Thread.sleep(200);
			}
			catch (InterruptedException ex)
			{
			}
		    }

		    if(showingNonTemporaryMessage || !message.equals(messageField.getText()))
		    {
			return;
		    }

		    messageField.setText(" ");
		}
	    }.start();
	}
    }

    /**
     * The Find feature sets the line count message which is then reset after
     * the short delay.  When the delay expires, we want the line count to
     * come back onto the screen, otherwise no line count is present until
     * you move the caret.
     */
    public void delayedPermanentLineCountReset(final int delaySeconds,final boolean refreshLineCount)
    {
	// Waits in 200 ms steps, then lifts the block and optionally redraws the count; the find
	// prompt uses 4 seconds, matching the 4-second search result message.
	new Thread()
	{
	    @Override
	    public void run()
	    {
		long expiryTime = System.currentTimeMillis() + delaySeconds*1000;

		while(System.currentTimeMillis() < expiryTime)
		{
		    try
		    {
			Thread.sleep(200);
		    }
		    catch (InterruptedException ex)
		    {
		    }
		}

		blockPermanentLineCount = false;
		if(refreshLineCount)
		{
		    showLineCountMessage();
		}
	    }
	}.start();
    }

    /**
     * Show line count message (including word count) in message field either permanently or temporarily depending on setting.
     */
    public void showLineCountMessage()
    {
	showLineCountMessage(false);
    }

    /**
     * As above; when requested by the line and word count command, the message is shown for a few
     * seconds even if it is not left on screen.
     */
    private void showLineCountMessage(boolean requested)
    {
	// Does nothing unless requested, or the leave-on-screen setting is on and no block is active;
	// the message looks like "Lines: 12   Words: 340   Chars: 1875", with "   Pos: 3/14" when
	// position is enabled.
	boolean setting = Settings.getAsBoolean("leave.linecount.on.screen",false);

	if(requested || (setting && !blockPermanentLineCount))
	{
	    LineCount lc = getComputedLineCount();

	    int wordCount = StringUtils.countWords(textArea.getText());

	    String msg = "Lines: " + lc.getLines() +
			 "   Words: " + wordCount +
			 "   Chars: " + textArea.getText().length();

	    //
	    // Option (default OFF) to display current position in the
	    // linecount message.
	    //
	    if(Settings.getAsBoolean("include.current.position.in.linecount",false))
	    {
		msg += "   Pos: " + lc.getCurrentLine() + "/" + lc.getCaretPositionInLine();
	    }

	    if(Settings.getAsBoolean("word.count.goal.enabled",false))
	    {
		try
		{
		    // The goal shows the words remaining, goal minus count, so a 500-word goal with 340
		    // words shows 160 and goes negative once the goal is passed.
		    int goal = Settings.getAsInteger("word.count.goal.value",0);
		    int toGoal = goal - wordCount;
		    msg += "   Goal: "+toGoal;
		}
		catch(NumberFormatException e)
		{
		}
	    }

	    if(!setting)
	    {
		displayMessage(msg, 5);
	    }
	    else
	    {
		if(!blockPermanentLineCount)
		{
		    if(Settings.getAsBoolean("leave.linecount.on.screen",false))
		    {
			// Zero seconds keeps the count on screen until the next update replaces it.
			displayMessage(msg,0);
		    }
		    else
		    {
			displayMessage("",0);
		    }
		}
	    }
	}
    }
    
    /**
     * Returns a computed line count, either counting newlines, or counting
     * wrapped screen lines.
     */
    private LineCount getComputedLineCount()
    {
	LineCount lc = null;

	// count.newlines.as.lines picks real newline-separated lines; otherwise wrapped screen rows
	// are counted.
	if(Settings.getAsBoolean("count.newlines.as.lines",false))
	{
	    lc = myTextArea.computeTrueLines();
	}
	else
	{
	    lc = myTextArea.computeScreenLines();
	}

	return lc;
    }
    
    /**
     * Deletes a word leftwards of the caret.
     */
    public void deletePreviousWord()
    {
	// Walks left from the caret: the first boundary or character next to the caret marks the
	// word's end and the next space, newline or start of text marks its start; "hello world" with
	// the caret at 11 becomes "hello" with the caret at 5.
	boolean DEBUG = Settings.getAsBoolean("debug.delete.word",false);
	
	if(DEBUG)
	{
	    System.out.println("Deleting word - "+System.currentTimeMillis());
	}

	try
	{
	    int  caret         = textArea.getCaretPosition();
	    boolean startFound = false;
	    boolean endFound   = false;
	    int  pos = caret;

	    boolean startedAfterASpace = false;

	    if(caret > 0)
	    {
		// Remembers whether the caret followed a space so that space can be put back: "hello world
		// " with the caret at 12 becomes "hello " with the caret at 6.
		startedAfterASpace = " ".equals(textArea.getText(caret-1,1));
	    }

	    while(!startFound && pos > 0)
	    {
		pos--;
		String c = textArea.getText(pos,1);
		if(" ".equals(c) || "\n".equals(c) || pos == 0)
		{
		    if(!endFound)
		    {
			endFound = true;
		    }
		    else
		    {
			startFound = true;
		    }
		}
		else
		{
		    if(pos == caret-1)
		    {
			endFound = true;
		    }
		}
	    }

	    if(startFound)
	    {
		if(pos > 0)
		{
		    pos++;
		}

		String substring = textArea.getText(pos,caret-pos);

		if(DEBUG)
		{
		    System.out.println("Deleting from "+pos+" to "+caret+" ("+substring+")");
		}

		StringBuffer sb = new StringBuffer(textArea.getText());
		if(DEBUG)
		{
		    System.out.println("----------- BEFORE ------------");
		}
		if(DEBUG)
		{
		    System.out.println(sb.toString());
		}

		// Removal starts one character before the word, which takes out the separating space; a
		// word at the very start of the text is removed from offset 0.
		int startAnchor = Math.max(pos-1,0); // special logic for delete entire line case!

		sb.replace(startAnchor,caret,"");

		if(startedAfterASpace && startAnchor > 0)
		{
		    sb.insert(startAnchor, " ");
		}

		if(DEBUG)
		{
		    System.out.println("----------- AFTER ------------");
		}
		if(DEBUG)
		{
		    System.out.println(sb.toString());
		}

		// The whole document is replaced through setText rather than removing a range.
		textArea.setText(sb.toString());
		try
		{
		    textArea.setCaretPosition(pos);
		}
		catch(IllegalArgumentException e)
		{
		    textArea.setCaretPosition(pos-1);
		}
	    }

	    if(DEBUG)
	    {
		System.out.println("pos="+pos+"  caret="+caret+"  startedAfterASpace="+startedAfterASpace+"  current caret="+textArea.getCaretPosition());
	    }
	}
	catch (BadLocationException e)
	{
	    e.printStackTrace(System.err);
	}
    }
    
    /**
     * Asks the user to confirm quitting.  Also called via reflection when
     * 'Quit' is selected from the Mac OS X application menu.
     */
    public boolean prepareToQuit()
    {
	// The prompt is shown before the persistent flag is set, since displayMessage ignores calls
	// while the flag is on; the method always returns false.
	String message = "Quit? Y/N";
	
	if(changeMadeButNotSaved && textArea.getText().length() > 0)
	{
	    message += " (changes have not been saved)";
	}
	
	displayMessage(message,0);
	showingNonTemporaryMessage = true;
	
	Keys.setCurrentKeyMode(1);
	
	return false;
    }
    
    private void quit()
    {
	// Only clears the flag that isRunning reports; no window or process is closed here.
	running = false;
    }
    
    public boolean isRunning()
    {
	return running;
    }
    
    /**
     * Tweaks a Color object, increasing/decreasing the r/g/b value by the
     * specified amount.  Also checks bounds so that if either 0 or 255 would
     * be exceeded, it is instead set to that limit value and the operation
     * continues.
     */
    private Color tweakColor(Color c, int pos, int delta)
    {
	int current = 0;
	
	//
	//  Get the correct value.
	//
	if(pos == 0) current = c.getRed();
	if(pos == 1) current = c.getGreen();
	if(pos == 2) current = c.getBlue();
	
	//
	// Apply delta.
	//
	current += delta;
	
	//
	// Check bounds.
	//
	if(current > 255) current = 255;	
	if(current < 0  ) current = 0;
	
	if(pos == 0) return new Color(current, c.getGreen(), c.getBlue());
	if(pos == 1) return new Color(c.getRed(), current, c.getBlue());
	if(pos == 2) return new Color(c.getRed(), c.getGreen(), current);
	
	return null;
    }
    
    private void insertTimestamp()
    {
	// A pattern SimpleDateFormat rejects throws, and a fixed placeholder text is inserted at the
	// caret instead of a timestamp.
	String format = Settings.get("timestamp.format","yyyy/MM/dd @ HH:mm:ss z");
	
	try
	{
	    SimpleDateFormat sdf = new SimpleDateFormat(format);
	    String timestamp = sdf.format(new Date());
	    textArea.insert(timestamp,textArea.getCaretPosition());
	}
	catch(Exception e)
	{
	    // probably illegal format.
	    System.err.println("Invalid timestamp format: "+format+" - see http://www.google.co.uk/search?hl=en&q=java+SimpleDateFormat");
	    textArea.insert("(Invalid Timestamp Format)",textArea.getCaretPosition());
	}
    }
    
    public String dumpDebuggingInfo()
    {
	// Writes into the current working directory with the millisecond time in the name, and returns
	// the absolute path, or null when writing fails.
	String filename = "ixsalin_debug_"+System.currentTimeMillis()+".txt";
	
	File f = new File(filename);
	
	try
	{
	    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f)));
	    
	    out.println("-- Reporting a bug ---------------------------------------------");
	    out.println();
	    out.println("If you have discovered a bug in IxsaLin, please first look at");
	    out.println("http://bugs.tracker.example to see whether it has already been");
	    out.println("reported.  Either attach this file to an existing bug report, or");
	    out.println("if there is no similar bug report, email this file to");
	    out.println("bugs@tracker.example with as much detail as possible of what");
	    out.println("you were doing when the bug occurred.");
	    out.println();
	    out.println("                      Thank you!");
	    out.println();
	    out.println("-- Debug information -------------------------------------------");
	    out.println();
	    out.println("   IxsaLin Version: "+Version.getVersion());
	    out.println("           User name: "+System.getProperty("user.name"));
	    out.println("            Language: "+System.getProperty("user.language"));
	    out.println("             Country: "+System.getProperty("user.country"));
	    out.println("            Timezone: "+System.getProperty("user.timezone"));
	    out.println("     OS Architecture: "+System.getProperty("os.arch"));
	    out.println("             OS Name: "+System.getProperty("os.name"));
	    out.println("             Version: "+System.getProperty("os.version"));
	    out.println("      OS Patch Level: "+System.getProperty("sun.os.patch.level"));
	    out.println("       File Encoding: "+System.getProperty("file.encoding"));
	    out.println("        Java Version: "+System.getProperty("java.version"));
	    out.println("   Java Runtime Name: "+System.getProperty("java.runtime.name"));
	    out.println("Java Runtime Version: "+System.getProperty("java.runtime.version"));
	    out.println("           Java Home: "+System.getProperty("java.home"));
	    out.println("  Java Class Version: "+System.getProperty("java.class.version"));
	    out.println("   Java Graphics Env: "+System.getProperty("java.awt.graphicsenv"));
	    out.println("     Native LAF name: "+UIManager.getSystemLookAndFeelClassName());
	    out.println("   Working Directory: "+new File(".").getAbsolutePath());
	    out.println("----------------------------------------------------------------");
	    out.println("The following commands are available:");
	    for(String s : Keys.listCommands())
	    {
		out.println("    "+s);
	    }
	    out.println("----------------------------------------------------------------");
	    out.println("Settings:");
	    out.println();
	    // The full settings are copied into the report after the system properties and the command
	    // list from Keys.
	    Settings.writeCopyOfProperties(out);

	    out.println("----------------------------------------------------------------");
	    out.println("UI colour defaults:");
	    
	    // A TreeSet sorts the keys, and only entries whose value is a Color and whose key does not
	    // start with "class" or "javax" are listed.
	    Set<String> keys = new TreeSet<String>();
	    
	    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
	    Enumeration keyEnumeration = defaults.keys();
	    while(keyEnumeration.hasMoreElements())
	    {
		Object keyObj = keyEnumeration.nextElement();
		String key = keyObj.toString();
		if(!key.startsWith("class") && !key.startsWith("javax"))
		{
		    Object value = defaults.get(key);
		    if(value instanceof Color)
		    {
			keys.add(key);
		    }
		}
	    }
	    
	    for(String key : keys)
	    {
		Color c = (Color)defaults.get(key);
		out.println(""+key+"="+Utils.colorToString(c));
	    }
	    
	    out.println("----------------------------------------------------------------");
	    
	    out.close();
	    
	    System.out.println("Written debug file to "+f.getAbsolutePath());
	}
	catch(IOException e)
	{
	    System.out.println("Failed to write debugging file: "+f.getAbsolutePath()+" - " + e);
	    return null;
	}
	return f.getAbsolutePath();
    }
    
    public void minimize()
    {
	GuiUtils.minimize(this);
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents()
    {
        // Basic UI delegates are set on the label, text field and scroll pane instead of those of
        // the installed look and feel.
        editorCardPanel = new CardPanel();
        borderPanelTop = new javax.swing.JPanel();
        borderPanelBottom = new javax.swing.JPanel();
        borderPanelLeft = new javax.swing.JPanel();
        borderPanelRight = new javax.swing.JPanel();
        commandReminder = new javax.swing.JLabel();
        commandReminder.setUI(new javax.swing.plaf.basic.BasicLabelUI());
        commandReminder.setOpaque(true);
        mainPanel = new javax.swing.JPanel();
        messageField = new javax.swing.JTextField();
        messageField.setUI(new javax.swing.plaf.basic.BasicTextFieldUI());
        scrollPane = new javax.swing.JScrollPane();
        scrollPane.setUI(new javax.swing.plaf.basic.BasicScrollPaneUI());
        textArea = createTextArea()
        ;

        // The content pane uses a CardLayout, so each add below and in the init methods names its
        // card through the constraint string.
        getContentPane().setLayout(new java.awt.CardLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("IxsaLin");
        setBackground(java.awt.Color.black);
        setForeground(java.awt.Color.black);
        setUndecorated(true);
        // Editor card layout: four border panels around a centre panel, whose centre holds the
        // scroll pane with the message field below it and the command reminder at the bottom.
        editorCardPanel.setLayout(new java.awt.BorderLayout());

        borderPanelTop.setBackground(java.awt.Color.black);
        borderPanelTop.setPreferredSize(new java.awt.Dimension(100, 50));

        editorCardPanel.add(borderPanelTop, java.awt.BorderLayout.NORTH);

        borderPanelBottom.setBackground(java.awt.Color.black);
        borderPanelBottom.setPreferredSize(new java.awt.Dimension(100, 50));

        editorCardPanel.add(borderPanelBottom, java.awt.BorderLayout.SOUTH);

        borderPanelLeft.setBackground(java.awt.Color.black);
        borderPanelLeft.setMinimumSize(new java.awt.Dimension(100, 10));
        borderPanelLeft.setPreferredSize(new java.awt.Dimension(220, 100));

        editorCardPanel.add(borderPanelLeft, java.awt.BorderLayout.WEST);

        borderPanelRight.setBackground(java.awt.Color.black);
        borderPanelRight.setMinimumSize(new java.awt.Dimension(100, 10));
        borderPanelRight.setPreferredSize(new java.awt.Dimension(280, 100));

        editorCardPanel.add(borderPanelRight, java.awt.BorderLayout.EAST);

        commandReminder.setBackground(java.awt.Color.black);
        commandReminder.setFont(new java.awt.Font("Courier New", 0, 14)); // NOI18N
        commandReminder.setForeground(new java.awt.Color(0, 204, 0));
        commandReminder.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        commandReminder.setText("Available Commands");

        // holds mainPanel & commandReminder label
        JPanel centerPanel = new JPanel(new BorderLayout());
        editorCardPanel.add(centerPanel,BorderLayout.CENTER);
        centerPanel.add(commandReminder,java.awt.BorderLayout.SOUTH);

        mainPanel.setLayout(new java.awt.BorderLayout());

        mainPanel.setBackground(java.awt.Color.black);
        mainPanel.setAutoscrolls(true);
        messageField.setBackground(java.awt.Color.black);
        messageField.setFont(new java.awt.Font("Courier New", 0, 18)); // NOI18N
        messageField.setForeground(new java.awt.Color(0, 204, 0));
        messageField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        messageField.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 1, 4, 1));
        messageField.setOpaque(true);
        mainPanel.add(messageField, java.awt.BorderLayout.SOUTH);

        scrollPane.setBackground(java.awt.Color.black);
        scrollPane.setBorder(null);
        // Both scroll bars are hidden; scrolling happens only through the caret, the mouse wheel
        // listener and typewriter scrolling.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(new java.awt.Dimension(700, 500));
        textArea.setBackground(java.awt.Color.black);
        textArea.setColumns(20);
        textArea.setFont(new java.awt.Font("Courier", 0, 18)); // NOI18N
        textArea.setForeground(new java.awt.Color(0, 204, 0));
        // Word wrapping makes long lines wrap at word boundaries, which is what computeScreenLines
        // and the paging methods count as screen rows.
        textArea.setLineWrap(true);
        textArea.setTabSize(4);
        // Placeholder text and colours set here are replaced later by initTextArea and
        // initColours.
        textArea.setText("Welcome to IxsaLin.");
        textArea.setWrapStyleWord(true);
        textArea.setAutoscrolls(false);
        textArea.setCaretColor(new java.awt.Color(51, 102, 0));
        textArea.setSelectedTextColor(new java.awt.Color(153, 255, 153));
        textArea.setSelectionColor(new java.awt.Color(34, 68, 0));
        scrollPane.setViewportView(textArea);

        mainPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        centerPanel.add(mainPanel, java.awt.BorderLayout.CENTER);

        editorCardPanel.add(centerPanel,BorderLayout.CENTER);
        getContentPane().add(editorCardPanel, CARD_EDITOR);

        // pack makes the frame displayable, so setUndecorated must already have been called.
        pack();
    }
    
    private javax.swing.JPanel borderPanelBottom;
    private javax.swing.JPanel borderPanelLeft;
    private javax.swing.JPanel borderPanelRight;
    private javax.swing.JPanel borderPanelTop;
    private javax.swing.JLabel commandReminder;
    /**
     * Declared as JPanel but created as a CardPanel, which the constructor relies on when
     * registering it.
     */
    private javax.swing.JPanel editorCardPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField messageField;
    /**
     * Holds the MyTextArea instance also reachable through myTextArea.
     */
    private javax.swing.JTextArea textArea;
    
}

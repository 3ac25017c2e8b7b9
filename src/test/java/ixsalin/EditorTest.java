/*
 * End-to-end tests that drive the editor the way a user does. A single JDFrame and Robot are built
 * once in start and shared by every test. Settings are set through Settings.set, and its file goes
 * to a temporary home directory. Tests run in name order, and later tests depend on state left by
 * earlier ones: the text, the settings and the key mode. Most tests press real keys through the
 * helpers, wait for the event thread to settle, and then read the text area or the private message
 * field. Some tests call frame methods directly on the event thread instead.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ixsalin.ui.BlockCaret;
import ixsalin.ui.GuiUtils;
import ixsalin.ui.IconListRenderer;
import ixsalin.ui.JDFrame;
import ixsalin.ui.Palette;
import ixsalin.ui.ThickCaret;

/**
 * Drives the editor as a user does: real key presses through java.awt.Robot on a frame built
 * and shown full screen as IxsaLin.main does. Needs a display (Xvfb in CI).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorTest {

    /**
     * Shared by all tests; built on the event thread in start and never replaced, so every test
     * sees the text, caret and key mode the previous test left.
     */
    private static JDFrame frame;
    private static Robot robot;
    private static File dir;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh directory per run holds the settings file and the files the tests save, open and
        // back up.
        dir = Files.createTempDirectory("ixsalin-editor").toFile();
        // Set before the frame is built; Settings.getFile reads user.home on every call, so the
        // settings file is read from and written to this directory.
        System.setProperty("user.home", dir.getPath());
        SwingUtilities.invokeAndWait(() -> {
            GuiUtils.setNativeLookAndFeel();
            frame = new JDFrame();
            // Same order as IxsaLin.main: the frame is made full screen before its size is used
            // for margins and font, so the sizes passed are those of the whole screen.
            IxsaLin.switchBackToFullScreen();
            frame.adjustMarginsAndFontSizeForDisplaySize(frame.getWidth(), frame.getHeight());
        });
        robot = new Robot();
        // Gives the new full-screen window time to show and take focus before the first key press.
        robot.delay(1000);
    }

    /** Presses the key with the given modifier keys held down. */
    private static void press(int key, int... modifiers) {
        for (int m : modifiers) {
            // Modifiers are pressed in the given order and released in the same order after the
            // key, e.g. Ctrl, Shift, E, then Ctrl and Shift up.
            robot.keyPress(m);
        }
        robot.keyPress(key);
        robot.keyRelease(key);
        for (int m : modifiers) {
            robot.keyRelease(m);
        }
        // waitForIdle lets the event thread handle the key, and the extra pause covers work that
        // handler queues in turn.
        robot.waitForIdle();
        robot.delay(150);
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            // Newline maps to Enter; every other character maps to its extended key code, so 'a'
            // and 'A' give the same code.
            int key = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
            // Only uppercase letters get Shift; the characters the tests type, such as letters,
            // space, tab and newline, need no other modifier.
            if (Character.isUpperCase(c)) {
                press(key, KeyEvent.VK_SHIFT);
            } else {
                press(key);
            }
        }
    }

    private static String text() {
        return frame.getTextArea().getText();
    }

    private static void setText(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.getTextArea().setText(text));
    }

    /** Waits until the check holds, failing with the given text after ten seconds. */
    private static void waitUntil(String what, BooleanSupplier check) {
        waitUntil(what, 10000, check);
    }

    private static void waitUntil(String what, long millis, BooleanSupplier check) {
        long end = System.currentTimeMillis() + millis;
        // The check runs before the clock, so a condition already true passes at once; otherwise
        // it is polled every 50 ms until it holds or the deadline fails the test.
        while (!check.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            robot.delay(50);
        }
    }

    private static int caretLine() {
        try {
            return frame.getTextArea().getLineOfOffset(frame.getTextArea().getCaretPosition()) + 1;
        } catch (Exception e) {
            // Wrapped unchecked so the method can be called inside BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the settings check box with the given text, as a user does on the Advanced tab. */
    private static void clickBox(String text) throws Exception {
        JCheckBox box = find(frame.getContentPane(), JCheckBox.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeAndWait(box::doClick);
    }

    /** Enters a search on the find prompt (F7), clearing the search shown there first. */
    private static void findPrompt(String word) throws Exception {
        press(KeyEvent.VK_F7);
        // The prompt is read from the message field, so typing must wait until that field has
        // focus or the keys go into the text.
        waitUntil("find prompt has no focus", () -> field().isFocusOwner());
        // Deletes what follows the "Find: " prefix; with "Find: beta" shown, length 10 against 6,
        // Backspace is pressed 4 times.
        for (int i = message().length(); i > "Find: ".length(); i--) {
            press(KeyEvent.VK_BACK_SPACE);
        }
        type(word + "\n");
        waitUntil("text area has no focus after find", () -> frame.getTextArea().isFocusOwner());
    }

    /** Files in the working directory named with the prefix that are not in the given list. */
    private static List<File> newFiles(String prefix, List<File> before) {
        List<File> found = new ArrayList<File>();
        // Dump and screenshot files are looked for in the process's working directory, not the
        // temporary home.
        for (File f : new File(".").listFiles()) {
            // Files present before the action are in before, so only files written by the action
            // count.
            if (f.getName().startsWith(prefix) && !before.contains(f)) {
                found.add(f);
            }
        }
        return found;
    }

    private static JTextField field() {
        try {
            // The message field is private to JDFrame, so it is read by reflection.
            Field f = JDFrame.class.getDeclaredField("messageField");
            f.setAccessible(true);
            return (JTextField) f.get(frame);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String message() throws Exception {
        return field().getText();
    }

    /**
     * Waits until the timer threads of earlier messages have ended and blanked the message field,
     * so that none of them blanks the message a test is about to read.
     */
    private static void waitForMessageTimers() {
        // Matches any live thread whose class is nested in JDFrame; waits up to 15 seconds because
        // those threads outlive a message.
        waitUntil("a message timer never ended", 15000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getEnclosingClass() == JDFrame.class));
    }

    /** The first component of the given type below c that passes the check. */
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> check) {
        // Depth first: a child is tested before its own children are searched; null when nothing
        // below c matches.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && check.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, check);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void a_startsFullScreenWithWelcome() throws Exception {
        // Identity check: the default screen's full-screen window must be this frame.
        assertTrue(frame.getGraphicsConfiguration().getDevice().getFullScreenWindow() == frame);
        // The welcome text carries the same key names that Keys.getEnglishKeyStringForCommand
        // gives for "show help screen".
        assertTrue(message().contains("Press F5 or Ctrl+H for help"));
        // Metal is active under Xvfb: its custom theme's colours are the ones installed.
        assertEquals(MetalLookAndFeel.getCurrentTheme().getWindowBackground(), UIManager.getColor("window"));
    }

    @Test
    public void b_typingAndLineAndWordCount() throws Exception {
        // Without this, a welcome-message timer could blank the count message before it is read.
        waitForMessageTimers();
        setText("");
        type("one two\nthree");
        assertEquals("one two\nthree", text());
        // Ctrl+L is bound to "line and word count" wherever Ctrl is not replaced by Command.
        press(KeyEvent.VK_L, KeyEvent.VK_CONTROL);
        // Traced: "one two\nthree" has 2 lines, 3 runs of non-whitespace, and 7 + 1 + 5 = 13
        // characters.
        assertTrue(message(), message().startsWith("Lines: 2   Words: 3   Chars: 13"));
    }

    @Test
    public void c_helpScreenReturnsToTextUnchanged() throws Exception {
        setText("my text");
        // F5 switches to key mode 3, where only the help keys are commands, and shows the help
        // text in the text area.
        press(KeyEvent.VK_F5);
        assertTrue(text().contains("show help screen: F5 or Ctrl+H"));
        assertTrue(text().contains("to leave this help screen"));
        // Escape is "exit help screen" in mode 3; the text shown before help must come back
        // unchanged.
        press(KeyEvent.VK_ESCAPE);
        assertEquals("my text", text());
    }

    @Test
    public void d_undoRedoAndDeleteWord() throws Exception {
        setText("");
        type("alpha beta");
        // Ctrl+W is "delete word"; "alpha beta" becomes "alpha", so the space before the word goes
        // with it.
        press(KeyEvent.VK_W, KeyEvent.VK_CONTROL);
        assertEquals("alpha", text());
        type("xy");
        // One undo removes only the last typed character, giving "alphax": each typed key is its
        // own undo step here.
        press(KeyEvent.VK_Z, KeyEvent.VK_CONTROL);
        assertEquals("alphax", text());
        press(KeyEvent.VK_Y, KeyEvent.VK_CONTROL);
        assertEquals("alphaxy", text());
    }

    @Test
    public void e_saveWritesChosenLineEndings() throws Exception {
        // With "windows" line endings each "\n" is written as "\r\n", as the assertion on the file
        // bytes shows.
        Settings.set("line.endings", "windows");
        setText("a\nb\n");
        File file = new File(dir, "saved.txt");
        // saveFile is called directly on the event thread, skipping the file screen.
        SwingUtilities.invokeAndWait(() -> frame.saveFile(file, true));
        assertEquals("a\r\nb\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // A successful save makes the file the working file, recorded under last.open.file.
        assertEquals(file.getAbsolutePath(), Settings.get("last.open.file"));
    }

    @Test
    public void f_exportNeedsConverterThenWritesHtml() throws Exception {
        // "None" names no registered exporter, so ExportManager.getExporter returns null for it.
        Settings.set("export.converter.selected", "None");
        waitForMessageTimers();
        // Ctrl+Shift+E is "export file as"; with no converter it must stop at a message rather
        // than open a file screen.
        press(KeyEvent.VK_E, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
        assertTrue(message(), message().startsWith("No export converter selected"));

        Settings.set("line.endings", "unix");
        Settings.set("export.converter.selected", "Markdown");
        setText("# Title\n\n*word*\n");
        File file = new File(dir, "out.html");
        // exportFile writes the converted text straight to the file given, with the Markdown
        // converter now selected.
        SwingUtilities.invokeAndWait(() -> frame.exportFile(file));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Title</h1>"));
        assertTrue(html, html.contains("<em>word</em>"));
    }

    @Test
    public void g_caretChoiceOnGeneralTabChangesCaret() throws Exception {
        // F6 opens the settings screen; the caret choice is found by its second item being
        // "thick".
        press(KeyEvent.VK_F6);
        @SuppressWarnings("unchecked")
        JComboBox<String> caretChoice = find(frame.getContentPane(), JComboBox.class, b -> "thick".equals(b.getItemAt(1)));
        // Selecting an item must both swap the caret class at once and store caret.type.
        SwingUtilities.invokeAndWait(() -> caretChoice.setSelectedItem("thick"));
        assertTrue(frame.getTextArea().getCaret() instanceof ThickCaret);
        SwingUtilities.invokeAndWait(() -> caretChoice.setSelectedItem("block"));
        assertTrue(frame.getTextArea().getCaret() instanceof BlockCaret);
        assertEquals("block", Settings.get("caret.type"));
        press(KeyEvent.VK_ESCAPE);
    }

    @Test
    public void g2_resetCurrentColourToDefault() throws Exception {
        press(KeyEvent.VK_F6);
        // Set directly in Settings, then applied by hand through Palette.updatePaletteUI, so the
        // credits label shows the colour.
        Settings.set("colours.foreground", "[1,2,3]");
        SwingUtilities.invokeAndWait(Palette::updatePaletteUI);
        JLabel credits = find(frame.getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html><b>Credits"));
        assertEquals(new Color(1, 2, 3), credits.getForeground());
        JButton reset = find(frame.getContentPane(), JButton.class, b -> "Reset current to default".equals(b.getText()));
        // The button writes the shipped default back to the setting of the current colour,
        // colours.foreground here.
        SwingUtilities.invokeAndWait(reset::doClick);
        assertEquals("[120,224,120]", Settings.get("colours.foreground"));
        press(KeyEvent.VK_ESCAPE);
    }

    @Test
    public void g3_fileChooserShowsRootsWithIcons() throws Exception {
        // F1 opens the file screen; its roots box is the only combo box that uses
        // IconListRenderer.
        press(KeyEvent.VK_F1);
        @SuppressWarnings("unchecked")
        JComboBox<Object> roots = find(frame.getContentPane(), JComboBox.class, b -> b.getRenderer() instanceof IconListRenderer);
        // The renderer is called directly with a throwaway list, giving the label a real list
        // would show for the first root.
        JLabel cell = (JLabel) roots.getRenderer().getListCellRendererComponent(new JList<Object>(), roots.getItemAt(0), 0, false, false);
        assertEquals(new File("/").getAbsolutePath(), cell.getText());
        assertNotNull(cell.getIcon());
        // Escape must close the file screen and show the text area again.
        press(KeyEvent.VK_ESCAPE);
        assertTrue(frame.getTextArea().isShowing());
    }

    @Test
    public void h_pageDownAndUpMoveAPageEachPress() throws Exception {
        StringBuilder sb = new StringBuilder();
        // 200 lines is far more than one screen, so every Page Down in the loop has room to move.
        for (int i = 1; i <= 200; i++) {
            sb.append("line number ").append(i).append('\n');
        }
        setText(sb.toString());
        press(KeyEvent.VK_HOME, KeyEvent.VK_CONTROL);
        waitUntil("caret not on line 1", () -> caretLine() == 1);
        // Each press must move the caret strictly further down, so a key that stays put fails.
        for (int i = 0; i < 5; i++) {
            int before = caretLine();
            press(KeyEvent.VK_PAGE_DOWN);
            waitUntil("Page Down stayed on line " + before, () -> caretLine() > before);
        }
        for (int i = 0; i < 4; i++) {
            int before = caretLine();
            press(KeyEvent.VK_PAGE_UP);
            waitUntil("Page Up stayed on line " + before, () -> caretLine() < before);
        }
    }

    @Test
    public void i_findAndFindNextWrapAndNotFound() throws Exception {
        setText("alpha beta gamma beta");
        press(KeyEvent.VK_HOME, KeyEvent.VK_CONTROL);
        findPrompt("beta");
        // In "alpha beta gamma beta" the first "beta" starts at offset 6, after "alpha" (0 to 4)
        // and a space.
        waitUntil("first beta not selected", () -> frame.getTextArea().getSelectionStart() == 6);
        press(KeyEvent.VK_F8);
        // The second "beta" starts at 17: "gamma" takes 11 to 15 and the space is at 16.
        waitUntil("second beta not selected", () -> frame.getTextArea().getSelectionStart() == 17);
        press(KeyEvent.VK_F8);
        // Find next past the last match must wrap to the start and select offset 6 again.
        waitUntil("find next did not wrap", () -> frame.getTextArea().getSelectionStart() == 6);
        assertEquals("beta", frame.getTextArea().getSelectedText());

        waitForMessageTimers();
        findPrompt("zzz");
        // A search with no match must show this text in the message field.
        waitUntil("no not-found message", () -> field().getText().equals("Reached end of file"));
    }

    @Test
    public void j_openChosenFileOnFileScreen() throws Exception {
        File file = new File(dir, "opened.txt");
        // Saved with a Windows line break and no final newline, to check how loading changes both.
        Files.write(file.toPath(), "first\r\nsecond".getBytes(StandardCharsets.UTF_8));
        press(KeyEvent.VK_F1);
        JTable table = find(frame.getContentPane(), JTable.class, t -> t.isShowing());
        JButton open = find(frame.getContentPane(), JButton.class, b -> "Open".equals(b.getText()));
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 1 of the table holds the file name.
                if ("opened.txt".equals(table.getValueAt(row, 1))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            open.doClick();
        });
        // Loading turns "\r\n" into "\n" and ends the text with a newline.
        waitUntil("file not opened: " + text(), () -> text().equals("first\nsecond\n"));
        assertEquals(file.getAbsolutePath(), Settings.get("last.open.file"));
        assertTrue(frame.getTextArea().isShowing());
        // Undo right after opening must not bring back the text that was there before the file was
        // loaded.
        press(KeyEvent.VK_Z, KeyEvent.VK_CONTROL);
        assertEquals("undo reached the previous text", "first\nsecond\n", text());

        // A file that cannot be read leaves the text and the working file as they were.
        File other = new File(dir, "other.txt");
        Files.write(other.toPath(), "other".getBytes(StandardCharsets.UTF_8));
        // An unknown charset name makes the load fail before the text is replaced.
        Settings.set("charset", "no-such-charset");
        SwingUtilities.invokeAndWait(() -> frame.loadFile(other, false));
        // Removed at once so later tests read files with the default charset.
        Settings.set("charset", null);
        assertTrue(message(), message().startsWith("Error opening file"));
        assertEquals("first\nsecond\n", text());
        // Ctrl+S must save to opened.txt, the working file from before the failed load, and must
        // leave other.txt untouched.
        press(KeyEvent.VK_S, KeyEvent.VK_CONTROL);
        waitUntil("working file not saved", () -> field().getText().startsWith("File saved 'opened.txt'"));
        assertEquals("other", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void k_newFileAsksFirst() throws Exception {
        Settings.set("last.open.file", new File(dir, "opened.txt").getAbsolutePath());
        setText("kept");
        // F4 opens the new-file prompt, key mode 5, where no key is a command, so N and Y answer
        // it.
        press(KeyEvent.VK_F4);
        waitUntil("no new file prompt", () -> field().getText().startsWith("Start a new file? Y/N"));
        press(KeyEvent.VK_N);
        // After N the prompt is gone and keys type again, so "z" is added after "kept".
        type("z");
        waitUntil("text not kept: " + text(), () -> text().equals("keptz"));

        press(KeyEvent.VK_F4);
        press(KeyEvent.VK_Y);
        waitUntil("text not emptied", () -> text().isEmpty());
        // Starting a new file removes last.open.file, so no file is the working file.
        assertEquals(null, Settings.get("last.open.file"));
    }

    @Test
    public void l_insertTimestampInFormatOrInvalid() throws Exception {
        Settings.set("timestamp.format", "yyyy-MM-dd");
        setText("");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Dates taken before and after the press, so the test still passes if the day changes
        // during it.
        String before = format.format(new Date());
        press(KeyEvent.VK_T, KeyEvent.VK_CONTROL);
        waitUntil("no timestamp", () -> !text().isEmpty());
        String after = format.format(new Date());
        assertTrue(text(), text().equals(before) || text().equals(after));

        // 'q' is not a SimpleDateFormat pattern letter, so this format cannot be used.
        Settings.set("timestamp.format", "yyyy q");
        setText("");
        press(KeyEvent.VK_T, KeyEvent.VK_CONTROL);
        waitUntil("no invalid format text: " + text(), () -> text().equals("(Invalid Timestamp Format)"));
        // Removed so later tests use the default format.
        Settings.set("timestamp.format", null);
    }

    @Test
    public void m_altKeysMoveCursor() throws Exception {
        setText("abc\ndefg\nhij");
        SwingUtilities.invokeAndWait(() -> frame.getTextArea().setCaretPosition(6));
        int[][] keyAndCaret = { { KeyEvent.VK_I, 2 }, { KeyEvent.VK_K, 6 }, { KeyEvent.VK_J, 5 },
                { KeyEvent.VK_L, 6 }, { KeyEvent.VK_U, 4 }, { KeyEvent.VK_O, 8 } };
        for (int[] step : keyAndCaret) {
            press(step[0], KeyEvent.VK_ALT);
            waitUntil("Alt+" + KeyEvent.getKeyText(step[0]) + " did not move the caret to " + step[1],
                    () -> frame.getTextArea().getCaretPosition() == step[1]);
        }
        // Moving the caret with Alt keys must not type the letters.
        assertEquals("abc\ndefg\nhij", text());
    }

    @Test
    public void n_resetMarginsAndFont() throws Exception {
        Settings.set("margin.left", "10");
        Settings.set("font.size", "30");
        // Ctrl+Shift+R is "reset margins and font"; Ctrl+R alone is "reapply margins".
        press(KeyEvent.VK_R, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
        waitUntil("margin not reset: " + Settings.get("margin.left"), () -> "220".equals(Settings.get("margin.left")));
        assertEquals("18", Settings.get("font.size"));
        // The reset must also reach the text area's font, not only the stored setting.
        assertEquals(18, frame.getTextArea().getFont().getSize());
    }

    @Test
    public void o_advancedTabOptionsWhileTyping() throws Exception {
        // Each check box is clicked a second time after its check, turning the option back off for
        // the later checks and tests.
        clickBox("Convert tabs to spaces");
        setText("");
        type("ab\tc");
        // The tab typed after "ab" must become spaces, here two.
        waitUntil("tab not expanded: " + text(), () -> text().equals("ab  c"));
        clickBox("Convert tabs to spaces");

        clickBox("Inherit indentation after newline");
        setText("");
        type("  x\ny");
        // After Enter the new line must start with the two spaces that began the line above.
        waitUntil("indentation not inherited: " + text(), () -> text().equals("  x\n  y"));
        clickBox("Inherit indentation after newline");

        setText("say Hello");
        findPrompt("HELLO");
        // Case-sensitive by default, so "HELLO" must not select "Hello".
        assertEquals(null, frame.getTextArea().getSelectedText());
        clickBox("Case insensitive search");
        findPrompt("HELLO");
        waitUntil("HELLO did not find Hello", () -> "Hello".equals(frame.getTextArea().getSelectedText()));
        clickBox("Case insensitive search");

        clickBox("No Deletes");
        setText("keep");
        // With No Deletes on, Ctrl+W must leave "keep" whole.
        press(KeyEvent.VK_W, KeyEvent.VK_CONTROL);
        type("s");
        waitUntil("text deleted: " + text(), () -> text().equals("keeps"));
        clickBox("No Deletes");
    }

    @Test
    public void p_fontTabSizeChoice() throws Exception {
        press(KeyEvent.VK_F6);
        @SuppressWarnings("unchecked")
        JComboBox<String> sizes = find(frame.getContentPane(), JComboBox.class, b -> "8pt".equals(b.getItemAt(0)));
        SwingUtilities.invokeAndWait(() -> sizes.setSelectedItem("30pt"));
        assertEquals("30", Settings.get("font.size"));
        assertEquals(30, frame.getTextArea().getFont().getSize());
        press(KeyEvent.VK_ESCAPE);
    }

    @Test
    public void q_dumpDebuggingDetailsWritesSettings() throws Exception {
        List<File> before = newFiles("ixsalin_debug_", new ArrayList<File>());
        // A value set by the user, so the dump can be checked for both user settings and defaults.
        Settings.set("word.count.goal.value", "321");
        press(KeyEvent.VK_F6);
        JButton dump = find(frame.getContentPane(), JButton.class, b -> "Dump Debugging Details".equals(b.getText()));
        SwingUtilities.invokeAndWait(dump::doClick);
        press(KeyEvent.VK_ESCAPE);
        // Exactly one new dump file must appear for one click.
        List<File> written = newFiles("ixsalin_debug_", before);
        assertEquals(1, written.size());
        String dumped = new String(Files.readAllBytes(written.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(written.get(0).delete());
        assertTrue(dumped, dumped.contains("word.count.goal.value=321"));
        // Not set by any test; it appears because writeCopyOfProperties also prints the defaults.
        assertTrue(dumped, dumped.contains("colours.background=[0,0,0]"));
    }

    @Test
    public void r_screenshotIsImageOfFrameSize() throws Exception {
        List<File> before = newFiles("ixsalin_screenshot_", new ArrayList<File>());
        // Ctrl+F11 asks the frame to write a screenshot file.
        press(KeyEvent.VK_F11, KeyEvent.VK_CONTROL);
        waitUntil("no screenshot written", () -> !newFiles("ixsalin_screenshot_", before).isEmpty());
        // The screenshot is written on the event thread, so once that thread has run this, it is whole.
        SwingUtilities.invokeAndWait(() -> { });
        File shot = newFiles("ixsalin_screenshot_", before).get(0);
        BufferedImage image = ImageIO.read(shot);
        assertTrue(shot.delete());
        // The image must be the frame's size, which is the whole screen in full-screen mode.
        assertEquals(frame.getWidth(), image.getWidth());
        assertEquals(frame.getHeight(), image.getHeight());
    }

    @Test
    public void s_backupBesideOpenFileUnlessDisabled() throws Exception {
        File file = new File(dir, "backed.txt");
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // The backup is named with a leading dot and a ".backup" suffix, beside the file being
        // edited.
        File backup = new File(dir, ".backed.txt.backup");
        // Loading makes backed.txt the working file, so the backup goes beside it.
        SwingUtilities.invokeAndWait(() -> frame.loadFile(file, false));
        setText("new text");
        SwingUtilities.invokeAndWait(frame::saveBackup);
        // The backup holds the current text, not the file's saved content.
        assertEquals("new text", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        assertTrue(backup.delete());

        Settings.set("backups.enabled", "false");
        SwingUtilities.invokeAndWait(frame::saveBackup);
        // With backups disabled, saveBackup must write nothing; the deleted backup must not come
        // back.
        assertFalse(backup.exists());
    }

    @Test
    public void z_quitPromptAnsweredYesStops() throws Exception {
        // Named to run last, because answering Y clears the running flag for good.
        press(KeyEvent.VK_Q, KeyEvent.VK_CONTROL);
        assertTrue(message().startsWith("Quit? Y/N"));
        assertTrue(frame.isRunning());
        // N answers the prompt and cancels the quit.
        press(KeyEvent.VK_N);
        assertTrue(frame.isRunning());
        // Escape is "quit" once the prompt is gone and typing mode is back, so the prompt opens
        // again.
        press(KeyEvent.VK_ESCAPE);
        press(KeyEvent.VK_Y);
        // Only the running flag is checked; the exit timer of IxsaLin.main is never started here,
        // so the test process keeps running.
        assertFalse(frame.isRunning());
    }
}

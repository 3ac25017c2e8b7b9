package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ixsalin.ui.BlockCaret;
import ixsalin.ui.IconListRenderer;
import ixsalin.ui.JDFrame;
import ixsalin.ui.ThickCaret;

/**
 * Drives the editor as a user does: real key presses through java.awt.Robot on a frame built
 * and shown full screen as IxsaLin.main does. Needs a display (Xvfb in CI).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorTest {

    private static JDFrame frame;
    private static Robot robot;
    private static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("ixsalin-editor").toFile();
        System.setProperty("user.home", dir.getPath());
        SwingUtilities.invokeAndWait(() -> {
            frame = new JDFrame();
            IxsaLin.switchBackToFullScreen();
            frame.adjustMarginsAndFontSizeForDisplaySize(frame.getWidth(), frame.getHeight());
        });
        robot = new Robot();
        robot.delay(1000);
    }

    /** Presses the key with the given modifier keys held down. */
    private static void press(int key, int... modifiers) {
        for (int m : modifiers) {
            robot.keyPress(m);
        }
        robot.keyPress(key);
        robot.keyRelease(key);
        for (int m : modifiers) {
            robot.keyRelease(m);
        }
        robot.waitForIdle();
        robot.delay(150);
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            press(c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c));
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
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            robot.delay(50);
        }
    }

    private static int caretLine() {
        try {
            return frame.getTextArea().getLineOfOffset(frame.getTextArea().getCaretPosition()) + 1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String message() throws Exception {
        Field f = JDFrame.class.getDeclaredField("messageField");
        f.setAccessible(true);
        return ((JTextField) f.get(frame)).getText();
    }

    /**
     * Waits until the timer threads of earlier messages have ended and blanked the message field,
     * so that none of them blanks the message a test is about to read.
     */
    private static void waitForMessageTimers() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t.getClass().getEnclosingClass() == JDFrame.class)) {
            assertTrue("a message timer never ended: " + message(), System.currentTimeMillis() < end);
            robot.delay(100);
        }
    }

    /** The first component of the given type below c that passes the check. */
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> check) {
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
        assertTrue(frame.getGraphicsConfiguration().getDevice().getFullScreenWindow() == frame);
        assertTrue(message().contains("Press F5 or Ctrl+H for help"));
    }

    @Test
    public void b_typingAndLineAndWordCount() throws Exception {
        waitForMessageTimers();
        setText("");
        type("one two\nthree");
        assertEquals("one two\nthree", text());
        press(KeyEvent.VK_L, KeyEvent.VK_CONTROL);
        assertTrue(message(), message().startsWith("Lines: 2   Words: 3   Chars: 13"));
    }

    @Test
    public void c_helpScreenReturnsToTextUnchanged() throws Exception {
        setText("my text");
        press(KeyEvent.VK_F5);
        assertTrue(text().contains("show help screen: F5 or Ctrl+H"));
        assertTrue(text().contains("to leave this help screen"));
        press(KeyEvent.VK_ESCAPE);
        assertEquals("my text", text());
    }

    @Test
    public void d_undoRedoAndDeleteWord() throws Exception {
        setText("");
        type("alpha beta");
        press(KeyEvent.VK_W, KeyEvent.VK_CONTROL);
        assertEquals("alpha", text());
        type("xy");
        press(KeyEvent.VK_Z, KeyEvent.VK_CONTROL);
        assertEquals("alphax", text());
        press(KeyEvent.VK_Y, KeyEvent.VK_CONTROL);
        assertEquals("alphaxy", text());
    }

    @Test
    public void e_saveWritesChosenLineEndings() throws Exception {
        Settings.set("line.endings", "windows");
        setText("a\nb\n");
        File file = new File(dir, "saved.txt");
        SwingUtilities.invokeAndWait(() -> frame.saveFile(file, true));
        assertEquals("a\r\nb\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(file.getAbsolutePath(), Settings.get("last.open.file"));
    }

    @Test
    public void f_exportNeedsConverterThenWritesHtml() throws Exception {
        Settings.set("export.converter.selected", "None");
        waitForMessageTimers();
        press(KeyEvent.VK_E, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
        assertTrue(message(), message().startsWith("No export converter selected"));

        Settings.set("line.endings", "unix");
        Settings.set("export.converter.selected", "Markdown");
        setText("# Title\n\n*word*\n");
        File file = new File(dir, "out.html");
        SwingUtilities.invokeAndWait(() -> frame.exportFile(file));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Title</h1>"));
        assertTrue(html, html.contains("<em>word</em>"));
    }

    @Test
    public void g_caretChoiceOnGeneralTabChangesCaret() throws Exception {
        press(KeyEvent.VK_F6);
        @SuppressWarnings("unchecked")
        JComboBox<String> caretChoice = find(frame.getContentPane(), JComboBox.class, b -> "thick".equals(b.getItemAt(1)));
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
        Settings.set("colours.foreground", "[1,2,3]");
        JButton reset = find(frame.getContentPane(), JButton.class, b -> "Reset current to default".equals(b.getText()));
        SwingUtilities.invokeAndWait(reset::doClick);
        assertEquals("[120,224,120]", Settings.get("colours.foreground"));
        press(KeyEvent.VK_ESCAPE);
    }

    @Test
    public void g3_fileChooserShowsRootsWithIcons() throws Exception {
        press(KeyEvent.VK_F1);
        @SuppressWarnings("unchecked")
        JComboBox<Object> roots = find(frame.getContentPane(), JComboBox.class, b -> b.getRenderer() instanceof IconListRenderer);
        JLabel cell = (JLabel) roots.getRenderer().getListCellRendererComponent(new JList<Object>(), roots.getItemAt(0), 0, false, false);
        assertEquals(new File("/").getAbsolutePath(), cell.getText());
        assertNotNull(cell.getIcon());
        press(KeyEvent.VK_ESCAPE);
        assertTrue(frame.getTextArea().isShowing());
    }

    @Test
    public void h_pageDownAndUpMoveAPageEachPress() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 200; i++) {
            sb.append("line number ").append(i).append('\n');
        }
        setText(sb.toString());
        press(KeyEvent.VK_HOME, KeyEvent.VK_CONTROL);
        waitUntil("caret not on line 1", () -> caretLine() == 1);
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
    public void z_quitPromptAnsweredYesStops() throws Exception {
        press(KeyEvent.VK_Q, KeyEvent.VK_CONTROL);
        assertTrue(message().startsWith("Quit? Y/N"));
        assertTrue(frame.isRunning());
        press(KeyEvent.VK_N);
        assertTrue(frame.isRunning());
        press(KeyEvent.VK_ESCAPE);
        press(KeyEvent.VK_Y);
        assertFalse(frame.isRunning());
    }
}

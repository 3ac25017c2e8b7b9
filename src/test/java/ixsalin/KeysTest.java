/*
 * Tests the key binding table: each editor command name maps to a display string, key events
 * become command names, and a static key mode set with setCurrentKeyMode changes what the same key
 * means. The key mode is state shared across tests, so an @After hook resets it to 0 after each
 * test. That way no test depends on the mode another one left behind.
 */
package ixsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

public class KeysTest {

    /**
     * Any component can serve as the event source. The events are only handed to
     * keyEventToCommand, never dispatched.
     */
    private static final JPanel SOURCE = new JPanel();

    /**
     * Builds a KEY_PRESSED event with timestamp 0 and no character, so only the key code and the
     * modifier mask can decide the result.
     */
    private static String command(int key, int modifiers) {
        return Keys.keyEventToCommand(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
    }

    @After
    public void typingMode() {
        // Mode 0 is the one in which plain keys type and Escape means quit, as the last test
        // checks.
        Keys.setCurrentKeyMode(0);
    }

    @Test
    public void everyEditorCommandHasAKey() {
        String[] commands = {"switch out of fullscreen mode", "line and word count", "quit", "open file",
            "save file", "save file as", "new file", "show help screen", "show settings screen", "find",
            "find next", "reset margins and font", "reapply margins", "undo", "redo", "delete word",
            "insert timestamp", "move cursor left", "move cursor right", "move cursor up",
            "move cursor down", "move cursor to beginning of line", "move cursor to end of line",
            "export file", "export file as", "page down", "page up", "exit help screen",
            "switch from help to settings screen"};
        for (String c : commands) {
            assertNotNull(c, Keys.getEnglishKeyStringForCommand(c));
        }
        // Also expects listCommands to report as many commands as this array holds, so adding a
        // command means adding its name here too.
        assertEquals(commands.length, Keys.listCommands().size());
        // Commands bound to more than one key are expected to list them joined by " or ".
        assertEquals("F5 or Ctrl+H", Keys.getEnglishKeyStringForCommand("show help screen"));
        assertNull(Keys.getEnglishKeyStringForCommand("no such command"));
    }

    @Test
    public void typingKeysStayTypingAndShiftMatters() {
        assertNull(command(KeyEvent.VK_A, 0));
        // Shift alone does not make a command: Shift+S still types, while Ctrl+Shift+S below is
        // "save file as".
        assertNull(command(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK));
        assertNull(command(KeyEvent.VK_ENTER, 0));
        assertNull(command(KeyEvent.VK_BACK_SPACE, 0));
        assertEquals("save file", command(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        assertEquals("save file as", command(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        assertEquals("show help screen", command(KeyEvent.VK_F5, 0));
    }

    @Test
    public void modesChangeWhatKeysMean() {
        Keys.setCurrentKeyMode(1);
        // Mode 1 maps even Escape to no command.
        assertNull(command(KeyEvent.VK_Y, 0));
        assertNull(command(KeyEvent.VK_ESCAPE, 0));
        Keys.setCurrentKeyMode(3);
        assertEquals("exit help screen", command(KeyEvent.VK_ESCAPE, 0));
        assertEquals("switch from help to settings screen", command(KeyEvent.VK_F6, 0));
        // Mode 3 drops editor shortcuts such as Ctrl+S while keeping its own keys.
        assertNull(command(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        Keys.setCurrentKeyMode(0);
        assertEquals("quit", command(KeyEvent.VK_ESCAPE, 0));
    }
}

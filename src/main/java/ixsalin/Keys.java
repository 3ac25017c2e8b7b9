/*
 * The key map: turns key presses into the command strings that JDFrame.handleKeyEvent acts on,
 * and gives the key names shown to the user. It also holds the current key mode: 0 typing, 1 the
 * quit prompt, 2 the save prompt, 3 the help screen and 5 the new-file prompt. While a Y/N prompt
 * is up no key is a command, so the answer reaches the prompt; on the help screen only the keys
 * that leave it are commands. On macOS the Command key stands in for Ctrl.
 */
package ixsalin;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

public class Keys {

    private static final int MODIFIERS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
            | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

    private static Keys instance = null;

    private static int currentKeyMode = 0;

    /** Command to its keys, in the order shown to the user; one map for typing, one for help. */
    private final Map<String, List<KeyStroke>> typingKeys = new LinkedHashMap<String, List<KeyStroke>>();
    private final Map<String, List<KeyStroke>> helpKeys = new LinkedHashMap<String, List<KeyStroke>>();

    private final Map<KeyStroke, String> typingCommands = new HashMap<KeyStroke, String>();
    private final Map<KeyStroke, String> helpCommands = new HashMap<KeyStroke, String>();

    private Keys() {
        int ctrl = Utils.onMacOS() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        int ctrlShift = ctrl | InputEvent.SHIFT_DOWN_MASK;
        int alt = InputEvent.ALT_DOWN_MASK;

        bind("open file", KeyEvent.VK_F1, 0, KeyEvent.VK_O, ctrl);
        bind("save file", KeyEvent.VK_F2, 0, KeyEvent.VK_S, ctrl);
        bind("save file as", KeyEvent.VK_F3, 0, KeyEvent.VK_S, ctrlShift);
        bind("new file", KeyEvent.VK_F4, 0, KeyEvent.VK_N, ctrl);
        bind("show help screen", KeyEvent.VK_F5, 0, KeyEvent.VK_H, ctrl);
        bind("show settings screen", KeyEvent.VK_F6, 0, KeyEvent.VK_P, ctrl);
        bind("find", KeyEvent.VK_F7, 0, KeyEvent.VK_F, ctrl);
        bind("find next", KeyEvent.VK_F8, 0, KeyEvent.VK_D, ctrl);
        bind("line and word count", KeyEvent.VK_F9, 0, KeyEvent.VK_L, ctrl);
        bind("export file", KeyEvent.VK_F10, 0, KeyEvent.VK_E, ctrl);
        bind("export file as", KeyEvent.VK_E, ctrlShift);
        bind("undo", KeyEvent.VK_Z, ctrl);
        bind("redo", KeyEvent.VK_Y, ctrl, KeyEvent.VK_Z, ctrlShift);
        bind("delete word", KeyEvent.VK_BACK_SPACE, ctrl, KeyEvent.VK_W, ctrl);
        bind("insert timestamp", KeyEvent.VK_T, ctrl);
        bind("page up", KeyEvent.VK_PAGE_UP, 0);
        bind("page down", KeyEvent.VK_PAGE_DOWN, 0);
        bind("move cursor up", KeyEvent.VK_I, alt);
        bind("move cursor down", KeyEvent.VK_K, alt);
        bind("move cursor left", KeyEvent.VK_J, alt);
        bind("move cursor right", KeyEvent.VK_L, alt);
        bind("move cursor to beginning of line", KeyEvent.VK_U, alt);
        bind("move cursor to end of line", KeyEvent.VK_O, alt);
        bind("reapply margins", KeyEvent.VK_R, ctrl);
        bind("reset margins and font", KeyEvent.VK_R, ctrlShift);
        bind("switch out of fullscreen mode", KeyEvent.VK_M, ctrl);
        bind("quit", KeyEvent.VK_ESCAPE, 0, KeyEvent.VK_Q, ctrl);

        bindHelp("exit help screen", KeyEvent.VK_ESCAPE, 0, KeyEvent.VK_F5, 0, KeyEvent.VK_H, ctrl);
        bindHelp("switch from help to settings screen", KeyEvent.VK_F6, 0, KeyEvent.VK_P, ctrl);
    }

    public static synchronized Keys getInstance() {
        if (instance == null) {
            instance = new Keys();
        }
        return instance;
    }

    /**
     * Binds keys given as pairs of key code and modifier mask.
     */
    private void bind(String command, int... keys) {
        bind(typingKeys, typingCommands, command, keys);
    }

    private void bindHelp(String command, int... keys) {
        bind(helpKeys, helpCommands, command, keys);
    }

    private static void bind(Map<String, List<KeyStroke>> keysOf, Map<KeyStroke, String> commandOf, String command, int... keys) {
        List<KeyStroke> strokes = new ArrayList<KeyStroke>();
        for (int i = 0; i < keys.length; i += 2) {
            KeyStroke stroke = KeyStroke.getKeyStroke(keys[i], keys[i + 1]);
            strokes.add(stroke);
            commandOf.put(stroke, command);
        }
        keysOf.put(command, strokes);
    }

    /**
     * The command for a key press in the current key mode, or null when the key is not a command
     * there.
     */
    public static String keyEventToCommand(KeyEvent e) {
        KeyStroke stroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiersEx() & MODIFIERS);
        if (currentKeyMode == 0) {
            return getInstance().typingCommands.get(stroke);
        }
        if (currentKeyMode == 3) {
            return getInstance().helpCommands.get(stroke);
        }
        return null;
    }

    /**
     * The keys of a command as the user reads them, e.g. "F5 or Ctrl+H"; null for an unknown
     * command.
     */
    public static String getEnglishKeyStringForCommand(String command) {
        List<KeyStroke> strokes = getInstance().typingKeys.get(command);
        if (strokes == null) {
            strokes = getInstance().helpKeys.get(command);
        }
        if (strokes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (KeyStroke stroke : strokes) {
            if (sb.length() > 0) {
                sb.append(" or ");
            }
            String modifiers = InputEvent.getModifiersExText(stroke.getModifiers());
            if (modifiers.length() > 0) {
                sb.append(modifiers).append('+');
            }
            sb.append(KeyEvent.getKeyText(stroke.getKeyCode()));
        }
        return sb.toString();
    }

    /**
     * Every command, the typing ones first and then those of the help screen.
     */
    public static List<String> listCommands() {
        List<String> commands = new ArrayList<String>(getInstance().typingKeys.keySet());
        commands.addAll(getInstance().helpKeys.keySet());
        return commands;
    }

    /**
     * On when the debug.keys setting is true; JDFrame then prints each command it handles.
     */
    public static boolean isDebuggingOn() {
        return Settings.getAsBoolean("debug.keys", false);
    }

    public static int getCurrentKeyMode() {
        return currentKeyMode;
    }

    public static void setCurrentKeyMode(int mode) {
        currentKeyMode = mode;
    }
}

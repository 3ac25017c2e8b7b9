/*
 * Starts the program: sets the look and feel, opens the editor window full screen on the default
 * screen, saves a backup of the text every few minutes, and ends the process once the editor has
 * quit. Also moves the mouse pointer for the screens, and leaves and re-enters full screen.
 */
package ixsalin;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ixsalin.ui.GuiUtils;
import ixsalin.ui.JDFrame;

public class IxsaLin {

    /** How often a backup of the text is saved, when backups are enabled. */
    private static final int BACKUP_INTERVAL_MILLIS = 5 * 60 * 1000;

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                GuiUtils.setNativeLookAndFeel();
                final JDFrame frame = new JDFrame();
                switchBackToFullScreen();
                Rectangle screen = getScreenBounds();
                frame.adjustMarginsAndFontSizeForDisplaySize(screen.width, screen.height);
                moveMouseAway();

                // Both timers run on the event thread, the same thread that clears the running flag.
                new Timer(100, e -> {
                    if (!frame.isRunning()) {
                        System.exit(0);
                    }
                }).start();
                new Timer(BACKUP_INTERVAL_MILLIS, e -> frame.saveBackup()).start();
            }
        });
    }

    private static GraphicsDevice getScreen() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    private static Rectangle getScreenBounds() {
        return getScreen().getDefaultConfiguration().getBounds();
    }

    private static void moveMouse(int x, int y) {
        try {
            new Robot(getScreen()).mouseMove(x, y);
        } catch (AWTException | SecurityException e) {
            System.err.println("IxsaLin: cannot move the mouse pointer: " + e);
        }
    }

    /**
     * Moves the pointer into the bottom right corner, out of the way of the text.
     */
    public static void moveMouseAway() {
        Rectangle screen = getScreenBounds();
        moveMouse(screen.x + screen.width - 1, screen.y + screen.height - 1);
    }

    public static void moveMouseCentre() {
        Rectangle screen = getScreenBounds();
        moveMouse(screen.x + screen.width / 2, screen.y + screen.height / 2);
    }

    public static void tempSwitchOutOfFullScreen() {
        getScreen().setFullScreenWindow(null);
    }

    public static void switchBackToFullScreen() {
        JDFrame frame = JDFrame.getInstance();
        getScreen().setFullScreenWindow(frame);
        frame.setVisible(true);
        frame.toFront();
        frame.initFocus();
    }
}

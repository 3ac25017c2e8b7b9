/*
 * Links the macOS application menu's Quit item to a method of the program, through the JDK's own
 * java.awt.Desktop quit handler.
 */
package ixsalin;

import java.awt.Desktop;
import java.lang.reflect.Method;

public class OSXAdapter {

    /**
     * Makes the application menu's Quit call method on target. The quit goes ahead only when the
     * method returns true; JDFrame.prepareToQuit returns false and asks the user instead, and the
     * program ends on its own when the answer is yes.
     */
    public static void setQuitHandler(final Object target, final Method method) {
        Desktop.getDesktop().setQuitHandler((event, response) -> {
            Object quit = null;
            try {
                quit = method.invoke(target);
            } catch (Exception e) {
                System.err.println("IxsaLin: quit handler failed: " + e);
            }
            if (Boolean.TRUE.equals(quit)) {
                response.performQuit();
            } else {
                response.cancelQuit();
            }
        });
    }
}

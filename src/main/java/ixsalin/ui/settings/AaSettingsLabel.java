/*
 * Label that turns antialiasing on or off each time it paints, depending on the "antialiasing"
 * setting (off when unset), so a changed setting shows on the next repaint without rebuilding the
 * label.
 */
package ixsalin.ui.settings;

import java.awt.Graphics;

import javax.swing.JLabel;

import ixsalin.Settings;
import ixsalin.ui.GuiUtils;

public class AaSettingsLabel extends JLabel {

    public AaSettingsLabel() {
    }

    public AaSettingsLabel(String text) {
        super(text);
    }

    @Override
    public void paint(Graphics g) {
        if (Settings.getAsBoolean("antialiasing", false)) {
            GuiUtils.enableAntiAliasing(g);
        } else {
            GuiUtils.disableAntiAliasing(g);
        }

        super.paint(g);
    }
}

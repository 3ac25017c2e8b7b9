/*
 * Callback that receives the newly picked colour whenever a colour selection changes.
 */
package ixsalin.ui;

import java.awt.Color;

public interface ColourChangeListener {
    public void colourChanged(Color newColour);
}

/*
 * Callback run after Palette's colours change and once on registration.
 */
package ixsalin.ui;

public interface PaletteChangeListener{

	void notifyPaletteChanged();

}

/*
 * Ocean theme for Metal whose white colour is replaced by the palette's lowlight colour, read once
 * when the theme object is built.
 */
package ixsalin.ui.laf;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

import ixsalin.ui.Palette;

public class JDMetalTheme extends OceanTheme {
    private ColorUIResource white = new ColorUIResource(Palette.lowlight);

    @Override
    public ColorUIResource getWhite() {
        return white;
    }


}

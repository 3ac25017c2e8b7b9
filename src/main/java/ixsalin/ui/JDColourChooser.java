/*
 * Builds a colour picker panel with a hue/saturation grid in the centre, a vertical brightness
 * slider to the east and a swatch of the current colour to the south. The slider sets the
 * brightness used when the grid is painted. A click on the grid reads the screen pixel under the
 * pointer with a Robot, makes it the current colour and passes it to the registered listeners.
 * setCurrentColor also moves the slider to that colour's brightness.
 */
package ixsalin.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

public class JDColourChooser extends JPanel implements PaletteChangeListener {

	/**
	 * This is a brightness from 0 to 1 for the grid, taken from the slider's 0..255 value.
	 */
	private float brightness = 0.5f;
    private Color currentColor = Color.BLACK;
	private JSlider slider;
    private Robot robot;
    private List<ColourChangeListener> listeners = new ArrayList<ColourChangeListener>();

	public JDColourChooser() {
		super(new BorderLayout());

        try {
            robot = new Robot();
        } catch (Exception e) {}

		slider = new JSlider(JSlider.VERTICAL, 0, 255, 128);
		slider.setUI(new BasicSliderUI(slider));
		add("East", slider);
		slider.setPaintTicks(true);
		slider.setPaintLabels(false);
		slider.setMajorTickSpacing(16);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only the settled value after a drag is applied, so the grid is not redrawn on
				// every step; for example, value 128 gives brightness 128/255 ≈ 0.502.
				if (!slider.getValueIsAdjusting()) {
					float v = slider.getValue();
					brightness = v / 255f;
					repaint();
				}
			}
		});

        final JPanel palette = new JPanel() {
            public void paintComponent(Graphics g) {
                float h = 0, s = 0;
                float b = brightness;
                // The grid is drawn in 10 px cells, and dy and dh step saturation per row and hue
                // per column across the cell counts; for example, height 200 gives 20 rows and dy
                // 0.05.
                float dy = 1f / (getHeight() / 10);
                float dh = 1f / (getWidth() / 10);
                for (int x=0; x<getWidth(); x+=10) {
                    // Saturation restarts at each column, so it rises down each column while hue
                    // rises from left to right.
                    s = 0;
                    for (int y=0; y<getHeight(); y+=10) {
                        g.setColor(java.awt.Color.getHSBColor(h, s, b));
                        g.fillRect(x, y, 10, 10);
                        s += dy;
                    }
                    h += dh;
                }
            }
        };
        palette.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Point p = e.getPoint();
                // Robot reads screen coordinates, so the click point is converted out of the
                // grid's own coordinates first.
                SwingUtilities.convertPointToScreen(p, palette);
                // The colour is sampled from the screen rather than recomputed from the cell, so
                // the result is whatever is drawn under the click.
                Color color = robot.getPixelColor(p.x, p.y);
                setCurrentColor(color);
                notifyListeners(color);
            }
        });
        add("Center", palette);

		add("South", new JPanel() {
			public void paintComponent(Graphics g) {
				g.setColor(Palette.background);
				g.fillRect(0, 0, getWidth(), getHeight());
				int mx = getWidth()/2;

				g.setColor(currentColor);
				// A 60 px fill is centred inside a 70 px lowlight frame; for example, width 80
				// gives a fill from x 10 to 70 and a frame from x 5 to 75.
				g.fillRect(mx-30, 10, 60, getHeight()-20);
				g.setColor(Palette.lowlight);
				g.drawRect(mx-35, 5, 70, getHeight()-10);
			}

			public Dimension getPreferredSize() {
				return new Dimension(80,60);
			}
		});

        Palette.registerListener(this);
	}

    public void notifyPaletteChanged() {
        GuiUtils.recursiveSetBGFG(this);
    }

    public void setCurrentColor(Color c) {
        currentColor = c;
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        // The HSB brightness is scaled to 0..255, so 0.5 gives 127; when the value changes, the
        // slider's listener updates brightness and the grid.
        slider.setValue((int)(255f * hsb[2]));
        repaint();
    }

    public Color getCurrentColor() {
        return currentColor;
    }

    /**
     * Listeners run in the order they were added; only a grid click notifies them, not
     * setCurrentColor.
     */
    private void notifyListeners(Color c) {
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((ColourChangeListener)i.next()).colourChanged(c);
        }
    }

    public void addColourChangeListener(ColourChangeListener cc) {
        listeners.add(cc);
    }

    public void removeAllColourChangeListeners() {
        listeners.clear();
    }
}

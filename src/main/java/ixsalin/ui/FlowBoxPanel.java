/*
 * Stacks a fixed number of transparent rows from top to bottom with a vertical BoxLayout, each row
 * a JPanel laid out by FlowLayout. Callers fetch a row with get and add components to it. The row
 * list is filled only in the constructor, while vertical struts can be inserted between rows as
 * extra children.
 */
package ixsalin.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel arranged vertically, each 'line' of which is a FlowLayout.  These can then be easily
 * manipulated using the object model, rather than hand-coding BoxLayout structures in an IDE.
 */
public class FlowBoxPanel extends JPanel {

    /**
     * The panels that contain the actual elements.
     */
    protected List<JPanel> panels = new ArrayList<JPanel>();

    public static final int ALIGN_LEFT = FlowLayout.LEFT,
            ALIGN_CENTER = FlowLayout.CENTER,
            ALIGN_RIGHT = FlowLayout.RIGHT;

    /**
     * Left-aligned rows with 5-pixel gaps. FilePanel uses this form with 3 rows.
     */
    public FlowBoxPanel(int slots) {
        this(slots, ALIGN_LEFT, 5, 5);
    }

    public FlowBoxPanel(int slots, int horizontalGap, int verticalGap) {
        this(slots, ALIGN_LEFT, horizontalGap, verticalGap);
    }

    /**
     *
     * @param slots the number of FlowLayout slots to create [rows]
     * @param defaultAlignment the FlowLayout alignment of each slot
     * @param horizontalGap the horizontal gap between the elements in each slot [columns]
     * @param verticalGap the vertical gap between each slot
     */
    public FlowBoxPanel(int slots, int defaultAlignment, int horizontalGap, int verticalGap) {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        for (int i = 0; i < slots; i++) {
            JPanel jp = new JPanel(new FlowLayout(defaultAlignment, horizontalGap, verticalGap));
            jp.setOpaque(false);
            add(jp);
            // Centre X alignment on every row makes the rows line up with each other in the
            // vertical BoxLayout.
            jp.setAlignmentX(CENTER_ALIGNMENT);
            panels.add(jp);
        }
        
        setOpaque(false);
    }

    /**
     * The index is the row number from 0, not the child index, so struts added later do not shift
     * it. An index outside 0 to slots-1 throws IndexOutOfBoundsException.
     */
    public JPanel get(int i) {
        return panels.get(i);
    }

    /**
     * Sets the FlowLayout alignment of the given slot.
     */
    public void setHorizontalAlignment(int panelIndex, int align) {
        getLayout(panelIndex).setAlignment(align);
    }

    protected FlowLayout getLayout(int i) {
        return (FlowLayout)panels.get(i).getLayout();
    }

    /**
     * The position counts all children of this panel, rows and earlier struts alike. With 3 rows,
     * position 1 puts the strut between row 0 and row 1, after which the old row 1 is child 2.
     */
    public void insertVerticalStrut(int size, int position) {
        Component c = Box.createVerticalStrut(size);
        add(c, position);
    }
}

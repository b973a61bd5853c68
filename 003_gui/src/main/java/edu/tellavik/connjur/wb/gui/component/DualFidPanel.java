/*
 * A box holding two FID panels, stacked or side by side depending on the chosen orientation, with
 * getters that give callers each panel.
 */
package edu.tellavik.connjur.wb.gui.component;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class DualFidPanel extends Box {

    public enum Orientation {
        VERTICAL(BoxLayout.Y_AXIS),
        HORIZONTAL(BoxLayout.X_AXIS),
        ;
        /**
         * Holds the BoxLayout axis constant that the DualFidPanel constructor passes to Box.
         */
        private int direction;

        Orientation(int dir) {
            this.direction = dir;
        }
    }

    private FidPanel first = new FidPanel();
    private FidPanel second = new FidPanel();

    public DualFidPanel(Orientation orient) {
        super(orient.direction);
        add(first);
        add(second);
    }

    public FidPanel getFirst() {
        return first;
    }
    public FidPanel getSecond() {
        return second;
    }
}

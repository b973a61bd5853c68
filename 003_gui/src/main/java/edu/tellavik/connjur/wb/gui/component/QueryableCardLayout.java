/*
 * Card layout that records each card's component under its name, along with the name last passed
 * to show, so that currentComponent can return the card being displayed. Every card must be added
 * with a unique String constraint.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.gui.GraphicLogger;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

public class QueryableCardLayout extends CardLayout {
    /**
     * Entries are never removed here, because removeLayoutComponent is not overridden.
     */
    private Map<String,Component> nameMap = new HashMap<>();
    /**
     * Updated only by show; CardLayout's other navigation methods are not overridden and leave it
     * unchanged.
     */
    private String currentName;

    private static GraphicLogger lg  = GraphicLogger.getLogger(QueryableCardLayout.class);

    public QueryableCardLayout() {
        super();
    }

    public QueryableCardLayout(int hgap, int vgap) {
        super(hgap, vgap);
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        super.addLayoutComponent(comp,  constraints);
        assert constraints instanceof String;
        assert ! nameMap.containsKey(constraints);
        String name = (String) constraints;
        nameMap.put(name, comp);
    }

    @Override
    public void show(Container parent, String name) {

        // When graphics logging is on, records the parent's preferred size before and after the
        // switch.
        if (lg.isGraphicsEnabled()) {
            lg.graphics("QCL " + parent.getName() + " showing " + name + " " + parent.getPreferredSize());
        }
        currentName = name;
        super.show(parent, name);
        if (lg.isGraphicsEnabled()) {
            lg.graphics("QCL " + parent.getName()+ " size now " + parent.getPreferredSize());
        }
    }

    public Component currentComponent() {
        // Requires an earlier show call with a name registered through addLayoutComponent.
        assert currentName != null;
        assert nameMap.containsKey(currentName);
        return nameMap.get(currentName);
    }
}

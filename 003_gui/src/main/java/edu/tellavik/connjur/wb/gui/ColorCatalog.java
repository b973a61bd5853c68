package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.Portfolio;
import edu.tellavik.connjur.wb.gui.event.ColorChangeEvent;
import edu.tellavik.connjur.wb.gui.event.ColorChangeListener;

import java.awt.Color;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

/**
 * The colours the GUI draws with, one per item. A colour the user sets is kept in the
 * preferences of this package and told to the listeners.
 */
public class ColorCatalog {

    /**
     * The things that have a colour.
     */
    public enum Item {
        PORTFOLIO_ANCHOR("Anchor portfolio", new Color(0xFF, 0xD7, 0x80)),
        PORTFOLIO_PERSISTENT("Saved portfolio", new Color(0x99, 0xCC, 0xFF)),
        PORTFOLIO_MEMORY("Portfolio in memory", new Color(0xCC, 0xFF, 0xCC)),
        PORTFOLIO_BYPASSED("Bypassed portfolio", Color.LIGHT_GRAY),
        ACTOR_UNCONFIGURED("Actor needing a setting", new Color(0xFF, 0xCC, 0x99)),
        ACTOR_WAITING("Actor ready to run", new Color(0xE0, 0xE0, 0xFF)),
        ACTOR_RUNNING("Running actor", new Color(0xFF, 0xFF, 0x99)),
        ACTOR_COMPLETE("Actor that has run", new Color(0x99, 0xDD, 0x99)),
        ACTOR_ERROR("Failed actor", new Color(0xFF, 0x99, 0x99)),
        POPUP_FOREGROUND("Message text", Color.BLACK),
        POPUP_BACKGROUND("Message background", new Color(0xFF, 0xFF, 0xE1)),
        ;
        public final String desc;
        public final Color defaultColor;

        private Item(String desc, Color defaultColor) {
            this.desc = desc;
            this.defaultColor = defaultColor;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Prefix of the preference key of an item's colour.
     */
    public static final String KEY_PREFIX = "color.";

    private static ColorCatalog instance = null;

    private final Preferences node = Preferences.userNodeForPackage(ColorCatalog.class);

    private final Map<Item, Color> colors = new EnumMap<Item, Color>(Item.class);

    private final List<ColorChangeListener> listeners = new CopyOnWriteArrayList<ColorChangeListener>();

    public static synchronized ColorCatalog get() {
        if (instance == null) {
            instance = new ColorCatalog();
        }
        return instance;
    }

    private ColorCatalog() {
        for (Item item : Item.values()) {
            int rgb = node.getInt(KEY_PREFIX + item.name(), item.defaultColor.getRGB());
            colors.put(item, new Color(rgb, true));
        }
    }

    /**
     * @param item what is drawn
     * @return its colour
     */
    public Color get(Item item) {
        return colors.get(item);
    }

    /**
     * Sets and stores the colour of an item, then tells the listeners.
     */
    public void set(Item item, Color color) {
        colors.put(item, color);
        node.putInt(KEY_PREFIX + item.name(), color.getRGB());
        ColorChangeEvent event = new ColorChangeEvent(this, item);
        for (ColorChangeListener listener : listeners) {
            listener.colorChanged(event.getReason());
        }
    }

    /**
     * @return the fill colour of a portfolio's box: bypassed, else by its type
     */
    public Color portfolioImage(Portfolio portfolio) {
        if (portfolio.isBypassed()) {
            return get(Item.PORTFOLIO_BYPASSED);
        }
        switch (portfolio.getTypeValue()) {
        case ANCHOR:
            return get(Item.PORTFOLIO_ANCHOR);
        case PERSISTENT:
            return get(Item.PORTFOLIO_PERSISTENT);
        default:
            return get(Item.PORTFOLIO_MEMORY);
        }
    }

    /**
     * @return the fill colour of an actor's box, by its process state
     */
    public Color actorImage(Actor actor) {
        switch (actor.getProcessState()) {
        case WAITING_CONFIGURATION:
            return get(Item.ACTOR_UNCONFIGURED);
        case RUNNING:
            return get(Item.ACTOR_RUNNING);
        case COMPLETE:
            return get(Item.ACTOR_COMPLETE);
        case ERROR:
            return get(Item.ACTOR_ERROR);
        default:
            return get(Item.ACTOR_WAITING);
        }
    }

    public void addColorChangeListener(ColorChangeListener listener) {
        listeners.add(listener);
    }
}

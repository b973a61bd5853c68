package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.gui.event.ColorChangeListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class ColorCatalogTest {

    private static final ColorCatalog.Item ITEM = ColorCatalog.Item.POPUP_BACKGROUND;

    private final Color original = ColorCatalog.get().get(ITEM);

    @After
    public void restore() {
        ColorCatalog.get().set(ITEM, original);
    }

    @Test
    public void setColorIsStoredAndToldToListenersUntilRemoved() {
        ColorCatalog catalog = ColorCatalog.get();
        final List<ColorCatalog.Item> told = new ArrayList<ColorCatalog.Item>();
        ColorChangeListener listener = new ColorChangeListener() {
            public void colorChanged(ColorCatalog.Item reason) {
                told.add(reason);
            }
        };
        catalog.addColorChangeListener(listener);
        Color chosen = new Color(10, 20, 30);
        catalog.set(ITEM, chosen);
        assertEquals(chosen, catalog.get(ITEM));
        assertEquals(chosen.getRGB(), Preferences.userNodeForPackage(ColorCatalog.class)
                .getInt(ColorCatalog.KEY_PREFIX + ITEM.name(), 0));
        assertEquals(1, told.size());
        assertEquals(ITEM, told.get(0));

        catalog.removeColorChangeListener(listener);
        catalog.set(ITEM, Color.WHITE);
        assertEquals(1, told.size());
    }
}

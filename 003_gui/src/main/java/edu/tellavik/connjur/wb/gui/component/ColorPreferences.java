/*
 * Builds a modal dialog with one row per ColorCatalog.Item: its name, then a button whose icon
 * shows the item's colour. The icon holds only the item and reads the catalog each time it paints,
 * so it shows whatever colour the catalog has now. A click opens a colour chooser that starts at
 * the current colour, and a confirmed choice is written to the catalog at once. Close only
 * disposes the dialog and does not undo anything. The caller must make the dialog visible.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.gui.ColorCatalog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Preferences &gt; Set colors: one row per ColorCatalog item, whose button shows the colour and
 * opens a colour chooser. A chosen colour is set in the catalog at once.
 */
@SuppressWarnings("serial")
public class ColorPreferences extends JDialog {

    public ColorPreferences(Frame owner) {
        super(owner, "Set colors", true);

        // Zero rows lets the grid grow with the items, which appear in the order values() returns
        // them; the gaps are 10 px across and 5 px down.
        JPanel rows = new JPanel(new GridLayout(0, 2, 10, 5));
        rows.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (ColorCatalog.Item item : ColorCatalog.Item.values()) {
            rows.add(new JLabel(item.toString()));
            rows.add(new ColorButton(item));
        }
        getContentPane().add(rows, BorderLayout.CENTER);

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(close);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Button showing an item's current colour; a click lets the user choose another.
     */
    private static class ColorButton extends JButton implements ActionListener {
        private final ColorCatalog.Item item;

        ColorButton(ColorCatalog.Item item) {
            // The Swatch is this button's icon and stores no colour of its own, so repainting the
            // button is enough to show a changed colour.
            super(new Swatch(item));
            this.item = item;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            ColorCatalog catalog = ColorCatalog.get();
            // showDialog returns null when the user cancels, and in that case the catalog is left
            // unchanged.
            Color chosen = JColorChooser.showDialog(this, item.toString(), catalog.get(item));
            if (chosen != null) {
                catalog.set(item, chosen);
                // The repaint makes the Swatch read the catalog again and show the colour just
                // set.
                repaint();
            }
        }
    }

    /**
     * A rectangle filled with an item's current colour.
     */
    private static class Swatch implements Icon {
        /**
         * These fixed sizes are reported to the layout through getIconWidth and getIconHeight.
         */
        private static final int WIDTH = 40;
        private static final int HEIGHT = 16;

        private final ColorCatalog.Item item;

        Swatch(ColorCatalog.Item item) {
            this.item = item;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(ColorCatalog.get().get(item));
            g.fillRect(x, y, WIDTH, HEIGHT);
            g.setColor(Color.BLACK);
            // drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline
            // inside the 40 by 16 area the icon reports.
            g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
        }

        public int getIconWidth() {
            return WIDTH;
        }

        public int getIconHeight() {
            return HEIGHT;
        }
    }
}

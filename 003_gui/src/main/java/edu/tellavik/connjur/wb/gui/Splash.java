package edu.tellavik.connjur.wb.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Window shown while the catalogs and the database load. It is built on the main thread and
 * shown by run() on the event thread; isPainted() turns true once it has been painted.
 */
@SuppressWarnings("serial")
public class Splash extends JWindow implements Runnable {

    private volatile boolean painted = false;

    public Splash() {
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(20, 40, 20, 40)));
        panel.add(new JLabel(new ImageIcon(ImageFactory.get().getLogoImage())), BorderLayout.CENTER);
        JLabel title = new JLabel("CONNJUR Workflow Builder", SwingConstants.CENTER);
        panel.add(title, BorderLayout.NORTH);
        JLabel starting = new JLabel("Starting ...", SwingConstants.CENTER);
        panel.add(starting, BorderLayout.SOUTH);
        setContentPane(panel);
    }

    /**
     * Shows the splash in the middle of the screen. Run it on the event thread.
     */
    public void run() {
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        painted = true;
    }

    /**
     * @return true once the splash has been painted
     */
    public boolean isPainted() {
        return painted;
    }
}

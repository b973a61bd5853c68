/*
 * Paints one FID as a line across the panel's inner area, with a light grey zero line through the
 * middle. setFid stores the data and the scale and asks for a repaint. paintComponent reads both
 * again on each paint, so they are the only state the two methods share. Values are scaled so that
 * the largest absolute value reaches half the inner height at scale 1.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.core.SingleFid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Draws one FID as a line: the values from left to right, the largest absolute value reaching
 * the top or bottom edge at scale 1.
 */
@SuppressWarnings("serial")
public class FidPanel extends JPanel {

    private static final int PREFERRED_WIDTH = 300;
    private static final int PREFERRED_HEIGHT = 120;

    private SingleFid fid;
    private double scale = 1.0;

    public FidPanel() {
        setBackground(Color.WHITE);
        setForeground(Color.BLUE);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
    }

    /**
     * @param fid the FID to draw, or null for none
     * @param scale vertical magnification
     */
    public void setFid(SingleFid fid, double scale) {
        this.fid = fid;
        this.scale = scale;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right;
        int h = getHeight() - in.top - in.bottom;
        if (fid == null || fid.getSize() == 0) {
            g.setColor(Color.GRAY);
            g.drawString("No FID", in.left + 5, in.top + h / 2);
            return;
        }
        int n = fid.getSize();
        float max = 0;
        for (int i = 0; i < n; i++) {
            max = Math.max(max, Math.abs(fid.getValue(i)));
        }
        int mid = in.top + h / 2;
        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(in.left, mid, in.left + w, mid);
        g.setColor(getForeground());
        // With a height of 120 and the 1-pixel grey border, h is 118 and h / 2 - 1 is 58; at max 4
        // and scale 1, a value of 4 lands 58 pixels above mid. All-zero data gives a factor of 0
        // rather than a division by zero.
        double yFactor = max == 0 ? 0 : scale * (h / 2 - 1) / max;
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < n; i++) {
            // Spreads the points evenly, the first at the left edge and the last at w - 1. The
            // long cast keeps i * (w - 1) from overflowing for large FIDs, and a lone point sits
            // at the left edge instead of dividing by zero.
            int x = in.left + (n == 1 ? 0 : (int) ((long) i * (w - 1) / (n - 1)));
            int y = mid - (int) Math.round(fid.getValue(i) * yFactor);
            // The first point only sets the start; each later point draws a segment from the
            // previous one.
            if (i > 0) {
                g.drawLine(lastX, lastY, x, y);
            }
            lastX = x;
            lastY = y;
        }
    }
}

package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.NodeForActor;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;
import edu.tellavik.connjur.wb.event.ReconstructionListener;
import edu.tellavik.connjur.wb.gui.component.ClearablePopupMenu;
import edu.tellavik.connjur.wb.gui.component.PopupClearer;
import edu.tellavik.connjur.wb.gui.event.ColorChangeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The canvas of the SR tab. It draws the nodes of a reconstruction as a tree growing to the
 * right, each node by its ElementVisual, with a line from a node's flow-out point to the flow-in
 * point of each successor. A click selects a node (with control it is added to or taken from the
 * selection), a double-click opens it, dragging moves it, and the right button shows a popup.
 * Positions are kept unscaled; the scale applies when drawing.
 */
@SuppressWarnings("serial")
public class WorkflowCanvas extends JPanel implements ReconstructionListener, ColorChangeListener {

    /**
     * Told what the user does on the canvas.
     */
    public interface CanvasClient {
        /**
         * @param exclusive true if the click replaced the selection, false if it added to it
         * @param single true if the portfolio is now the only node selected
         */
        void portfolioSelected(NodeForPortfolio nfp, boolean exclusive, boolean single);

        /**
         * @param exclusive true if the click replaced the selection, false if it added to it
         * @param single true if the actor is now the only node selected
         */
        void actorSelected(NodeForActor nfa, boolean exclusive, boolean single);

        /**
         * The selection changed; called after portfolioSelected or actorSelected, and when
         * nodes were taken from the selection.
         */
        void selectionChanged();

        /**
         * Run the reconstruction.
         * @param target last actor to run, or null to run all
         */
        void runTo(NodeForActor target);
    }

    /** space between neighbouring nodes, unscaled */
    private static final int GAP = 40;
    /** space around the tree, unscaled */
    private static final int BORDER = 20;
    /** factor of one zoom step */
    private static final double ZOOM = 1.25;

    /** the portfolio viewer opened last */
    PortfolioViewer portfolioViewer;

    private final CanvasClient client;
    private Reconstruction reconstruction;
    private final Map<DataflowNode, ElementVisual> visuals = new HashMap<DataflowNode, ElementVisual>();
    private ElementVisual rootVisual;
    private final Set<ElementVisual> selected = new HashSet<ElementVisual>();
    private ElementVisual hovered;
    private ElementVisual dragged;
    private Point dragStart;
    private double scale = 1.0;

    public WorkflowCanvas(CanvasClient client) {
        this.client = client;
        setName("canvas");
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
        ColorCatalog.get().addColorChangeListener(this);
    }

    /**
     * Shows a reconstruction, or nothing.
     */
    public void setReconstruction(Reconstruction reconstruction) {
        if (this.reconstruction != null) {
            this.reconstruction.removeReconstructionListener(this);
        }
        this.reconstruction = reconstruction;
        visuals.clear();
        selected.clear();
        hovered = null;
        dragged = null;
        if (reconstruction != null) {
            reconstruction.addReconstructionListener(this);
        }
        rebuild();
    }

    public double getScale() {
        return scale;
    }

    private void setScale(double scale) {
        this.scale = scale;
        invalidateVisuals();
    }

    public Shape scaled(Shape shape) {
        return AffineTransform.getScaleInstance(scale, scale).createTransformedShape(shape);
    }

    public Rectangle2D inverseScaled(Rectangle2D r) {
        return new Rectangle2D.Double(r.getX() / scale, r.getY() / scale, r.getWidth() / scale, r.getHeight() / scale);
    }

    public Point scale(Point p) {
        return new Point((int) (p.x * scale), (int) (p.y * scale));
    }

    /**
     * @return the visual of a node, made on first use
     */
    public ElementVisual getVisual(DataflowNode node) {
        ElementVisual v = visuals.get(node);
        if (v == null) {
            v = ElementVisual.visualFor(node, this);
            visuals.put(node, v);
        }
        return v;
    }

    /**
     * Collects the visuals of the tree again, drops those no longer in it and lays out the ones
     * the user has not moved.
     */
    public void rebuild() {
        if (reconstruction == null) {
            rootVisual = null;
        } else {
            rootVisual = getVisual(reconstruction.getRoot());
            rootVisual.rebuildChildrenCollection();
            List<ElementVisual> shown = shown();
            visuals.values().retainAll(shown);
            selected.retainAll(shown);
            if (!shown.contains(hovered)) {
                hovered = null;
            }
            rootVisual.calculateChildrenHeight(GAP);
            place(rootVisual, BORDER + rootVisual.getWidth() / 2, BORDER);
        }
        revalidate();
        repaint();
    }

    /**
     * Puts a node left of its successors, centred on the height they take.
     */
    private void place(ElementVisual v, int x, int top) {
        if (!v.isUserPositioned()) {
            v.setX(x);
            v.setY(top + v.getChildrenHeight() / 2);
        }
        int childTop = top;
        for (ElementVisual child : v.getChildren()) {
            place(child, v.getX() + v.getWidth() / 2 + GAP + child.getWidth() / 2, childTop);
            childTop += child.getChildrenHeight() + GAP;
        }
    }

    /**
     * @return the visuals of the tree, each before its successors
     */
    private List<ElementVisual> shown() {
        List<ElementVisual> rval = new ArrayList<ElementVisual>();
        if (rootVisual != null) {
            addShown(rootVisual, rval);
        }
        return rval;
    }

    private static void addShown(ElementVisual v, List<ElementVisual> list) {
        list.add(v);
        for (ElementVisual child : v.getChildren()) {
            addShown(child, list);
        }
    }

    /**
     * @return the selected nodes, each before its successors
     */
    public List<DataflowNode> getSelectedNodes() {
        List<DataflowNode> rval = new ArrayList<DataflowNode>();
        for (ElementVisual v : shown()) {
            if (selected.contains(v)) {
                rval.add(v.getNode());
            }
        }
        return rval;
    }

    /**
     * Makes the node the only one selected, as a click on it does.
     */
    public void select(DataflowNode node) {
        select(getVisual(node), true);
    }

    public void clearSelection() {
        for (ElementVisual v : selected) {
            v.setSelected(false);
        }
        selected.clear();
        client.selectionChanged();
    }

    /**
     * @param exclusive true to replace the selection, false to add the visual to it or take it
     *  from it
     */
    private void select(ElementVisual v, boolean exclusive) {
        if (exclusive) {
            for (ElementVisual other : selected) {
                if (other != v) {
                    other.setSelected(false);
                }
            }
            selected.clear();
        } else if (selected.remove(v)) {
            v.setSelected(false);
            client.selectionChanged();
            return;
        }
        selected.add(v);
        v.setSelected(true);
        v.notifyClient(client, exclusive, selected.size() == 1);
        client.selectionChanged();
    }

    /**
     * @return the visual under a point of the canvas, or null
     */
    private ElementVisual visualAt(Point p) {
        int x = (int) (p.x / scale);
        int y = (int) (p.y / scale);
        for (ElementVisual v : shown()) {
            if (v.inside(x - v.leftX(), y - v.topY())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Drops the images of all visuals, for a new font, colour or scale.
     */
    private void invalidateVisuals() {
        if (rootVisual != null) {
            rootVisual.invalidateChildren();
        }
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        int w = 0;
        int h = 0;
        for (ElementVisual v : shown()) {
            w = Math.max(w, v.leftX() + v.getWidth());
            h = Math.max(h, v.topY() + v.getHeight());
        }
        return new Dimension((int) ((w + BORDER) * scale), (int) ((h + BORDER) * scale));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintTree((Graphics2D) g);
    }

    private void paintTree(Graphics2D g) {
        if (rootVisual == null) {
            return;
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getForeground());
        for (ElementVisual v : shown()) {
            Point out = scale(v.getFlowOut());
            for (ElementVisual child : v.getChildren()) {
                Point in = scale(child.getFlowIn());
                g.drawLine(out.x, out.y, in.x, in.y);
            }
        }
        for (ElementVisual v : shown()) {
            v.paint(g);
        }
    }

    /**
     * @return the canvas drawn on a white image of its preferred size
     */
    public BufferedImage screenshot() {
        Dimension d = getPreferredSize();
        BufferedImage image = new BufferedImage(Math.max(d.width, 1), Math.max(d.height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        paintTree(g);
        g.dispose();
        return image;
    }

    /**
     * Shows a node added to the reconstruction.
     */
    public void reconstructionChanged(ReconstructionEvent event) {
        if (event.getReason() != ReconstructionEvent.Reason.CHILD_ADDED) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            rebuild();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    rebuild();
                }
            });
        }
    }

    public void colorChanged(ColorCatalog.Item reason) {
        invalidateVisuals();
    }

    private JFrame frame() {
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
    }

    private void chooseFont() {
        Font f = FontChooser.chooseFont(frame(), ElementVisual.getFont());
        if (f != null) {
            ElementVisual.setFont(f);
            invalidateVisuals();
        }
    }

    private class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
                return;
            }
            if (SwingUtilities.isLeftMouseButton(e)) {
                dragged = visualAt(e.getPoint());
                dragStart = e.getPoint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            dragged = null;
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            ElementVisual v = visualAt(e.getPoint());
            if (v == null) {
                if (!selected.isEmpty() && !e.isControlDown()) {
                    clearSelection();
                }
            } else if (e.getClickCount() == 2) {
                v.doubleClicked(frame(), e.getXOnScreen(), e.getYOnScreen());
            } else if (e.getClickCount() == 1) {
                select(v, !e.isControlDown());
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (dragged == null) {
                return;
            }
            int dx = (int) ((e.getX() - dragStart.x) / scale);
            int dy = (int) ((e.getY() - dragStart.y) / scale);
            if (dx == 0 && dy == 0) {
                return;
            }
            dragged.setX(dragged.getX() + dx);
            dragged.setY(dragged.getY() + dy);
            dragged.setUserPositioned(true);
            // The rest of a move smaller than a scaled pixel is kept for the next event.
            dragStart = new Point(dragStart.x + (int) (dx * scale), dragStart.y + (int) (dy * scale));
            revalidate();
            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            ElementVisual v = visualAt(e.getPoint());
            if (v == hovered) {
                return;
            }
            if (hovered != null) {
                hovered.mouseLeft();
            }
            hovered = v;
            if (v != null) {
                v.mouseEntered(e);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (hovered != null) {
                hovered.mouseLeft();
                hovered = null;
            }
        }

        private void showPopup(MouseEvent e) {
            ClearablePopupMenu menu = new NodePopup(visualAt(e.getPoint()), e);
            new PopupClearer(menu);
            menu.show(WorkflowCanvas.this, e.getX(), e.getY());
        }
    }

    /**
     * Popup for a node, or for the canvas itself: running, opening the node, zoom and label font.
     */
    private class NodePopup extends ClearablePopupMenu {

        private ElementVisual visual;
        private Point screen;

        NodePopup(ElementVisual v, MouseEvent e) {
            visual = v;
            screen = e.getLocationOnScreen();
            if (reconstruction != null) {
                if (v != null && v.getNode() instanceof NodeForActor) {
                    item("Run to here", new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            client.runTo((NodeForActor) visual.getNode());
                        }
                    });
                }
                item("Run", new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        client.runTo(null);
                    }
                });
            }
            if (v != null) {
                item("Open ...", new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        visual.doubleClicked(frame(), screen.x, screen.y);
                    }
                });
            }
            addSeparator();
            item("Zoom in", new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    setScale(scale * ZOOM);
                }
            });
            item("Zoom out", new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    setScale(scale / ZOOM);
                }
            });
            item("Label font ...", new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    chooseFont();
                }
            });
        }

        private void item(String text, ActionListener action) {
            JMenuItem mi = new JMenuItem(text);
            mi.addActionListener(action);
            add(mi);
        }

        @Override
        public void clearData() {
            visual = null;
            screen = null;
        }
    }
}

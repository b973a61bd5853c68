/*
 * Draws a portfolio node on the workflow canvas as a filled, outlined rectangle with its
 * description centered, and handles hovering, selection and double clicks on it. The constructor
 * registers the visual as a listener on the portfolio, so metadata or data element changes
 * invalidate the cached image, which buildImage redraws at the canvas scale. Hovering shows a
 * popup with the first FID of the current data element, and leaving hides it. A bypassed portfolio
 * gets no popup, viewer or selection notice.
 */
package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.Portfolio;
import edu.tellavik.connjur.wb.event.PortfolioEvent;
import edu.tellavik.connjur.wb.event.PortfolioListener;
import edu.tellavik.connjur.wb.gui.component.FidPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class PortfolioVisual extends ElementVisual implements
        PortfolioListener {
    protected Portfolio portfolio;
    protected Shape ourShape;
    protected Popup fidPopup;
    protected FidPanel fidPanel = new FidPanel();

    /**
     * Sized one less than the standard box because drawing a Rectangle covers width plus one
     * pixels, so the outline ends on the image's last column and row.
     */
    private static class OurRectangle extends Rectangle {
        public OurRectangle() {
            super(STANDARD_WIDTH - 1, STANDARD_HEIGHT - 1);
        }
    }

    public PortfolioVisual(DataflowNode node, WorkflowCanvas owner) {
        super(node, owner);
        portfolio = (Portfolio) node.getDataflowElement();
        // Inbound flow attaches half a width to the left and outbound half a width to the right;
        // with a width of 80 these are -40 and 40.
        super.flowInX = -STANDARD_WIDTH / 2;
        super.flowOutX = STANDARD_WIDTH / 2;
        ourShape = new OurRectangle();
        portfolio.addListener(this);
    }

    protected BufferedImage buildImage(Graphics2D g) {
        // The image is the standard size times the canvas scale; at scale 0.5 an 80-wide box
        // becomes 40 wide. BITMASK leaves pixels outside the shape transparent.
        double scale = owner.getScale();

        int h = (int) (STANDARD_HEIGHT * scale);
        int w = (int) (STANDARD_WIDTH * scale);
        ourImage = g.getDeviceConfiguration().createCompatibleImage(w, h, BufferedImage.BITMASK);
        Shape sShape = owner.scaled(ourShape);
        Graphics2D imgG = ourImage.createGraphics();
        imgG.setColor(colorCatalog.portfolioImage(portfolio));
        imgG.fill(sShape);
        imgG.setColor(Color.BLACK);
        writeDescriptionLabel(imgG);
        // The outline is drawn after the fill and label so the selection stroke sits on top.
        imgG.setStroke(selectionStroke(selected));
        imgG.draw(sShape);
        imgG.dispose();

        return ourImage;
    }

    protected String getDescription() {
        return portfolio.getDescription();
    }

    int getHeight() {
        return STANDARD_HEIGHT;
    }

    int getWidth() {
        return STANDARD_WIDTH;
    }

    /**
     * The shape is unscaled, so x and y must already be in the node's unscaled coordinates.
     */
    public boolean inside(int x, int y) {
        return ourShape.contains(x, y);
    }

    protected int maxTextWidthForHeight(int height) {
        return STANDARD_WIDTH; // not sure that about this
    }

    /**
     * Centers the text box; for a width of 80 and text 40 wide, x is 20.
     */
    protected Point topLeftOfText(Rectangle2D rectangle) {
        int x = (int) ((getWidth() - rectangle.getWidth()) / 2);
        int y = (int) ((getHeight() - rectangle.getHeight()) / 2);
        return new Point(x, y);
    }

    @Override
    public void notifyClient(WorkflowCanvas.CanvasClient client, boolean exclusive, boolean single) {
        NodeForPortfolio nfp = (NodeForPortfolio) node;
        if (!nfp.getPortfolio().isBypassed()) {
            client.portfolioSelected(nfp, exclusive, single);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        if (lg.isGraphicsEnabled()) {
            lg.graphics("entered " + this);
        }
        if (portfolio.isBypassed()) {
            return;
        }
        int elementIndex = portfolio.getDataElementIndex();
        // A negative index means the portfolio has no current element.
        if (elementIndex < 0) {
            if (lg.isGraphicsEnabled()) {
                lg.graphics("no element, exiting");
            }
            return;
        }
        DataElement de = portfolio.getDataElement(elementIndex);
        SingleFid fid = de.getFirstFid();
        if (fid == null) {
            if (lg.isGraphicsEnabled()) {
                lg.graphics("no fid, exiting");
            }
            return;
        }
        // One FidPanel is reused for every hover and only its FID is replaced.
        fidPanel.setFid(fid, 1.0);
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle b = ge.getMaximumWindowBounds();
        int margin = (int) (b.getWidth() * 0.01);
        int x = event.getXOnScreen();
        // The popup opens one margin below the pointer: under the pointer it would take the mouse
        // from the canvas, which ends the hover and hides the popup again.
        int y = event.getYOnScreen() + margin;
        // Only x is clamped, so the popup's right edge stays one margin inside the screen. The
        // preferred width holds before the panel has ever been shown.
        x = Math.min(x, (int) (b.getMaxX() - fidPanel.getPreferredSize().width - margin));
        // Only the latest popup is kept, and mouseLeft hides that one.
        fidPopup = PopupFactory.getSharedInstance().getPopup(owner, fidPanel, x, y);
        fidPopup.show();
    }

    @Override
    public void mouseLeft() {
        if (lg.isGraphicsEnabled()) {
            lg.graphics("exited " + this);
        }
        if (fidPopup != null) {
            fidPopup.hide();
        }
    }

    public void portfolioChanged(PortfolioEvent event) {
        switch (event.getReason()) {
        // Other reasons leave the cached image as it is.
        case METADATA_ONLY:
        case DATA_ELEMENT_CHANGE:
            super.invalidateImage();
            break;
        default:
            break;
        }
    }

    public void doubleClicked(JFrame windowOwner, int x, int y) {
        if (!portfolio.isBypassed()) {
            PortfolioViewer portfolioViewer = new PortfolioViewer(windowOwner, portfolio);
            portfolioViewer.setLocation(x, y);
            portfolioViewer.setVisible(true);
            // The canvas keeps a reference to the most recently opened viewer.
            owner.portfolioViewer = portfolioViewer;
        }
    }
}

package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorElement;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.NodeForActor;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 * Canvas box for an actor node: a rounded box filled by the actor's process state. It listens to
 * the actor, so its image is rebuilt when the state or a setting changes.
 */
public class ActorVisual extends ElementVisual implements ActorListener {

    /** diameter of the rounded corners */
    private static final int ARC = 40;

    protected Shape ourShape;

    public ActorVisual(DataflowNode node, WorkflowCanvas owner) {
        super(node, owner);
        // Flow points sit half a width either side, as for a portfolio.
        super.flowInX = -STANDARD_WIDTH / 2;
        super.flowOutX = STANDARD_WIDTH / 2;
        // One pixel smaller than the standard size, so the outline stays inside the image.
        ourShape = new RoundRectangle2D.Double(0, 0, STANDARD_WIDTH - 1, STANDARD_HEIGHT - 1, ARC, ARC);
        ((ActorElement) node.getDataflowElement()).getActor().addActorListener(this);
    }

    /**
     * @return the actor the node runs: the configured one, or its stand-in while it is bypassed
     */
    private Actor actor() {
        return ((NodeForActor) node).getActor();
    }

    protected BufferedImage buildImage(Graphics2D g) {
        double scale = owner.getScale();
        int h = (int) (STANDARD_HEIGHT * scale);
        int w = (int) (STANDARD_WIDTH * scale);
        ourImage = g.getDeviceConfiguration().createCompatibleImage(w, h, BufferedImage.BITMASK);
        Shape sShape = owner.scaled(ourShape);
        Graphics2D imgG = ourImage.createGraphics();
        imgG.setColor(colorCatalog.actorImage(actor()));
        imgG.fill(sShape);
        imgG.setColor(Color.BLACK);
        writeDescriptionLabel(imgG);
        imgG.setStroke(selectionStroke(selected));
        imgG.draw(sShape);
        return ourImage;
    }

    protected String getDescription() {
        return node.getDataflowElement().getDescription();
    }

    int getHeight() {
        return STANDARD_HEIGHT;
    }

    int getWidth() {
        return STANDARD_WIDTH;
    }

    /**
     * Tests the unscaled shape, so x and y must be in unscaled node coordinates.
     */
    public boolean inside(int x, int y) {
        return ourShape.contains(x, y);
    }

    /**
     * The whole width, as the label is wrapped to it; a label of few lines, centred, stays clear
     * of the rounded corners.
     */
    protected int maxTextWidthForHeight(int height) {
        return STANDARD_WIDTH;
    }

    protected Point topLeftOfText(Rectangle2D rectangle) {
        int x = (int) ((getWidth() - rectangle.getWidth()) / 2);
        int y = (int) ((getHeight() - rectangle.getHeight()) / 2);
        return new Point(x, y);
    }

    @Override
    public void notifyClient(WorkflowCanvas.CanvasClient client, boolean exclusive, boolean single) {
        client.actorSelected((NodeForActor) node, exclusive, single);
    }

    /**
     * Opens the actor's configuration at the given screen position.
     */
    public void doubleClicked(JFrame windowOwner, int x, int y) {
        NodeForActor nfa = (NodeForActor) node;
        ActorConfigurationEditor editor = new ActorConfigurationEditor(windowOwner, windowOwner);
        editor.setActorElement(nfa.getActorElement(), nfa);
        editor.setLocation(x, y);
        editor.setVisible(true);
    }

    public void actorChanged(ActorEvent event) {
        switch (event.getReason()) {
        // The fill follows the state and the label the settings.
        case STATE_CHANGE:
        case CONFIG_CHANGE:
            super.invalidateImage();
            break;
        default:
            break;
        }
    }
}

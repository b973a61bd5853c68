/*
 * Abstract on-screen form of one dataflow node on a WorkflowCanvas, kept as a tree that mirrors
 * the node's successors that are not pending deletion. Positions are model coordinates with x,y at
 * the element's center; paint multiplies them by the canvas scale and draws a cached image that
 * subclasses build, and changes that alter appearance drop the cache so the next paint rebuilds
 * it. Layout walks the tree with calculateChildrenHeight, and writeDescriptionLabel lets
 * subclasses fit wrapped description text inside their shape by shrinking a font until it fits.
 * visualFor picks the subclass from the node's element type.
 */
package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.ActorElement;
import edu.tellavik.connjur.wb.DataflowElement;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.Portfolio;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

public abstract class ElementVisual {

	private static final Font DEFAULT_FONT = new Font("Serif", Font.PLAIN, 12);

	protected int x;
	protected int y;
	protected boolean userPositioned;
	protected int flowInX;
	protected int flowOutX;
	protected DataflowNode node;
	protected BufferedImage ourImage;
	protected WorkflowCanvas owner;
	protected List<ElementVisual> children = new ArrayList<ElementVisual>();
	protected boolean selected;
	protected TextJustification justification = TextJustification.CENTER;

	public static int STANDARD_HEIGHT = 100;
	public static int STANDARD_WIDTH = 100;
	public static int MARGIN = 3;


	protected static GraphicLogger lg = GraphicLogger.getLogger(ElementVisual.class);
	protected static ColorCatalog colorCatalog = ColorCatalog.get();

    /**
     * Fonts tried in order when fitting a label, shared by every visual. setFont replaces only the
     * first entry, so the second stays the Serif 12 fallback.
     */
    private static Font[] fontArray = {DEFAULT_FONT,DEFAULT_FONT};

    protected static Stroke selectedStroke = new BasicStroke(5);
    protected static Stroke nonselectedStroke = new BasicStroke(1);

    /**
     * Result of the last calculateChildrenHeight call; zero until that runs.
     */
    private int childrenHeight = 0;

	public static Font getFont() {
	    return fontArray[0];
	}

	public static void setFont(Font font) {
	    fontArray[0] = font;
	}

	public ElementVisual(DataflowNode node, WorkflowCanvas owner) {
	    this.node = node;
        this.owner = owner;
    }

    public ElementVisual() {
	}

	/**
	 * @return Returns the x.
	 */
	public int getX() {
		return x;
	}

	/**
	 * @param x The x to set.
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return Returns the y.
	 */
	public int getY() {
		return y;
	}

	/**
	 * @param y The y to set.
	 */
	public void setY(int y) {
		this.y = y;
	}


	/**
	 * @return Returns the node.
	 */
	public DataflowNode getNode() {
		return node;
	}

	/**
	 * @param node The node to set.
	 */
	public void setNode(DataflowNode node) {
		this.node = node;
	}

	/**
	 * Compares the runtime classes of the two nodes exactly, so a subclass and its parent class
	 * count as different types.
	 */
	public boolean nodeTypeSameAs(ElementVisual other) {
	    if (this.node.getClass() == other.node.getClass()) {
	        return true;
	    }

	    return false;
	}

	/**
	 * @return Returns the userPositioned.
	 */
	public boolean isUserPositioned() {
		return userPositioned;
	}

	/**
	 * @param userPositioned The userPositioned to set.
	 */
	public void setUserPositioned(boolean userPositioned) {
		this.userPositioned = userPositioned;
	}

	/**
	 * Flow points lie on the horizontal center line, shifted from the center x by the offset the
	 * subclass sets.
	 */
	public Point getFlowIn() {
		return new Point(x+flowInX, y);
	}

	public Point getFlowOut() {
		return new Point(x+flowOutX, y);
	}

	public Collection<ElementVisual> getChildren() {
	    return children;
	}

	/**
	 * Rebuilds the whole subtree from the model: successors whose element is pending deletion are
	 * skipped and not descended into, and each child visual is looked up from the owner rather
	 * than created here.
	 */
	public void rebuildChildrenCollection() {
	    children.clear();
	    Iterator<? extends DataflowNode> iter = node.getSuccessors().iterator();
	    while (iter.hasNext()) {
	        DataflowNode successor = iter.next();
	        if (! successor.getDataflowElement().isDeletePending()) {
	            ElementVisual child = owner.getVisual(successor);
	            children.add(child);
	            child.rebuildChildrenCollection();
	        }
	    }
	}

	public void addChild(ElementVisual child) {
	    children.add(child);
	}

	// The computed height is cached for getChildrenHeight()
	public int calculateChildrenHeight(int separation) {
	    // A subtree needs its children's stacked heights plus one gap between each pair, but never
	    // less than this element's own height. Example: children of subtree height 40 and 60 with
	    // separation 10 give 40+60+10 = 110, which beats an own height of 100; a single child of
	    // 50 gives max(50, 100) = 100.
	    if (children.size() != 0) {
	        int total = 0;
	        for (ElementVisual c: children) {
	            total += c.calculateChildrenHeight(separation);
	        }
	        total += separation *(children.size()-1);
	        childrenHeight = Math.max(total, getHeight());
	    } else {
	        childrenHeight = getHeight();
	    }
	    return childrenHeight;
	}

	public int getChildrenHeight() {
	    return childrenHeight;
	}

	    /**
	     * The selected outline is drawn five units wide and the plain one a single unit.
	     */
	    protected Stroke selectionStroke(boolean isSelected) {
	        return (isSelected ? selectedStroke : nonselectedStroke);
	    }

		abstract int getWidth();
	    abstract int getHeight();


	public abstract boolean inside(int px, int py);

	protected abstract int maxTextWidthForHeight(int height);
	protected abstract Point topLeftOfText(java.awt.geom.Rectangle2D bounds);

	protected abstract BufferedImage buildImage(Graphics2D g);

	protected abstract String getDescription();

	public abstract void notifyClient(WorkflowCanvas.CanvasClient client, boolean exclusive, boolean single);

	public enum TextJustification { CENTER, RIGHT, LEFT};

	/**
	 * Picks the largest font size that makes the wrapped description fit the shape, then draws it
	 * line by line. A size is accepted when the text wraps completely at the scaled element width
	 * and its widest line is no wider than what maxTextWidthForHeight allows for the resulting
	 * height. If no size of either font fits, a WorkflowBuilderProcessingException is thrown.
	 */
	protected void writeDescriptionLabel (Graphics2D g) throws AssertionError {
		double scale = owner.getScale();
	    String desc = getDescription();
		java.awt.geom.Rectangle2D boundingRect = null;
		java.awt.geom.Rectangle2D scaled = null;
		Font fontToUse;
		int width = (int)(scale * getWidth());

		boolean goodFontFound = false;
		fontToUse = null;
		AttributedString aString = null;
		int fontIndex = 0;


		while (! goodFontFound) {
		    if (fontIndex == fontArray.length) {
			throw new WorkflowBuilderProcessingException("Unable to find font to write  " + desc);
		    }
		    fontToUse = fontArray[fontIndex];
		    String fontName = fontToUse.getFontName();
		    int fontStyle = fontToUse.getStyle();
		    // Sizes are in scaled units. Example: a 12-point font at scale 0.5 starts at 6 and
		    // tries 6, 5, 4 and 3 before moving to the next font.
		    int fontSize = (int)(scale * fontToUse.getSize());

		    aString = new AttributedString(desc);
		    while (fontSize > 2) {

			// At scale 1.0 the first size equals the font's own, so that font object is reused
			// instead of rebuilt.
			if (fontSize != fontToUse.getSize()) {
			    fontToUse = new Font(fontName, fontStyle, fontSize);
			}

			boundingRect = textSize(g, width, fontToUse, aString);

			if (boundingRect != null) {
			    // The measured height is taken back to model units because maxTextWidthForHeight
			    // works in the element's unscaled geometry; its answer is then scaled forward to
			    // compare with the measured width.
			    scaled = owner.inverseScaled(boundingRect);
			    int scaledHeight = (int)scaled.getHeight();
			    int maxWidth = (int)(scale * maxTextWidthForHeight(scaledHeight));
			    if (boundingRect.getWidth() <= maxWidth) {
					goodFontFound = true;
					width = maxWidth;
					break;
			    }
			}

			fontSize--;
		    }
		    fontIndex++;
		}

		if (lg.isGraphicsEnabled()) {
		    lg.graphics("selected " + fontToUse + " for " + getDescription());
		}

		// topLeftOfText receives the unscaled text box and returns a model point, which
		// owner.scale maps into the same scaled space the text was measured in.
		Point startingPoint = owner.scale(topLeftOfText(scaled));

		int ypos = startingPoint.y;
		// aString still carries the FONT attribute that textSize set for the chosen size, so the
		// lines are drawn in that font.
		aString.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
		LineBreakMeasurer lbm = new LineBreakMeasurer(aString.getIterator(), g.getFontRenderContext());
		boolean first = true;

		while (true) {

		    // Re-breaks with one unit of slack over the measured widest line so that line fits
		    // again instead of being split.
		    TextLayout textLayout = lbm.nextLayout((float)boundingRect.getWidth()+1, Integer.MAX_VALUE, true);

		    if (textLayout == null) break;

		    // Layout positions are baselines, so the first line drops by its ascent to keep the
		    // text top at the starting point; later lines step down by each line's ink height.
		    if (first) {
			ypos = (int)(ypos + textLayout.getAscent());
			first = false;
		    }
		    int xoffset;
		    switch (justification) {
		    case CENTER:
			xoffset = (int)((boundingRect.getWidth() - textLayout.getBounds().getWidth())/2);
			break;
		    case RIGHT:
			xoffset = (int)(boundingRect.getWidth() - textLayout.getBounds().getWidth());
			break;
		    case LEFT:
			xoffset = 0;
			break;
		    default:
		    	assert false: "unimplemented TextJustification";
		    	xoffset = 0;
		    	break;
		    }


		    textLayout.draw(g, startingPoint.x + xoffset, ypos);
		    if (lg.isGraphicsEnabled()) {
			lg.graphics("drawing text width " + textLayout.getBounds().getWidth() + " at " + ypos);
		    }
			ypos = (int)(ypos + textLayout.getBounds().getHeight());
		    }

		    return;
		}

	    /**
	     * This wraps the text at width and returns the widest line's advance and the summed line
	     * heights. It returns null when the text cannot be fully laid out. It also sets the FONT
	     * attribute on aString.
	     */
	    static java.awt.geom.Rectangle2D textSize(Graphics2D g, int width, Font f, AttributedString aString) {

			double w = 0;
			double h = 0;

		    // writeDescriptionLabel later draws from this same aString, so the font set here is
		    // the one drawn.
		    aString.addAttribute(TextAttribute.FONT, f);

		    int targetLength = aString.getIterator().getEndIndex();
		    LineBreakMeasurer measurer = new LineBreakMeasurer(aString.getIterator(), g.getFontRenderContext());
		    boolean layingOut = true;
		    while (layingOut) {
			// With requireNextWord true, nextLayout returns null when the next word alone is wider
			// than width, which ends the loop early and leaves the measurer short of the end.
			TextLayout textLayout = measurer.nextLayout(width, Integer.MAX_VALUE, true);
			if (textLayout == null) {
			    layingOut = false;
			    continue;
			}
			java.awt.geom.Rectangle2D r = textLayout.getBounds();

			// the advance, as the breaker measures a line, not the ink bounds
			w = Math.max(w, textLayout.getVisibleAdvance());
			h = h + r.getHeight();

		    }

		    if (measurer.getPosition() < targetLength) {
			return null;
		    }
		    return new java.awt.geom.Rectangle2D.Double(0,0,w,h);

		}


    public void paint(Graphics2D g) {
	// The image is built once and reused on every paint until invalidateImage, invalidateChildren
	// or a selection change clears it.
	if (ourImage == null) {
	    if (lg.isGraphicsEnabled()) {
		lg.graphics("building image for " + this);
		lg.graphics("bounds are " + g.getDeviceConfiguration().getBounds());
		    }
	    ourImage = buildImage(g);
	}
	// Converts the center-based position to the image's top-left corner, then to scaled canvas
	// pixels; e.g. x 200 and width 100 give left 150, drawn at 75 at scale 0.5.
	int x = (int)(leftX() * owner.getScale());
	int y = (int)(topY() * owner.getScale());
	if (lg.isGraphicsEnabled()) {
	    lg.graphics("painting " + this + " at " + x + "," + y);
	}

	g.drawImage(ourImage, x, y, null);

    }

    public final int leftX() {
	return getX() - getWidth()/2;
    }

    public final int topY() {
	return getY() - getHeight()/2;
    }

    public void invalidateImage() {
	ourImage = null;
	owner.repaint();
    }

    /**
     * Clears the cached image for the whole subtree but, unlike invalidateImage, requests no
     * repaint, leaving that to the caller.
     */
    public void invalidateChildren() {
        ourImage = null;
        for (ElementVisual child: children) {
            child.invalidateChildren();
        }
    }

    /**
     * Chooses the concrete visual from the node's element type; any other type fails the
     * assertion, or yields null when assertions are disabled.
     */
    public static ElementVisual visualFor(DataflowNode node, WorkflowCanvas owner) {
    	assert (node != null);
		DataflowElement element = node.getDataflowElement();
		if (element instanceof ActorElement) {
			return new ActorVisual(node, owner);
		}
		if (element instanceof Portfolio) {
		    return new PortfolioVisual(node, owner);
		}

		assert false;
		return null;
    }

    public void setSelected (boolean isSelected) {
    	// An unchanged selection returns early so no image rebuild or repaint is triggered.
    	if (isSelected == this.selected) {
    		return;
    	}
    	this.selected = isSelected;
		invalidateImage();
    }

	public DataflowElement getDataflowElement() {
		return node.getDataflowElement();
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseLeft() {

	}

	public abstract void doubleClicked(JFrame frame, int px, int py);

}

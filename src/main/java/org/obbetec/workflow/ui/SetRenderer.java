/*
 * Draws one command set on a Graphics2D workflow diagram, either collapsed as a tabbed folder
 * outline or exploded as a box that holds the renderers of its children. buildChildrenToDepth
 * creates the child renderers recursively and switches on the exploded view for sets shallower
 * than the depth limit. initialize then fixes the position, builds the outline path and lays the
 * children out serially (stacked downwards) or in parallel (side by side), recording connector
 * lines in layoutPath. draw paints the outline, text, connectors and children in that order. Size,
 * colors and tab dimensions are static and shared by every instance, while position, fill color
 * and child list belong to each instance.
 */
package org.obbetec.workflow.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommand;
import org.obbetec.workflow.mapping.ICommandSet;

public class SetRenderer extends Renderer {
	
	/**
	 * Shared by all instances and replaceable through setLogger.
	 */
	private static Logger logger = new Logger("SetRenderer");

	/**
	 * Border, text and layout-line colors are static, so a change through one of their setters
	 * affects every set renderer.
	 */
	private static Color borderColor = Color.BLACK;
	private static Color textColor = Color.BLACK;
	private static Color layoutColor = Color.BLACK;
	
	/**
	 * Collapsed size shared by every set; getBounds returns exactly this when the set is not
	 * exploded, while an exploded set computes its size from its children.
	 */
	private static int width = 200;
	private static int height = 160;
	/**
	 * Half the width: the collapsed shapes and getLeft/getRight use it. setWidth keeps it in step.
	 */
	private static int offset = width / 2;
	private static int lineWidth = 1;
	/**
	 * Height of the folder tab on the collapsed shape; getTop reports the point this far below y,
	 * so incoming connectors end at the body below the tab.
	 */
	private static int tabHeight = 20;
	private static int tabWidth = 50;
	
	/**
	 * x is the horizontal center of the set and y its top edge; every path and bounding point is
	 * built around these two values.
	 */
	private int x;
	private int y;
	/**
	 * Only the exploded view uses textX and textY; the collapsed view centers its text on x
	 * instead.
	 */
	private int textY;
	private int textX;
	/**
	 * True when the set type contains "serial" anywhere; every other type is laid out in parallel.
	 */
	private boolean serial;
	private int depth;
	
	/**
	 * Starting fill color, replaced by a depth-dependent shade in buildChildrenToDepth.
	 */
	private Color fillColor = new Color(255, 255, 204);
	private ICommandSet set;
	private GeneralPath path;
	private GeneralPath layoutPath;
	/**
	 * Four corners, clockwise from top-left, placed 5 pixels outside the bounds and used as
	 * selection handles.
	 */
	private Point2D[] boundPoints = new Point2D[4];
	/**
	 * Holds IRenderer objects and stays null until buildChildrenToDepth creates it.
	 */
	private List comps;
	private IRenderer startRenderer;
	private IRenderer stopRenderer;
	private Rectangle setBounds;
	private boolean topLevel;

	/**
	 * A single-element dash array gives equal 10-unit dashes and gaps; this stroke outlines
	 * exploded, non-top-level sets.
	 */
	final static float[] dash1 = {10.0f};
	final static BasicStroke dashed = 
	    new BasicStroke(1.0f, 
	                    BasicStroke.CAP_BUTT, 
	                    BasicStroke.JOIN_MITER, 
	                    10.0f, 
	                    dash1, 
	                    0.0f);
	/**
	 * Built from lineWidth once, when the class loads, so a later setLineWidth does not change
	 * connector lines.
	 */
	final static BasicStroke layoutStroke = new BasicStroke(lineWidth);
	
	
	/**
	 * initialize runs inside the constructor, before setTopLevel can be called, so this position
	 * is computed with topLevel still false.
	 */
	public SetRenderer(ICommandSet set, int x, int y) {
		this.set = set;
		this.serial = set.getType().indexOf("serial") >= 0;
		initialize(x, y);
	}
	
	/**
	 * Leaves the renderer unpositioned; parent layouts call initialize on it later.
	 */
	public SetRenderer(ICommandSet set) {
		this.set = set;
		this.serial = set.getType().indexOf("serial") >= 0;
	}
	
	
	/**
	 * Initialize the renderer at the specified point.
	 * 
	 * @param x x location for renderer
	 * @param y y location for renderer
	 */
	public void initialize(int x, int y) {
		// Call order matters here: setTopLevel and buildChildrenToDepth must already have run,
		// because topLevel and the child list shape the bounds, text placement and layout.
		if (logger.isFinerEnabled()) {
			logger.finer("Initializing set at x: " + x + " y: " + y);
		}
		this.x = x;
		this.y = y;
		// setBounds is cached first because the text position, the bounding points and both paths
		// are derived from it.
		setBounds = getBounds();
		layoutPath = new GeneralPath();
		if (topLevel) {
			// Top-level text is measured from zero rather than from x: half the set width plus the
			// start marker width plus 10 pixels.
			textX = (int)setBounds.getWidth() / 2 + StartRenderer.getWidth() + 10;
			textY = y;
		}
		else {
			textY = y;
			// Left-aligned 1 pixel inside the left edge; with x 300 and width 200 the text starts
			// at 201.
			textX = (int) (x - (setBounds.getWidth() / 2)) + 1;
		}
		int xOffset = (int)(setBounds.getWidth() / 2);
		// With x 300, y 50 and bounds 200 by 160, the corners are (195,45), (405,45), (405,215)
		// and (195,215).
		boundPoints[0] = new Point(x - xOffset - 5, y - 5);
		boundPoints[1] = new Point(x + xOffset + 5, y - 5);
		boundPoints[2] = new Point(x + xOffset + 5, y + (int)(setBounds.getHeight() + 5));
		boundPoints[3] = new Point(x - xOffset - 5, y + (int)(setBounds.getHeight() + 5));
		
		if (set.isIterative()) {
			buildIteratorPath(x, y);
		}
		else {
			buildPath(x, y);
		}
		
		if (topLevel) {
			startRenderer = new StartRenderer(x, y);
			// Only the local y moves here, acting as a layout cursor below the start marker; the
			// field y stays at the top edge.
			y += startRenderer.getBounds().getHeight();
			layoutPath.moveTo(x, y);
			y += separator;
			layoutPath.lineTo(x, y);
			layoutPath.closePath();
			if (serial == false) {
				layoutPath.moveTo(x, y);
				layoutPath.lineTo(x, y + (separator / 2));
				layoutPath.closePath();
			}
			// The cursor already includes start height plus separator, so stopY works out to the
			// original top plus set height minus stop height, putting the stop marker at the very
			// bottom of the set.
			double stopY = y + setBounds.getHeight() - 
			StopRenderer.getHeight() - StartRenderer.getHeight() - separator;
			stopRenderer = new StopRenderer(x, (int)stopY);
			layoutPath.moveTo(x, (float)stopY);
			layoutPath.lineTo(x, (float)(stopY - separator));
			layoutPath.closePath();
			if (serial == false) {
				stopY -= separator;
				// In parallel mode the line reaches another half separator up, meeting the end bar
				// that parallelLayout draws at the same height.
				layoutPath.moveTo(x, (int)stopY - separator / 2);
				layoutPath.lineTo(x, (float)stopY);
				layoutPath.closePath();
			}
		}
		
		// Children are positioned only in the exploded view, starting from the cursor, which for a
		// top-level set sits below the start marker.
		if (viewExploded) {
			if (serial) {
				serialLayout(set, x, y);
			}
			else {
				parallelLayout(set, x, y);
			}
		}
		
	}

	
	/**
	 * Layout the child components in a serial fashion under
	 * the component.
	 * 
	 * @param cset Command set
	 * @param x current x coordinate.
	 * @param y current y coordinate
	 * 
	 * @return x and y coordinate of end of children
	 */
	private Point serialLayout(ICommandSet cset, int x, int y) {
		if (logger.isDebugEnabled()) {
			logger.debug("Laying out command set in serial starting at point x: " + x + " y:" + y);
		}
		// A nested set leaves one separator below its top edge before the first child.
		if (topLevel == false) {
			y += separator;
		}
		for (int i = 0; i < comps.size(); i++) {
			if (logger.isFinerEnabled()) {
				logger.finer("Laying out component at x: " + x + " y: " + y);
			}
			IRenderer ren = (IRenderer)comps.get(i);
			// The child must be initialized before getTop is read, since getTop reflects its new
			// position.
			ren.initialize(x, y);
			if (i != 0) {
				if (logger.isFinestEnabled()) {
					logger.finest("Drawing line from: " + x + ", " + y + " to: " + x + ", " + (y - separator));
				}
				// The cursor was advanced by the previous child's height plus a separator, so y -
				// separator is that child's bottom and this line joins it to the current child's
				// top.
				layoutPath.moveTo(x, (float)ren.getTop().getY());
				layoutPath.lineTo(x, y - separator);
				layoutPath.closePath();
			}
			y += (int)(ren.getBounds().getHeight() + separator);
		}
		y += separator;
		if (logger.isDebugEnabled()) {
			logger.debug("Next point in serial layout x: " + x + " y: " + y);
		}
		return new Point(x, y);
	}

	
	/**
	 * Layout the child components in a parallel fashion
	 * under the component.
	 * 
	 * @param cset Command set
	 * @param x current x coordinate.
	 * @param y current y coordinate
	 * 
	 * @return x and y coordinate of end of children
	 */
	private Point parallelLayout(ICommandSet cset, int x, int y) {
		// Children share a horizontal band of maxHeight; bars above and below the band join them,
		// and each child hangs between the bars.
		if (logger.isDebugEnabled()) {
			logger.debug("Laying out command set in parallel starting at point x: " + x + " y:" + y);
		}
		int origY = y;
		double maxHeight = 0;
		int startY = 0;
		int endY = 0;
		// Top level: the band excludes the start and stop blocks and two separators, and the start
		// bar lies half a separator below the cursor, where initialize's extra half-separator line
		// ends.
		if (topLevel) {
			int otherHeight = StartRenderer.getHeight() + separator;
			otherHeight += StopRenderer.getHeight() + separator;
			maxHeight = setBounds.getHeight() - (2 * separator) - otherHeight;
			y = y + separator;
			startY = origY + (separator / 2);
			endY = origY + (int)setBounds.getHeight() - separator / 2 - otherHeight;
		}
		else {
			// Nested: the band begins two separators below the top, with the start bar at 1.5
			// separators and the end bar half a separator above the bottom.
			maxHeight = setBounds.getHeight() - (3 * separator);
			y = y + (2 * separator);
			startY = (int)(origY + (separator * 1.5));
			endY = origY + (int)setBounds.getHeight() - separator / 2;
		}
		// Slots are packed left to right, starting half a separator inside the left edge, and each
		// child is centered in its own slot.
		double leftCoord = x - (setBounds.getWidth() / 2) + (separator / 2);
		if (logger.isFinestEnabled()) {
			logger.finest("Maximum height of component: " + maxHeight + " left coord: " + leftCoord);
		}
		for (int i = 0; i < comps.size(); i++) {
			IRenderer ren = (IRenderer)comps.get(i);
			Rectangle childBounds = ren.getBounds();
			int xCoord = (int)(leftCoord + childBounds.getWidth() / 2);
			// Vertical centering in the band: with maxHeight 120 and a child 80 high, the child
			// starts 20 below the band top.
			int yCoord = (int)(y + (maxHeight - childBounds.getHeight()) / 2);
			
			if (logger.isFinerEnabled()) {
				logger.finer("Laying out component at x: " + xCoord + " y: " + yCoord);
			}
			ren.initialize(xCoord, yCoord);
			if (logger.isFinestEnabled()) {
				logger.finest("Drawing line from: " + xCoord + ", " + startY + " to: " + xCoord + ", " + yCoord);
			}
			// Each child gets a line from the start bar down to its top and another from its
			// bottom down to the end bar.
			layoutPath.moveTo(xCoord, startY);
			layoutPath.lineTo(xCoord, (float)ren.getTop().getY());
			layoutPath.closePath();
			if (logger.isFinestEnabled()) {
				logger.finest("Drawing line from: " + xCoord + ", " + yCoord + (float)childBounds.getHeight() + " to: " + xCoord + ", " + (float)endY);
			}
			layoutPath.moveTo(xCoord, (float)yCoord + (float)childBounds.getHeight());
			layoutPath.lineTo(xCoord, endY);
			layoutPath.closePath();
			// Advancing by width plus separator matches the totalWidth sum in calculateBounds, so
			// the last slot ends half a separator inside the right edge.
			leftCoord += childBounds.getWidth() + separator;
		}
		
		//draw the start and stop bars; a set with no children has none
		if (comps.size() > 0) {
			// The bars span only from the first child's center to the last child's center, as
			// reported by getX.
			IRenderer first = (IRenderer)comps.get(0);
			IRenderer last = (IRenderer)comps.get(comps.size() - 1);
			layoutPath.moveTo(first.getX(), startY);
			layoutPath.lineTo(last.getX(), startY);
			layoutPath.closePath();
			layoutPath.moveTo(first.getX(), endY);
			layoutPath.lineTo(last.getX(), endY);
			layoutPath.closePath();
		}
		
		y += separator;
		if (logger.isDebugEnabled()) {
			logger.debug("Next point in serial layout x: " + x + " y: " + y);
		}
		return new Point(x, y);
	}

	
	private void buildPath(int x, int y) {
		// The exploded outline is a plain rectangle of the computed bounds, centered on x with its
		// top at y.
		if (viewExploded) {
			float width = (float)setBounds.getWidth();
			float xOff = width / 2;
			float height = (float)setBounds.getHeight();
			
			path = new GeneralPath();
			path.moveTo(x - xOff, y);
			path.lineTo(x + xOff, y);
			path.lineTo(x + xOff, y + height);
			path.lineTo(x - xOff, y + height);
			path.closePath();
		}
		else {
			// Collapsed folder shape: with x 300, offset 100, tabHeight 20 and tabWidth 50, the
			// tab runs through (200,y+20), (220,y), (270,y) and (290,y+20), and the body then
			// spans y+20 to y+height.
			path = new GeneralPath();
			path.moveTo(x - offset, y + tabHeight);
			path.lineTo(x - offset + tabHeight, y);
			path.lineTo(x - offset + tabHeight + tabWidth, y);
			path.lineTo(x - offset + tabHeight + tabWidth + tabHeight, y + tabHeight);
			//Is this correct for small shapes?
			path.lineTo(x + offset, y + tabHeight);
			path.lineTo(x + offset, y + height);
			path.lineTo(x - offset, y + height);
			path.closePath();
		}
	}
	
	private void buildIteratorPath(int x, int y) {
		// Three layers, each shifted 10 pixels right and down, suggest repetition; the front
		// rectangle is 10 smaller, and the third layer reaches 10 pixels past the right and bottom
		// of the bounds.
		if (viewExploded) {
			Rectangle bounds = getBounds();
			float width = (float)bounds.getWidth();
			float xOff = width / 2;
			float height = (float)bounds.getHeight();

			path = new GeneralPath();
			path.moveTo(x - xOff, y);
			path.lineTo(x + xOff - 10, y);
			path.lineTo(x + xOff - 10, y + height - 10);
			path.lineTo(x - xOff, y + height - 10);
			path.closePath();

			path.moveTo(x + xOff - 10, y + 10);
			path.lineTo(x + xOff, y + 10);
			path.lineTo(x + xOff, y + height);
			path.lineTo(x - xOff + 10, y + height);
			path.lineTo(x - xOff + 10, y + height - 10);

			path.moveTo(x + xOff, y + 20);
			path.lineTo(x + xOff + 10, y + 20);
			path.lineTo(x + xOff + 10, y + height + 10);
			path.lineTo(x - xOff + 20, y + height + 10);
			path.lineTo(x - xOff + 20, y + height);
		}
		else {
			// The front folder is shrunk by 20 in width and height so the two layers behind it fit
			// inside the collapsed size.
			path = new GeneralPath();
			path.moveTo(x - offset, y + tabHeight);
			path.lineTo(x - offset + tabHeight, y);
			path.lineTo(x - offset + tabHeight + tabWidth, y);
			path.lineTo(x - offset + tabHeight + tabWidth + tabHeight, y + tabHeight);
			//Is this correct for small shapes?
			path.lineTo(x + offset - 20, y + tabHeight);
			path.lineTo(x + offset - 20, y + height - 20);
			path.lineTo(x - offset, y + height - 20);
			path.closePath();
			
			// Each back layer is an L shape covering only the strip that shows to the right of and
			// below the layer in front of it.
			path.moveTo(x + offset - 20, y + tabHeight + 10);

			path.lineTo(x + offset - 10, y + tabHeight + 10);
			path.lineTo(x + offset - 10, y + height - 10);
			path.lineTo(x - offset + 10, y + height - 10);
			path.lineTo(x - offset + 10, y + height - 20);
			path.lineTo(x + offset - 20, y + height - 20);
			path.closePath();
			
			path.moveTo(x + offset - 10, y + tabHeight + 20);

			path.lineTo(x + offset, y + tabHeight + 20);
			path.lineTo(x + offset, y + height);
			path.lineTo(x - offset + 20, y + height);
			path.lineTo(x - offset + 20, y + height - 10);
			path.lineTo(x + offset - 10, y + height - 10);
			path.closePath();
		}

	}
	
    /**
     * Build the renderers for this set and its child components to
     * specified depth.
     * 
     * @param set Command set to build renderers for
     * @param depth current depth of this set
     * @param maxDepth depth to build sets to
     */
    public void buildChildrenToDepth(ICommandSet set, int depth, int maxDepth) {
		if (logger.isFinerEnabled()) {
			logger.finer("Building the renderers for set: " + 
					set.getName() + " at depth: " + depth + 
					" max depth: " + maxDepth + " child count: " + 
					set.getCommandList().size());
		}
		this.depth = depth;
		// The blue component drops by 16 per level, so depth 0 gives 255 and depth 3 gives 207;
		// depth 16 would give -1, which Color rejects with IllegalArgumentException.
		int blueLevel = 255 - (depth * 16);
		this.fillColor = new Color(255, 255, blueLevel);
	    // A fresh list on every call means rebuilding discards any previous children.
	    comps = new ArrayList();
	    // Sets at or beyond maxDepth keep an empty child list, and this call leaves their
	    // viewExploded value unchanged.
	    if (depth < maxDepth) {
	    	viewExploded = true;
	    	Iterator iter = set.getCommandList().iterator();
	    	while (iter.hasNext()) {
	    		IBaseCommand cmd = (IBaseCommand)iter.next();
	    		// Anything that is not an ICommand is cast to ICommandSet, so any other kind of
	    		// command would throw ClassCastException.
	    		if (cmd instanceof ICommand) {
	    			if (logger.isFinerEnabled()) {
	    				logger.finer("Building renderer for command: " + cmd.getName());
	    			}
	    			IRenderer renderer = new CommandRenderer((ICommand)cmd);
	    			comps.add(renderer);
	    		}
	    		else {
	    			if (logger.isFinerEnabled()) {
	    				logger.finer("Building renderer for set: " + cmd.getName());
	    			}
	    			ICommandSet curSet = (ICommandSet)cmd;
	    			// A file-based set is replaced by its child set, so the diagram shows that
	    			// set's contents instead of the wrapper.
	    			if (curSet.isFileBased()) {
	    				if (logger.isFinerEnabled()) {
	    					logger.finer("As this is a file based set setting the cur set to be child.");
	    				}
	    				curSet = curSet.getChild();
	    			}
	    			SetRenderer renderer = 
	    				new SetRenderer(curSet);
	    			// Nested renderers are not positioned here; the parent's serial or parallel
	    			// layout initializes them.
	    			renderer.buildChildrenToDepth(curSet, 
	    					depth + 1, maxDepth);
	    			comps.add(renderer);
	    		}
	    	}
	    }
		if (logger.isFinerEnabled()) {
			logger.finer(this + " comp count: " + comps.size());
		}
    }

	public void draw(Graphics2D g2) {
		if (logger.isFinerEnabled()) {
			logger.finer("Drawing CommandSet: " + set.briefDescription() + " at x: " + x + " y: " + y);
		}
		if (viewExploded == false) {
			drawUnexplodedView(g2);
		}
		else {
			drawExplodedView(g2);
		}
	}
	
	
	private void drawUnexplodedView(Graphics2D g2) {
		if (topLevel == false) {
			g2.setColor(fillColor);
			g2.fill(path);
			g2.setColor(borderColor);
			g2.setStroke(new BasicStroke(SetRenderer.lineWidth, 
					BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			g2.draw(path);
		}
		g2.setColor(textColor);
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D maxBounds = g2.getFont().getMaxCharBounds(frc);
		Rectangle2D bounds = g2.getFont().getStringBounds(set.getName(), frc);
		// The name sits at the vertical middle of the collapsed height, centered on x, and the
		// config map ID goes one maximum character height below it.
		float yCoord = y + (height / 2);
		float xCoord = x - (float)(bounds.getWidth() / 2);
		g2.drawString(set.getName(), xCoord, yCoord);
		bounds = g2.getFont().getStringBounds(set.getConfigMapID(), frc);
		yCoord = y + (height / 2) + (float)maxBounds.getHeight();
		xCoord = x - (float)(bounds.getWidth() / 2);
		g2.drawString(set.getConfigMapID(), xCoord, yCoord);
		// The box starts at the first handle and uses the static collapsed size plus 10, matching
		// the 5-pixel margin around boundPoints.
		if (selected) {
			g2.setColor(Color.GRAY);
			g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			//draw control points
			for (int i = 0; i < boundPoints.length; i++) {
				g2.fill(getControlPoint(boundPoints[i]));
			}
			//draw bounding box
			g2.draw(new Rectangle2D.Double(boundPoints[0].getX(), 
					boundPoints[0].getY(), width + 10, height + 10));
		}
	}
	
	
	private void drawExplodedView(Graphics2D g2) {
		if (logger.isFinestEnabled()) {
			logger.finest("Drawing exploded view for set: " + 
					set.detailedDescription());
		}
		if (topLevel) {
			startRenderer.draw(g2);
			stopRenderer.draw(g2);
		}
		else {
			g2.setColor(fillColor);
			g2.fill(path);
			g2.setColor(borderColor);
			g2.setStroke(dashed);
			g2.draw(path);
		}
		// Antialiasing stays switched on for this Graphics2D after the method returns, so later
		// drawing with it is affected too.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
		RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(textColor);
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D maxBounds = g2.getFont().getMaxCharBounds(frc);
		Rectangle2D bounds = g2.getFont().getStringBounds(set.getName(), frc);
		// The header lines stack downwards from textY, each one maximum character height below the
		// previous one.
		float yCoord = textY + (float)maxBounds.getHeight();
		float xCoord = textX;
		
		if (logger.isFinestEnabled()) {
			logger.finest("Drawing name string at x:" + xCoord + " y: " + yCoord);
		}
		g2.drawString("Name: " + set.getName(), xCoord, yCoord);
		yCoord = textY + ((float)maxBounds.getHeight() * 2);
		g2.drawString("Config Map ID: " + set.getConfigMapID(), xCoord, yCoord);
		
		//draw the template file name
		if (set.getRoot() != null) {
			yCoord = textY + ((float)maxBounds.getHeight() * 3);
		}
		// A child set, such as the one that replaces a file-based set, shows its parent's template
		// file on the third line.
		if (set.isChild()) {
			if (logger.isFinestEnabled()) {
				logger.finest("Rendering file based command set.");
			}
			ICommandSet parent = set.getParent();
			yCoord = textY + ((float)maxBounds.getHeight() * 3);
			String file = parent.getTemplateFile();
			g2.drawString("Template file: " + file, xCoord, yCoord);
		}
		
        //draw layout lines
        g2.setColor(layoutColor);
        // Connectors are drawn before the children, so the children paint over the connector ends.
        g2.setStroke(layoutStroke);
        g2.draw(layoutPath);
		
		//draw children
		Iterator iter = comps.iterator();
		while (iter.hasNext()) {
			IRenderer ren = (IRenderer)iter.next();
			ren.draw(g2);
		}
	}


	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		SetRenderer.borderColor = borderColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public static int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Affects the stroke of collapsed outlines, but layoutStroke keeps the width it had when the
	 * class loaded.
	 */
	public static void setLineWidth(int lineWidth) {
		SetRenderer.lineWidth = lineWidth;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		SetRenderer.logger = logger;
	}

	public static Color getTextColor() {
		return textColor;
	}

	public static void setTextColor(Color textColor) {
		SetRenderer.textColor = textColor;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public static int getHeight() {
		return height;
	}

	/**
	 * Changes the collapsed height for every instance; offset depends only on width, so it is left
	 * alone.
	 */
	public static void setHeight(int height) {
		SetRenderer.height = height;
	}

	public static int getWidth() {
		return width;
	}

	/**
	 * Updates offset as well, because the collapsed paths and getLeft/getRight read offset rather
	 * than width.
	 */
	public static void setWidth(int width) {
		SetRenderer.width = width;
		SetRenderer.offset = width / 2;
	}

	/**
	 * The point sits tabHeight below y, at the top of the body below the tab, and the layouts use
	 * it as the end of incoming connector lines.
	 */
	public Point getTop() {
		return new Point(x, y + tabHeight);
	}
	
	public Point getBottom() {
		return new Point(x, y + height);
	}
	
	/**
	 * Uses the static offset and height, so it reports collapsed-size positions even when the set
	 * is exploded.
	 */
	public Point getLeft() {
		return new Point(x - offset, y + (height / 2));
	}
	
	public Point getRight() {
		return new Point(x + offset, y + (height / 2));
	}
	
	@Override
	public boolean contains(java.awt.Point point) {
		// Hit-testing follows the outline shape rather than the bounding box, and the path exists
		// only once initialize has built it.
		return path.contains(point);
	}

	public void select() {
		
	}

	
	public Rectangle getBounds() {
		Rectangle bounds = null;
		// Exploded bounds are recomputed on every call by walking the children, which recurses
		// through nested exploded sets.
		if (viewExploded) {
			bounds = calculateBounds();
		}
		else {
			// Only size is set; the location stays at 0,0, and callers add x and y themselves.
			bounds = new Rectangle(width, height);
		}
		if (logger.isFinestEnabled()) {
			logger.finest("Bounds of command set: " + set.getName() + 
					" is: " + bounds);
		}
		return bounds;
	}
	
	
	/**
	 * Calculate the bounds of the exploded renderer
	 * @return bounds of exploded renderer
	 */
	private Rectangle calculateBounds() {
		if (logger.isFinestEnabled()) {
			logger.finest("Calculating bounds for set: " + 
					set.getName() + " serial: " + serial);
		}
		int width = 0;
		int height = 0;
		int maxHeight = 0;
		int maxWidth = 0;
		int totalWidth = 0;
		int totalHeight = 0;
		IRenderer renderer = null;
		if (logger.isFinestEnabled()) {
			logger.finest(this + " component count: " + comps.size());
		}
        //@FIXME This is doing two passes in the case of parallel, 
		//need to run through other way to layout in this case.
		for (int i = 0; i < comps.size(); i++) {
			renderer = (IRenderer)comps.get(i);
			if (logger.isFinestEnabled()) {
				logger.finest("Calculating bounds for: " + renderer);
			}
			Rectangle bounds = renderer.getBounds();
				width = (int)bounds.getWidth();
				height = (int)bounds.getHeight();
			// With two children of 100x60 and 120x80 and s as the separator, a nested serial set
			// is 120+s wide and 140+3s high, while a parallel set is 220+2s wide and 80+3s high.
			if (serial) {
				totalHeight += height;
				if (i != 0) {
					totalHeight += separator;
				}
			}
			else {
				totalWidth += width;
				if (i != 0) {
					totalWidth += separator;
				}
			}
			maxHeight = Math.max(maxHeight, height);
			maxWidth = Math.max(maxWidth, width);
		}
		if (logger.isFinestEnabled()) {
			logger.finest("Max width: " + maxWidth + " height: " + maxHeight);
		}
		Rectangle bounds = null;
		
		int boundsWidth = 0;
		int boundsHeight = 0;
		if (serial) {
			// The widest child plus one separator leaves half a separator of margin on each side.
			boundsWidth = maxWidth + separator;
			boundsHeight = totalHeight;
			if (topLevel) {
				boundsHeight += StartRenderer.getHeight() + separator;
				boundsHeight += StopRenderer.getHeight() + separator;
			}
			else {
				boundsHeight += 2 * separator;
			}
		}
		else {
			boundsWidth = totalWidth + separator;
			boundsHeight = maxHeight + separator;
			// Compared with serial, a top-level parallel set adds one more separator, making room
			// for the start and end bars around the band.
			if (topLevel) {
				boundsHeight += StartRenderer.getHeight() + separator;
				boundsHeight += StopRenderer.getHeight() + separator;
				boundsHeight += separator;
			}
			else {
				boundsHeight += 2 * separator;
			}
		}
		bounds = new Rectangle(boundsWidth, boundsHeight);
		if (logger.isDebugEnabled()) {
			logger.debug("Bounds for command set " + set.getName() + 
					" width: " + bounds.getWidth() + " height: " + 
					bounds.getHeight());
		}
		return bounds;
	}

	public boolean isTopLevel() {
		return topLevel;
	}

	public void setTopLevel(boolean topLevel) {
		// Must be set before initialize, because it decides the bounds, text position, start and
		// stop markers and whether an outline is drawn.
		this.topLevel = topLevel;
	}
	
	
	@Override
	public String toString() {
		return "Renderer for set: " + set.getName();
	}
}

package org.obbetec.workflow.ui;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * What the displays and the set renderer need of anything they draw: a
 * renderer is placed by the centre of its top edge and drawn from there.
 */
public interface IRenderer {

	/**
	 * Places the renderer with the centre of its top edge at x, y.
	 */
	public void initialize(int x, int y);

	public void draw(Graphics2D g2);

	/**
	 * @return the size of the renderer; the rectangle sits at the origin
	 */
	public Rectangle getBounds();

	/** @return the point a line from above joins */
	public Point getTop();

	/** @return the point a line to below leaves from */
	public Point getBottom();

	/** @return the middle of the left edge */
	public Point getLeft();

	/** @return the x of the renderer's centre */
	public int getX();

	public boolean contains(Point point);

	public void setSelected(boolean selected);
}

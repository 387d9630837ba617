/*
 * Marks the start of a command set with a filled 30 by 30 circle placed by the centre of its top
 * edge; the edge points are derived from that place and the fixed size.
 */
package org.obbetec.workflow.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

/**
 * Marks where a command set begins: a filled circle.
 */
public class StartRenderer extends Renderer {

	/**
	 * Protected so the stop marker, which extends this class, draws at the same place and size.
	 */
	protected static final int width = 30;
	protected static final int height = 30;

	protected int x;
	protected int y;

	public StartRenderer(int x, int y) {
		initialize(x, y);
	}

	public void initialize(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics2D g2) {
		g2.setColor(Color.BLACK);
		g2.fill(new Ellipse2D.Double(x - width / 2, y, width, height));
	}

	public Rectangle getBounds() {
		return new Rectangle(width, height);
	}

	public Point getTop() {
		return new Point(x, y);
	}

	public Point getBottom() {
		return new Point(x, y + height);
	}

	/**
	 * For x=100, y=0 this gives (85, 15).
	 */
	public Point getLeft() {
		return new Point(x - width / 2, y + height / 2);
	}

	public int getX() {
		return x;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}
}

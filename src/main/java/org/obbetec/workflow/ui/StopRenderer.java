package org.obbetec.workflow.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Marks where a command set ends: a ring around a filled circle.
 */
public class StopRenderer extends Renderer {

	private static int width = 30;
	private static int height = 30;

	private int x;
	private int y;

	public StopRenderer(int x, int y) {
		initialize(x, y);
	}

	public void initialize(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics2D g2) {
		Stroke oldStroke = g2.getStroke();
		g2.setColor(Color.WHITE);
		g2.fill(new Ellipse2D.Double(x - width / 2, y, width, height));
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(2.0f));
		g2.draw(new Ellipse2D.Double(x - width / 2 + 1, y + 1, width - 2, height - 2));
		g2.fill(new Ellipse2D.Double(x - width / 2 + 7, y + 7, width - 14, height - 14));
		g2.setStroke(oldStroke);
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

	public Point getLeft() {
		return new Point(x - width / 2, y + height / 2);
	}

	public int getX() {
		return x;
	}

	public static int getHeight() {
		return height;
	}
}

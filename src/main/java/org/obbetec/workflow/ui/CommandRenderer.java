/*
 * Draws a command as a fixed-size rounded box placed by the centre of its top edge, with the
 * command's name and config map id inside. initialize sets the place and builds the shape, so it
 * must run before draw or contains. The edge points that lines join are worked out from the same
 * x, y and the shared size.
 */
package org.obbetec.workflow.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.obbetec.workflow.mapping.ICommand;

/**
 * Draws a single command as a rounded box with its name and config map id.
 * All command boxes have the same size.
 */
public class CommandRenderer extends Renderer {

	/**
	 * Shared by every command box, so a display can read them through getWidth and getHeight
	 * before any renderer is placed.
	 */
	private static int width = 100;
	private static int height = 60;

	private static Color fillColor = new Color(204, 229, 255);
	private static Color borderColor = Color.BLACK;
	private static Color textColor = Color.BLACK;

	private ICommand command;
	private int x;
	private int y;
	private RoundRectangle2D shape;

	public CommandRenderer(ICommand command, int x, int y) {
		this.command = command;
		initialize(x, y);
	}

	/**
	 * The renderer has no place until initialize runs.
	 */
	public CommandRenderer(ICommand command) {
		this.command = command;
	}

	public void initialize(int x, int y) {
		this.x = x;
		this.y = y;
		// x is the centre, so with width 100 the box spans x-50 to x+50; 15 is the corner arc
		// size.
		shape = new RoundRectangle2D.Double(x - width / 2, y, width, height, 15, 15);
	}

	public void draw(Graphics2D g2) {
		g2.setColor(fillColor);
		g2.fill(shape);
		g2.setColor(borderColor);
		g2.draw(shape);

		// A name wider than the box is drawn in a smaller font so it fits.
		Font oldFont = g2.getFont();
		g2.setColor(textColor);
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D nameBounds = oldFont.getStringBounds(command.getName(), frc);
		// A 6-pixel margin leaves 94 of the 100; a name 188 wide at 12 points is redrawn at
		// 12*94/188 = 6 points, and its bounds are measured again so it stays centred.
		if (nameBounds.getWidth() > width - 6) {
			g2.setFont(oldFont.deriveFont((float) (oldFont.getSize2D() * (width - 6) / nameBounds.getWidth())));
			nameBounds = g2.getFont().getStringBounds(command.getName(), frc);
		}
		// The name's baseline sits at the vertical middle, y+30; the id goes one maximum character
		// height lower, in the original font.
		g2.drawString(command.getName(), (float) (x - nameBounds.getWidth() / 2), (float) (y + height / 2));
		g2.setFont(oldFont);
		Rectangle2D idBounds = oldFont.getStringBounds(command.getConfigMapID(), frc);
		g2.drawString(command.getConfigMapID(), (float) (x - idBounds.getWidth() / 2),
				(float) (y + height / 2 + oldFont.getMaxCharBounds(frc).getHeight()));

		// Selected: a grey outline 5 pixels outside the box, with a control point at each corner.
		if (selected) {
			g2.setColor(Color.GRAY);
			Point[] corners = { new Point(x - width / 2 - 5, y - 5), new Point(x + width / 2 + 5, y - 5),
					new Point(x + width / 2 + 5, y + height + 5), new Point(x - width / 2 - 5, y + height + 5) };
			for (int i = 0; i < corners.length; i++) {
				g2.fill(getControlPoint(corners[i]));
			}
			g2.draw(new Rectangle2D.Double(x - width / 2 - 5, y - 5, width + 10, height + 10));
		}
	}

	public boolean contains(Point point) {
		return shape.contains(point);
	}

	public Rectangle getBounds() {
		// Size only, with the rectangle at the origin.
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

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}
}

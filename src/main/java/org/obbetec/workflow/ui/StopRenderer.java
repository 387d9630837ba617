package org.obbetec.workflow.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Marks where a command set ends: a ring around a filled circle, placed and
 * sized as the start marker.
 */
public class StopRenderer extends StartRenderer {

	public StopRenderer(int x, int y) {
		super(x, y);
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
}

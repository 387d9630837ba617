package org.obbetec.workflow.ui;

import java.awt.Point;
import java.awt.print.Printable;

import org.obbetec.workflow.mapping.ICommandSet;

/**
 * What the workflow editor calls on the displays that show a command set.
 */
public interface IDisplayTemplate extends Printable {

	/**
	 * Shows the given set, rebuilding the picture.
	 */
	public void setCommandSet(ICommandSet cset);

	/**
	 * @return the index in the shown set's command list before which an item
	 *         dropped at the location goes
	 */
	public int getComponentIndex(Point location);

	public void setScale(double scale);

	/**
	 * Prints the display, asking for the page and printer first.
	 */
	public void print();
}

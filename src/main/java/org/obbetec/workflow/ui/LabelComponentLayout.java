package org.obbetec.workflow.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lays out labels and components as rows of a form.
 */
public class LabelComponentLayout {

	/**
	 * Adds one row per label: the label right-aligned on the left, its
	 * component on the right taking the rest of the width.
	 * @param labels the labels, one per row
	 * @param components the components, in the same order as the labels
	 * @param gridbag the layout of the panel
	 * @param panel the panel to add to; its layout must be gridbag
	 */
	public static void addLabelComponentRows(JLabel[] labels, JComponent[] components, GridBagLayout gridbag, JPanel panel) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		for (int i = 0; i < labels.length; i++) {
			c.anchor = GridBagConstraints.EAST;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			gridbag.setConstraints(labels[i], c);
			panel.add(labels[i]);

			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			gridbag.setConstraints(components[i], c);
			panel.add(components[i]);
		}
	}
}

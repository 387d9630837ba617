package org.obbetec.workflow.ui;

import java.awt.datatransfer.DataFlavor;

import org.obbetec.workflow.mapping.CommandSet;

/**
 * Carries a command set dragged in the editor's display.
 */
public class CommandSetSelection extends CommandSelection {

	public static final DataFlavor SET_FLAVOR = new DataFlavor(CommandSet.class, "Command set");

	public CommandSetSelection(CommandSet set) {
		super(SET_FLAVOR, set);
	}
}

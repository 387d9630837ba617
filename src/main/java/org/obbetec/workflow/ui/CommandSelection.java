package org.obbetec.workflow.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.obbetec.workflow.mapping.Command;

/**
 * Carries a command dragged in the editor's display.
 */
public class CommandSelection implements Transferable {

	public static final DataFlavor COMMAND_FLAVOR = new DataFlavor(Command.class, "Command");

	private Command command;

	public CommandSelection(Command command) {
		this.command = command;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { COMMAND_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return COMMAND_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return command;
	}
}

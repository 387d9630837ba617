package org.obbetec.workflow.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.obbetec.workflow.mapping.CommandSet;

/**
 * Carries a command set dragged in the editor's display.
 */
public class CommandSetSelection implements Transferable {

	public static final DataFlavor SET_FLAVOR = new DataFlavor(CommandSet.class, "Command set");

	private CommandSet set;

	public CommandSetSelection(CommandSet set) {
		this.set = set;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { SET_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return SET_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return set;
	}
}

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

	private DataFlavor flavor;
	private Object item;

	public CommandSelection(Command command) {
		this(COMMAND_FLAVOR, command);
	}

	/**
	 * @param flavor the one flavor the item is given in
	 * @param item the command or set dragged
	 */
	protected CommandSelection(DataFlavor flavor, Object item) {
		this.flavor = flavor;
		this.item = item;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { flavor };
	}

	public boolean isDataFlavorSupported(DataFlavor p_flavor) {
		return flavor.equals(p_flavor);
	}

	public Object getTransferData(DataFlavor p_flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(p_flavor)) {
			throw new UnsupportedFlavorException(p_flavor);
		}
		return item;
	}
}

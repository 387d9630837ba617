package org.obbetec.workflow.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.ICommandSet;
import org.xml.sax.InputSource;

/**
 * Reads and writes workflow files (templates and instances) with the Castor
 * mapping, and changes the states of their entries.
 */
public class WorkflowInstanceHelper {

	private static Logger logger = new Logger("org.obbetec.workflow.common.WorkflowInstanceHelper");

	/** the Mappings loaded, by file name */
	private static Map mappings = new HashMap();

	/**
	 * @return the mapping of the file, loaded the first time only
	 */
	private static synchronized Mapping getMapping(String mappingFile) throws IOException,
			MappingException {
		Mapping mapping = (Mapping) mappings.get(mappingFile);
		if (mapping == null) {
			mapping = new Mapping();
			mapping.loadMapping(mappingFile);
			mappings.put(mappingFile, mapping);
		}
		return mapping;
	}

	/**
	 * Reads a workflow file. The root records the file, and every set
	 * becomes the parent of its entries.
	 * 
	 * @param file the workflow file
	 * @param mappingFile the Castor mapping
	 * @return the root element of the file
	 * @throws IOException if a file cannot be read
	 * @throws MappingException if the mapping is wrong
	 * @throws MarshalException if the file does not fit the mapping
	 * @throws ValidationException if the file does not fit the mapping
	 */
	public static CommandSetRoot unmarshal(String file, String mappingFile)
			throws IOException, MappingException, MarshalException, ValidationException {
		if (logger.isFinerEnabled()) {
			logger.finer("Unmarshalling " + file + " with mapping " + mappingFile);
		}
		Unmarshaller unmarshaller = new Unmarshaller(getMapping(mappingFile));
		unmarshaller.setIgnoreExtraElements(false);
		// bytes, not characters: the parser reads the encoding the file declares
		InputStream in = new FileInputStream(file);
		CommandSetRoot root;
		try {
			root = (CommandSetRoot) unmarshaller.unmarshal(new InputSource(in));
		} finally {
			in.close();
		}
		root.setFileName(file);
		if (root.getCommandSet() != null) {
			setParents(root.getCommandSet());
		}
		return root;
	}

	/**
	 * Writes a workflow file, indented, one element per line. The file is
	 * written next to its place under another name and then renamed, so a
	 * reader never sees half a file. The root records the file.
	 * 
	 * @param root the root element to write
	 * @param file the workflow file
	 * @param mappingFile the Castor mapping
	 * @throws IOException if the file cannot be written
	 * @throws MappingException if the mapping is wrong
	 * @throws MarshalException if the objects do not fit the mapping
	 * @throws ValidationException if the objects do not fit the mapping
	 */
	public static void marshal(CommandSetRoot root, String file, String mappingFile)
			throws IOException, MappingException, MarshalException, ValidationException {
		if (logger.isFinerEnabled()) {
			logger.finer("Marshalling " + file + " with mapping " + mappingFile);
		}
		OutputFormat format = new OutputFormat();
		format.setIndenting(true);
		format.setIndent(4);
		format.setLineWidth(20000);

		File target = new File(file).getAbsoluteFile();
		File temp = File.createTempFile("." + target.getName() + ".", ".tmp",
				target.getParentFile());
		temp.setReadable(true, false);
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
			try {
				XMLSerializer serializer = new XMLSerializer(writer, format);
				Marshaller marshaller = new Marshaller(serializer.asContentHandler());
				marshaller.setMapping(getMapping(mappingFile));
				marshaller.setMarshalAsDocument(true);
				marshaller.marshal(root);
			} finally {
				writer.close();
			}
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} finally {
			temp.delete();
		}
		root.setFileName(file);
	}

	/**
	 * Sets the state of a command, or of a set and its entries (recursively),
	 * to 'to' wherever it is 'from'.
	 * 
	 * @param command the command or set
	 * @param from the state to change
	 * @param to the new state
	 * @param mappingFile the Castor mapping (not needed for objects in memory)
	 */
	public static void changeStatus(IBaseCommand command, String from, String to,
			String mappingFile) {
		change(command, from, to);
	}

	/**
	 * Sets the state of every entry of a workflow file to 'to' wherever it
	 * is 'from', and does the same in the files of its file-based sets, which
	 * are taken relative to the file's directory. A file is written only if
	 * something changed in it; a missing subset file is skipped.
	 * 
	 * @param file the workflow file
	 * @param from the state to change
	 * @param to the new state
	 * @param mappingFile the Castor mapping
	 * @throws IOException if a file cannot be read or written
	 * @throws MappingException if the mapping is wrong
	 * @throws MarshalException if a file does not fit the mapping
	 * @throws ValidationException if a file does not fit the mapping
	 */
	public static void changeStatus(String file, String from, String to, String mappingFile)
			throws IOException, MappingException, MarshalException, ValidationException {
		CommandSetRoot root = unmarshal(file, mappingFile);
		if (root.getCommandSet() == null) {
			return;
		}
		if (change(root.getCommandSet(), from, to)) {
			marshal(root, file, mappingFile);
		}
		changeSubsetFiles(root.getCommandSet(), new File(file).getAbsoluteFile().getParentFile(),
				from, to, mappingFile);
	}

	/**
	 * @return true if the state of the command or of an entry of the set changed
	 */
	private static boolean change(IBaseCommand command, String from, String to) {
		boolean changed = false;
		if (from.equals(command.getState())) {
			command.setState(to);
			changed = true;
		}
		if (command instanceof ICommandSet) {
			for (Iterator iter = ((ICommandSet) command).getCommandList().iterator(); iter.hasNext();) {
				changed |= change((IBaseCommand) iter.next(), from, to);
			}
		}
		return changed;
	}

	/**
	 * Changes the states in the files of the file-based sets in the set.
	 */
	private static void changeSubsetFiles(ICommandSet set, File dir, String from, String to,
			String mappingFile) throws IOException, MappingException, MarshalException,
			ValidationException {
		if (set.isFileBased()) {
			File subFile = new File(set.getFileName());
			if (!subFile.isAbsolute()) {
				subFile = new File(dir, set.getFileName());
			}
			if (subFile.exists()) {
				changeStatus(subFile.getPath(), from, to, mappingFile);
			} else {
				logger.warn("The subset file " + subFile + " of " + set.briefDescription()
						+ " does not exist; skipping it.");
			}
		}
		for (Iterator iter = set.getCommandList().iterator(); iter.hasNext();) {
			Object entry = iter.next();
			if (entry instanceof ICommandSet) {
				changeSubsetFiles((ICommandSet) entry, dir, from, to, mappingFile);
			}
		}
	}

	/**
	 * Makes every set under the given one the parent of its entries.
	 */
	private static void setParents(ICommandSet set) {
		for (Iterator iter = set.getCommandList().iterator(); iter.hasNext();) {
			IBaseCommand entry = (IBaseCommand) iter.next();
			entry.setParent(set);
			if (entry instanceof ICommandSet) {
				setParents((ICommandSet) entry);
			}
		}
	}
}

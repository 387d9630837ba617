package org.obbetec.workflow.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a text file line by line.
 */
public class FileParser {

	private BufferedReader reader;

	/**
	 * Opens the file.
	 * 
	 * @param file the file to read
	 * @throws IOException if the file cannot be opened
	 */
	public FileParser(String file) throws IOException {
		reader = new BufferedReader(new FileReader(file));
	}

	/**
	 * @return the next line, without its line end
	 * @throws EOFException at the end of the file
	 * @throws IOException if the file cannot be read
	 */
	public String nextLine() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			throw new EOFException("End of file reached.");
		}
		return line;
	}

	/**
	 * Closes the file.
	 * 
	 * @throws IOException if the file cannot be closed
	 */
	public void closeFile() throws IOException {
		reader.close();
	}
}

package org.obbetec.workflow.ui;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window that shows the text of a file, such as a command's stdout,
 * stderr or log.
 */
public class FileViewer extends JFrame {
	private URL url;
	private JTextArea textArea;

	/**
	 * Reads the file and shows it in a new window.
	 * @param p_url the file to show
	 * @throws IOException if the file cannot be read
	 */
	public FileViewer(URL p_url) throws IOException {
		textArea = new JTextArea(30, 80);
		textArea.setEditable(false);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(textArea));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setUrl(p_url);
		pack();
		super.show();
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * Shows another file in this window.
	 * @param p_url the file to show
	 * @throws IOException if the file cannot be read
	 */
	public void setUrl(URL p_url) throws IOException {
		this.url = p_url;
		setTitle(p_url.toString());
		readFile();
	}

	/**
	 * Reads the file again, as it may have grown, and shows the window.
	 */
	public void show() {
		try {
			readFile();
		} catch (IOException e) {
			textArea.setText("Cannot read " + url + ": " + e.getMessage());
		}
		super.show();
	}

	private void readFile() throws IOException {
		InputStream in = url.openStream();
		try {
			textArea.setText(new String(in.readAllBytes()));
		} finally {
			in.close();
		}
		textArea.setCaretPosition(0);
	}
}

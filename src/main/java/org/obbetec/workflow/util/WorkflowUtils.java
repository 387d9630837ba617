package org.obbetec.workflow.util;

import java.io.File;

/**
 * File name helpers of the workflow programs.
 */
public class WorkflowUtils {

	/**
	 * @return the directory with a file separator at its end
	 */
	public static String appendFileSeparator(String dir) {
		if (dir.endsWith(File.separator)) {
			return dir;
		}
		return dir + File.separator;
	}

	/**
	 * @return the file name without its directories
	 */
	public static String stripPath(String file) {
		return new File(file).getName();
	}
}

package org.obbetec.antware.shared.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the compute grid's status client. There is no grid here: the
 * only execution host is this machine (see org.obbetec.htc.request), so this
 * class answers machine questions for this machine only, from its own
 * os.name and os.arch, in the grid's naming (e.g. lx26-amd64).
 */
public class SGEStatusUtils {

	private static Logger logger = new Logger("org.obbetec.antware.shared.util.SGEStatusUtils");

	/**
	 * Returns a value the grid keeps about a host. Only the key "ARCH" is
	 * known, and only for this machine.
	 * 
	 * @param host
	 *            the host name, as reported in a request's start event
	 * @param key
	 *            "ARCH"
	 * @return the architecture in the grid's naming, or null for another
	 *         host or key
	 */
	public static String getMachineInfo(String host, String key) {
		if (!"ARCH".equals(key) || host == null || !host.equalsIgnoreCase(localHostName())) {
			if (logger.isDebugEnabled())
				logger.debug("No " + key + " known for host " + host);
			return null;
		}
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();
		if (arch.equals("x86_64")) {
			arch = "amd64";
		} else if (arch.matches("i[3-6]86")) {
			arch = "x86";
		}
		String prefix;
		if (os.startsWith("linux")) {
			prefix = "lx26";
		} else if (os.startsWith("sunos") || os.startsWith("solaris")) {
			prefix = "sol";
		} else if (os.startsWith("mac")) {
			prefix = "darwin";
		} else {
			prefix = os.replace(' ', '_');
		}
		return prefix + "-" + arch;
	}

	/**
	 * @return the name of this machine, the host every request runs on
	 */
	public static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}

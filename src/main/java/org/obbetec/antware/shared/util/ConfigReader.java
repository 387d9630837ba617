package org.obbetec.antware.shared.util;

import java.util.Properties;

/**
 * Reads key=value lookups from a properties file. The file name is resolved
 * as in AppConfig.
 */
public class ConfigReader {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.ConfigReader");

    private Properties properties = new Properties();

    /**
     * Reads the given file. A missing name or unreadable file leaves the
     * reader empty.
     */
    public void setConfigFile(String file) {
        if (file == null) {
            logger.warn("No configuration file given.");
            properties = new Properties();
        } else {
            properties = AppConfig.load(file);
        }
    }

    /**
     * Returns the value mapped to the key, or null if there is none.
     */
    public String getProperty(String key) {
        return key == null ? null : properties.getProperty(key);
    }
}

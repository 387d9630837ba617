package org.obbetec.antware.shared.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Application configuration read from a properties file, one instance per
 * file name.
 *
 * A file name is used as given if that file exists, else it is taken
 * relative to the directory named by the system property "workflow.home".
 * getInstance() reads "conf/workflow.config".
 */
public class AppConfig {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.AppConfig");

    private static final String DEFAULT_FILE = "conf/workflow.config";

    /** File name as given to the instance read from it. */
    private static Map instances = new HashMap();

    private Properties properties;

    private AppConfig(String file) {
        properties = load(file);
    }

    /**
     * Returns the configuration read from "conf/workflow.config".
     */
    public static AppConfig getInstance() {
        return getInstance(DEFAULT_FILE);
    }

    /**
     * Returns the configuration read from the given file; the file is read
     * the first time only. A file that cannot be read gives an empty
     * configuration.
     */
    public static synchronized AppConfig getInstance(String file) {
        AppConfig config = (AppConfig)instances.get(file);
        if (config == null) {
            config = new AppConfig(file);
            instances.put(file, config);
        }
        return config;
    }

    /**
     * Returns the value of a property in the file, else the system property
     * of that name, else null.
     */
    public String getProperty(String key) {
        return properties.getProperty(key, System.getProperty(key));
    }

    /**
     * Reads a properties file, resolved as described above. A file that
     * cannot be read gives empty properties and a warning.
     */
    static Properties load(String file) {
        Properties properties = new Properties();
        File resolved = resolve(file);
        try {
            InputStream in = new FileInputStream(resolved);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            logger.warn("Could not read configuration file '" + resolved + "': " + e.getMessage());
        }
        return properties;
    }

    /**
     * Returns the file as given if it exists, else the file relative to the
     * "workflow.home" directory when that property is set.
     */
    static File resolve(String file) {
        File f = new File(file);
        String home = System.getProperty("workflow.home");
        if (!f.exists() && !f.isAbsolute() && home != null) {
            f = new File(home, file);
        }
        return f;
    }
}

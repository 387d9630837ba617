package org.obbetec.antware.shared.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;

/**
 * Reads an INI file into a map of sections, each a map of parameters.
 *
 * The syntax, line by line (leading and trailing blanks are ignored):
 * <pre>
 * [section]          starts a section; every parameter belongs to one
 * key=value          simple value: the String after the '=' (may hold blanks)
 * key: v1 v2 v3      list value: a Vector of the blank-separated items
 * # comment          whole-line comments start with '#' or ';'
 * </pre>
 * Whichever of '=' and ':' comes first separates the key from the value.
 * Blank lines are skipped. A later parameter or section of the same name
 * adds to or replaces the earlier one. Any other line, a parameter before
 * the first section, or an empty key or section name makes the file invalid.
 */
public class IniReader {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.IniReader");

    /** Section name to a map of parameter name to String or Vector. */
    private Map iniMap = new LinkedHashMap();

    /**
     * Reads the given INI file.
     *
     * @throws IOException if the file cannot be read
     * @throws InvalidFileFormatException if a line breaks the syntax
     */
    public IniReader(String fileName) throws IOException, InvalidFileFormatException {
        if (logger.isFinerEnabled()) {
            logger.finer("Reading INI file '" + fileName + "'");
        }
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            read(reader, fileName);
        } finally {
            reader.close();
        }
    }

    private void read(BufferedReader reader, String fileName)
    throws IOException, InvalidFileFormatException {
        Map section = null;
        String line;
        int lineNumber = 0;

        while ((line = reader.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == ';') {
                continue;
            }

            if (line.charAt(0) == '[') {
                String name = line.endsWith("]") ? line.substring(1, line.length() - 1).trim() : "";
                if (name.length() == 0) {
                    throw invalid(fileName, lineNumber, "bad section header", line);
                }
                section = (Map)iniMap.get(name);
                if (section == null) {
                    section = new LinkedHashMap();
                    iniMap.put(name, section);
                }
                continue;
            }

            int equals = line.indexOf('=');
            int colon = line.indexOf(':');
            boolean list = colon >= 0 && (equals < 0 || colon < equals);
            int separator = list ? colon : equals;
            String key = separator > 0 ? line.substring(0, separator).trim() : "";
            if (key.length() == 0) {
                throw invalid(fileName, lineNumber, "expected [section], key=value or key: values", line);
            }
            if (section == null) {
                throw invalid(fileName, lineNumber, "parameter outside of a section", line);
            }
            String value = line.substring(separator + 1).trim();
            section.put(key, list ? split(value) : value);
        }
        if (logger.isFinerEnabled()) {
            logger.finer("Read " + iniMap.size() + " sections from '" + fileName + "'");
        }
    }

    /**
     * Splits a list value on blanks.
     */
    private static Vector split(String value) {
        return value.length() == 0 ? new Vector() : new Vector(Arrays.asList(value.split("\\s+")));
    }

    private static InvalidFileFormatException invalid(String fileName, int lineNumber,
    String problem, String line) {
        return new InvalidFileFormatException("Invalid INI file '" + fileName + "', line "
        + lineNumber + ": " + problem + ": " + line);
    }

    /**
     * Returns the map of section names to parameter maps.
     */
    public Map getIniMap() {
        return iniMap;
    }

    /**
     * Returns the section names, in file order.
     */
    public Collection getSections() {
        return iniMap.keySet();
    }

    /**
     * Returns the parameter names of a section, or an empty collection if
     * there is no such section.
     */
    public Collection getParameters(String section) {
        Map parameters = (Map)iniMap.get(section);
        return parameters == null ? new Vector() : parameters.keySet();
    }

    /**
     * Returns a String for a simple value, a Vector for a list value, or
     * null if the section or parameter does not exist.
     */
    public Object getValue(String section, String key) {
        Map parameters = (Map)iniMap.get(section);
        return parameters == null ? null : parameters.get(key);
    }
}

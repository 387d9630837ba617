package org.obbetec.antware.shared.util;

import java.util.Map;

import org.obbetec.antware.shared.exceptions.InvalidArgumentException;

/**
 * Parses command-line options into a map.
 */
public class ExtractArguments {

    /**
     * Puts each option of args into options, keyed by its name without the
     * dashes, with a String value:
     * <pre>
     * -tFILE, -t=FILE, -t FILE               "t" -> "FILE"
     * --restart=ID, --restart ID             "restart" -> "ID"
     * --delete-old (no value follows)        "delete-old" -> "true"
     * </pre>
     * A value is taken from the next argument only if that one does not
     * start with '-'. A later option replaces an earlier one of the same name.
     *
     * @throws InvalidArgumentException for a one-letter option without a
     * value (a bare "-l"), an empty value ("-v=", "--restart="), or an
     * argument that is not an option
     */
    public static void getOptions(String[] args, Map options) throws InvalidArgumentException {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String next = i + 1 < args.length && !args[i + 1].startsWith("-") ? args[i + 1] : null;
            String name;
            String value;

            if (arg.startsWith("--") && arg.length() > 2) {
                int equals = arg.indexOf('=');
                name = equals < 0 ? arg.substring(2) : arg.substring(2, equals);
                value = equals < 0 ? next : arg.substring(equals + 1);
                if (equals < 0 && next != null) {
                    i++;
                } else if (equals < 0) {
                    value = "true";
                }
            } else if (arg.startsWith("-") && arg.length() > 1 && arg.charAt(1) != '-') {
                name = arg.substring(1, 2);
                value = arg.substring(2);
                if (value.startsWith("=")) {
                    value = value.substring(1);
                } else if (value.length() == 0 && next != null) {
                    value = next;
                    i++;
                }
            } else {
                throw new InvalidArgumentException("Unexpected argument '" + arg + "'.");
            }

            if (name.length() == 0 || value.length() == 0) {
                throw new InvalidArgumentException("The option '" + arg + "' needs a value.");
            }
            options.put(name, value);
        }
    }
}

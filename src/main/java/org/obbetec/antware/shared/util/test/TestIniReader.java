/*
 * Tests IniReader by writing lines to a temporary file and reading them back. setUp creates the
 * file and tearDown deletes it, so each test starts fresh. The tests check section and parameter
 * order, "=" lines read as trimmed strings, ":" lines read as Vectors of words, comment lines,
 * reading speed for a 50000-word list, and that malformed files throw InvalidFileFormatException.
 */
package org.obbetec.antware.shared.util.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.IniReader;

/**
 * Unit tests for the IniReader class. Each test writes its INI file to a
 * temporary file.
 */
public class TestIniReader extends TIGRTestCase {

    /**
     * Temporary INI file for the current test; each read() overwrites it.
     */
    private File iniFile = null;

    public TestIniReader(String testCaseName) {
        super(testCaseName);
    }

    protected void setUp() throws Exception {
        super.setUp();
        iniFile = File.createTempFile("TestIniReader", ".ini");
    }

    protected void tearDown() throws Exception {
        deleteFile(iniFile.getPath());
        super.tearDown();
    }

    /**
     * Writes the lines to the INI file and reads it.
     */
    private IniReader read(String[] lines) throws IOException, InvalidFileFormatException {
        // A new FileWriter truncates the file, so a second read() in one test replaces the earlier
        // lines.
        FileWriter writer = new FileWriter(iniFile);
        for (int i = 0; i < lines.length; i++) {
            writer.write(lines[i] + "\n");
        }
        // The writer must be closed before IniReader opens the file, or buffered lines may be
        // missing.
        writer.close();
        return new IniReader(iniFile.getPath());
    }

    public void testSectionsAndValues() throws IOException, InvalidFileFormatException {
        IniReader reader = read(new String[] {
            "[1]",
            "command=ls",
            " name = my job ",
            "url=http://host:80/x",
            "[1.1]",
            "arg: *.ini  *.bak",
            "command.iterate: arg",
            "empty:",
            "[2]",
        });

        // Sections are expected in file order, including "2", which has no parameters.
        assertEquals(Arrays.asList(new String[] {"1", "1.1", "2"}), new Vector(reader.getSections()));
        assertEquals(Arrays.asList(new String[] {"command", "name", "url"}),
            new Vector(reader.getParameters("1")));
        assertEquals("ls", reader.getValue("1", "command"));
        // The spaces around both the key and the value of " name = my job " are dropped.
        assertEquals("my job", reader.getValue("1", "name"));
        // A ":" inside an "=" value stays part of a single string, so the URL is not split.
        assertEquals("http://host:80/x", reader.getValue("1", "url"));
        // A ":" line gives a Vector, split on runs of whitespace: "*.ini  *.bak" becomes two
        // elements.
        assertEquals(new Vector(Arrays.asList(new String[] {"*.ini", "*.bak"})),
            reader.getValue("1.1", "arg"));
        assertEquals(new Vector(Arrays.asList(new String[] {"arg"})),
            reader.getValue("1.1", "command.iterate"));
        // "empty:" gives an empty Vector, not null.
        assertEquals(new Vector(), reader.getValue("1.1", "empty"));
        assertTrue(reader.getParameters("2").isEmpty());
        // An unknown section gives an empty parameter set, while an unknown value is null.
        assertTrue(reader.getParameters("3").isEmpty());
        assertNull(reader.getValue("1", "missing"));
        assertNull(reader.getValue("3", "command"));
        assertEquals(3, reader.getIniMap().size());
    }

    public void testComments() throws IOException, InvalidFileFormatException {
        IniReader reader = read(new String[] {
            "# a comment",
            "; another comment",
            "",
            "[1]",
            "   # indented comment",
            "value=a#b;c",
        });

        assertEquals(1, reader.getParameters("1").size());
        // Only lines beginning with "#" or ";" (after spaces) are comments; "#" and ";" inside a
        // value are kept.
        assertEquals("a#b;c", reader.getValue("1", "value"));
    }

    public void testLongList() throws IOException, InvalidFileFormatException {
        StringBuffer line = new StringBuffer("param.file:");
        for (int i = 0; i < 50000; i++) {
            line.append(" file").append(i);
        }
        long start = System.currentTimeMillis();
        IniReader reader = read(new String[] {"[1.1]", line.toString()});
        long time = System.currentTimeMillis() - start;

        Vector values = (Vector)reader.getValue("1.1", "param.file");
        assertEquals(50000, values.size());
        assertEquals("file49999", values.elementAt(49999));
        // The time covers writing and reading the file, with a limit of 5000 ms.
        assertTrue("Reading took " + time + " ms.", time < 5000);
    }

    public void testMalformed() throws IOException {
        // The cases are a key before any section, a line with no separator, an empty key, an
        // unclosed bracket and an empty section name.
        String[][] files = new String[][] {
            {"key=value"},
            {"[1]", "just words"},
            {"[1]", "=value"},
            {"[1", "key=value"},
            {"[]"},
        };
        for (int i = 0; i < files.length; i++) {
            try {
                read(files[i]);
                fail("No exception for " + Arrays.asList(files[i]));
            } catch (InvalidFileFormatException e) {
                // expected
            }
        }
    }

    public static void main(String[] args) throws ClassNotFoundException {
        String className = "org.obbetec.antware.shared.util.test.TestIniReader";
        testedClass = Class.forName(className);
        parseArguments(className, args);
        runTestsFromCommandLine(className, args);
    }
}

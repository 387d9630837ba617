package org.obbetec.antware.shared.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * XML helpers built on JDOM.
 */
public class XMLUtils {

    private static Logger logger = new Logger("org.obbetec.antware.shared.util.XMLUtils");

    /**
     * Compares two XML files, keeping the order of child elements.
     *
     * @see #compareDocuments(String, String, String[], boolean)
     */
    public static boolean compareDocuments(String file1, String file2, String[] ignoreElements)
    throws JDOMException, IOException {
        return compareDocuments(file1, file2, ignoreElements, false);
    }

    /**
     * Compares two XML files element by element: names, attributes, trimmed
     * text and child elements, recursively. Elements and attributes whose
     * names are in ignoreElements are left out. When ignoreOrder is true the
     * child elements of an element may appear in any order. The first
     * difference found is logged at INFO level.
     *
     * @return true if the documents match
     * @throws JDOMException if a file is not well-formed XML
     * @throws IOException if a file cannot be read
     */
    public static boolean compareDocuments(String file1, String file2, String[] ignoreElements,
    boolean ignoreOrder)
    throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        Element root1 = builder.build(new File(file1)).getRootElement();
        Element root2 = builder.build(new File(file2)).getRootElement();
        Set ignore = new HashSet();
        if (ignoreElements != null) {
            ignore.addAll(Arrays.asList(ignoreElements));
        }

        String difference = difference(root1, root2, ignore, ignoreOrder, "");
        if (difference != null) {
            logger.info("'" + file1 + "' differs from '" + file2 + "' at " + difference);
        }
        return difference == null;
    }

    /**
     * Returns null if the elements match, else a description of where they
     * differ.
     */
    private static String difference(Element e1, Element e2, Set ignore, boolean ignoreOrder,
    String parentPath) {
        String path = parentPath + "/" + e1.getName();
        if (!e1.getName().equals(e2.getName())
        || !e1.getNamespaceURI().equals(e2.getNamespaceURI())) {
            return path + ": element <" + e2.getName() + "> found instead";
        }
        if (!attributes(e1, ignore).equals(attributes(e2, ignore))) {
            return path + ": attributes " + attributes(e1, ignore) + " and " + attributes(e2, ignore);
        }
        if (!e1.getTextTrim().equals(e2.getTextTrim())) {
            return path + ": text '" + e1.getTextTrim() + "' and '" + e2.getTextTrim() + "'";
        }

        List children1 = children(e1, ignore);
        List children2 = children(e2, ignore);
        if (children1.size() != children2.size()) {
            return path + ": " + children1.size() + " and " + children2.size() + " child elements";
        }
        for (int i = 0; i < children1.size(); i++) {
            Element child = (Element)children1.get(i);
            if (!ignoreOrder) {
                String difference = difference(child, (Element)children2.get(i), ignore, false, path);
                if (difference != null) {
                    return difference;
                }
            } else {
                boolean found = false;
                for (Iterator iter = children2.iterator(); iter.hasNext() && !found;) {
                    if (difference(child, (Element)iter.next(), ignore, true, path) == null) {
                        iter.remove();
                        found = true;
                    }
                }
                if (!found) {
                    return path + "/" + child.getName() + " (child " + (i + 1) + "): no matching element";
                }
            }
        }
        return null;
    }

    private static Map attributes(Element e, Set ignore) {
        Map attributes = new HashMap();
        for (Iterator iter = e.getAttributes().iterator(); iter.hasNext();) {
            Attribute attribute = (Attribute)iter.next();
            if (!ignore.contains(attribute.getName())) {
                attributes.put(attribute.getQualifiedName(), attribute.getValue());
            }
        }
        return attributes;
    }

    private static List children(Element e, Set ignore) {
        List children = new Vector();
        for (Iterator iter = e.getChildren().iterator(); iter.hasNext();) {
            Element child = (Element)iter.next();
            if (!ignore.contains(child.getName())) {
                children.add(child);
            }
        }
        return children;
    }
}

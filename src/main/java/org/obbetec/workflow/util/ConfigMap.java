package org.obbetec.workflow.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;
import org.obbetec.antware.shared.util.IniReader;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.StringUtils;

/**
 * This class is responsible for transforming the data structures within an
 * ini file into a map of maps. Each map contains string keys and values that
 * are either String objects or Map objects. Each map in this ConfigMap object
 * represents an INI file section. Within the section map, if a value is
 * another Map object, then it is a complex parameter. A simple parameter has
 * a String value.
 *
 * The each value that corresponds to a simple parameter can be
 * either a String or Vector object. A Vector object is returned if the
 * value is a "list value" ie. "values: 1 2 3".
 *
 * A ConfigMap object represents the configuration for a single workflow.
 * An agent that receives a request to execute a workflow will parse the INI
 * file and create a ConfigMap object for the workflow its going to execute.
 * The ConfigMap object will then be used by the various workflow classes.
 */
public class ConfigMap {
    
    private static Logger logger = new Logger("org.obbetec.workflow.util.ConfigMap");
    
    /**
     * These names contain a dot, so each is stored as key "iterate" inside a "command" or
     * "commandset" map within the section.
     */
    public static final String COMMAND_ITERATOR = "command.iterate";
    public static final String COMMANDSET_ITERATOR = "commandset.iterate";
    
    /**
     * Keys are section names, and sections are never split on dots. Each value is a HashMap from a
     * name part to a String, a Vector or a nested Map.
     */
    private Map configMap = new HashMap();
    
    /**
     * Creates a new ConfigMap object, and takes the information in the IniReader
     * object and inserts it into the internal map of Maps data structure.
     */
    public ConfigMap(IniReader iniReader) {
        this.initialize(iniReader);
    }
    
    public void validateConfig()
    throws InvalidFileFormatException {
        if (logger.isFinerEnabled()) {
            logger.finer("Checking to see if this configuration map has iterators.");
        }
        
        Iterator sectionIter = this.getSections().iterator();
        String section = null;
        String param = null;
        Vector iterParams;
        int iterateCount = 0;
        Vector values;
        boolean iterateCountSet = false;
        
        while (sectionIter.hasNext()) {
            section = (String)sectionIter.next();
            if (logger.isFinestEnabled()) {
                logger.finest("Checking section '" + section + "'.");
            }
            
            if (this.hasCommandIterators(section)) {
                /*
                 * Checks to make sure that all the parameters listed in the
                 * command.iterate parameter have equal length values.
                 *
                 * This includes parameters that don't exist, or do not have
                 * a set of values.
                 */
                iterParams = this.getValueVector(section, COMMAND_ITERATOR);
                
                // The count is reset for each section and for each iterator type, so lengths only
                // have to agree within one section's command.iterate list or within its
                // commandset.iterate list.
                iterateCount = 0;
                iterateCountSet = false;
                
                Iterator iter = iterParams.iterator();
                while (iter.hasNext()) {
                    param = (String)iter.next();
                    // getValueVector returns an empty vector, never null, for a parameter that is
                    // not present, so a missing parameter takes part in the comparison with a size
                    // of 0.
                    values = this.getValueVector(section, param);
                    
                    if (values == null) {
                        if (logger.isFinestEnabled()) {
                            logger.finest("The param '" + param + "' does not exist " +
                            "in section'" + section + "'.");
                        }
                        throw new InvalidFileFormatException("The param '" + param + "' does not exist " +
                        "in section'" + section + "'.");
                    }
                    
                    // The first parameter listed fixes the expected count, and every later one
                    // must match it. For example, with "command.iterate: file name", "file: a b c"
                    // and "name: x y z" pass with count 3, but "name: x y" fails because 2 does
                    // not match 3.
                    if (iterateCountSet == false) {
                        iterateCount = values.size();
                        iterateCountSet = true;
                    }
                    
                    if (values.size() != iterateCount) {
                        if (logger.isFinestEnabled()) {
                            logger.finest("The param '" + param + "' has iterate count of '" +
                            values.size() + "' which does not match expected count '" +
                            iterateCount + "' in section'" + section + "' when validating " +
                            "command set iterator.");
                        }
                        throw new InvalidFileFormatException("The param '" + param + "' has iterate count of '" +
                        values.size() + "' which does not match expected count '" +
                        iterateCount + "' in section'" + section + "'.");
                    }
                }
            }
            
            if (this.hasCommandSetIterators(section)) {
                /*
                 * Checks to make sure that all the parameters listed in the
                 * commandset.iterate parameter have equal length values.
                 *
                 * This includes parameters that don't exist, or do not have
                 * a set of values.
                 */
                iterParams = this.getValueVector(section, COMMANDSET_ITERATOR);
                
                iterateCount = 0;
                iterateCountSet = false;
                
                Iterator iter = iterParams.iterator();
                while (iter.hasNext()) {
                    param = (String)iter.next();
                    values = this.getValueVector(section, param);
                    
                    if (values == null) {
                        if (logger.isFinestEnabled()) {
                            logger.finest("The param '" + param + "' does not exist " +
                            "in section'" + section + "'.");
                        }
                        throw new InvalidFileFormatException("The param '" + param + "' does not exist " +
                        "in section'" + section + "'.");
                    }
                    
                    if (iterateCountSet == false) {
                        iterateCount = values.size();
                        iterateCountSet = true;
                    }
                    
                    if (values.size() != iterateCount) {
                        if (logger.isFinestEnabled()) {
                            logger.finest("The param '" + param + "' has iterate count of '" +
                            values.size() + "' which does not match expected count '" +
                            iterateCount + "' in section'" + section + "' when validating " +
                            "command set iterator.");
                        }
                        throw new InvalidFileFormatException("The param '" + param + "' has iterate count of '" +
                        values.size() + "' which does not match expected count '" +
                        iterateCount + "' in section'" + section + "'.");
                    }
                }
            }
        }
        if (logger.isFinerEnabled()) {
            logger.finer("Configuration is valid.");
        }
    }
    
    /**
     * Returns the parent map for a parameter.
     * For the parameter "blast.iterate", the parent map of "blast.iterate"
     * will be returned if it exists. The parent map of "blast" is the
     * parent map mapped to the "iterate" mapping inside the "blast" mapping.
     */
    public Map getMap(Map parentMap, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Retrieving the parent map for param: " + param);
        }
        
        Map map = null;
        String paramPart = param;
        String remainderPart = null;
        // The split is at the first dot, and the remainder is resolved recursively. For "a.b.c"
        // this looks up "a", then "b" inside it, and returns the map that should hold "c". A dot
        // at index 0 is not treated as a separator.
        int dotIndex = param.indexOf(".");
        
        if (dotIndex > 0) {
            paramPart = param.substring(0, dotIndex);
            remainderPart = param.substring(dotIndex + 1);
            
            Map paramMap = null;
            
            if (parentMap.containsKey(paramPart)) {
                // Every part before the last dot must name a complex parameter. A String value
                // here throws a ClassCastException, and a null parentMap makes containsKey throw.
                paramMap = (Map)parentMap.get(paramPart);
                
                map = getMap(paramMap, remainderPart);
            } else {
                if (logger.isFinerEnabled()) {
                    logger.finer("Parent param '" + paramPart + "' does not exist.");
                }
            }
        } else {
            map = parentMap;
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the parent map for param: " + param);
        }
        if (logger.isFinerEnabled()) {
            logger.finest("The parent map is: " + map);
        }
        
        return map;
    }
    
    /**
     * Returns the parent map for a parameter.
     * For the parameter "blast.iterate", the parent map of "blast.iterate"
     * will be returned if it exists. The parent map of "blast" is the
     * parent map mapped to the "iterate" mapping inside the "blast" mapping.
     *
     * If the parent map does not exist, then the parent map is created
     * and retured.
     */
    public Map returnMap(Map parentMap, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Retrieving the parent map for param: " + param);
        }
        
        Map map = null;
        String paramPart = param;
        String remainderPart = null;
        int dotIndex = param.indexOf(".");
        
        if (dotIndex > 0) {
            paramPart = param.substring(0, dotIndex);
            remainderPart = param.substring(dotIndex + 1);
            
            Map paramMap = null;
            
            // This mutates the given map: missing intermediate maps are created and left in place,
            // so building "a.b.c" in an empty section leaves maps under "a" and "a.b".
            if (parentMap.containsKey(paramPart)) {
                paramMap = (Map)parentMap.get(paramPart);
            } else {
                if (logger.isFinerEnabled()) {
                    logger.finer("As the parent param '" + paramPart + "' does not exist" +
                    " a new map will be created for this param.");
                }
                paramMap = new HashMap();
                parentMap.put(paramPart, paramMap);
            }
            
            map = returnMap(paramMap, remainderPart);
        } else {
            map = parentMap;
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the parent map for param: " + param);
        }
        if (logger.isFinestEnabled()) {
            logger.finest("The parent map is: " + map);
        }
        
        return map;
    }
    
    /**
     * Adds a value to the map, builds the map structure if necessary.
     */
    public void addValue(String section, String param, Object value) {
        if (logger.isFinerEnabled()) {
            logger.finer("Adding the param '" + param + "' and value '" + value + "'");
        }
        
        Map sectionMap = (Map)this.configMap.get(section);
        Map parentMap = null;
        int dotIndex;
        
        parentMap = this.returnMap(sectionMap, param);
        
        dotIndex = param.lastIndexOf(".");
        
        // Everything up to the last dot is dropped, so "blast.iterate" is stored under key
        // "iterate" inside the "blast" map. A later simple "blast" parameter would replace that
        // whole map, and a dotted "blast.x" after a simple "blast" would fail with a
        // ClassCastException in returnMap, so the outcome depends on the order the reader returns
        // parameters.
        if (dotIndex > 0) {
            param = param.substring(dotIndex + 1);
            if (logger.isFinestEnabled()) {
                logger.finest("Param after stripping parents '" + param + "'");
            }
        }
        
        parentMap.put(param, value);
    }
    
    /**
     * Builds the internal map of maps that contains the information
     * that was stored in the ini map.
     */
    private void initialize(IniReader reader) {
        if (logger.isFinerEnabled()) {
            logger.finer("Building config map from INI map");
        }
        
        if (logger.isFinestEnabled()) {
            logger.finest("INI Map: " + reader.getIniMap());
        }
        
        Iterator secIter = reader.getSections().iterator();
        
        String section;
        String param;
        Object value;
        Map sectionMap;
        Iterator paramIter;
        for (;secIter.hasNext();) {
            section = (String)secIter.next();
            if (logger.isFinestEnabled()) {
                logger.finest("Processing section: " + section);
            }
            
            // The section map must exist before addValue runs, because returnMap and put need a
            // non-null map. An empty INI section still gets an empty map here.
            sectionMap = (Map)configMap.get(section);
            
            if (sectionMap == null) {
                sectionMap = new HashMap();
                configMap.put(section, sectionMap);
            }
            
            paramIter = reader.getParameters(section).iterator();
            for (; paramIter.hasNext();) {
                param = (String)paramIter.next();
                value =  reader.getValue(section, param);
                
                if (logger.isFinestEnabled()) {
                    logger.finest("Processing parameter: " + param);
                }
                
                addValue(section, param, value);
            }
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Finished building config map.");
        }
        if (logger.isFinestEnabled()) {
            logger.finest("Config map: " + this.configMap);
        }
    }
    
    /**
     * Tests if a section exists designated by the section id.
     */
    public boolean containsConfigMapID(String configMapID) {
        return this.configMap.containsKey(configMapID);
    }
    
    /**
     * Returns the value of a specific parameter in a specific section as a
     * string. If the value is a list value then its elements are joined
     * with commas. If the parameter does not exist the default value is
     * returned.
     */
    public String getValueString(String section, String param, String defaultValue) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the value of value '" + param + "' in section '" + section + "'.");
        }
        
        Object o = this.getValue(section, param, defaultValue);
        
        if (o != null) {
            // A list value is joined with commas and no spaces, so "values: 1 2 3" gives "1,2,3".
            // Any other value, including a Map for a complex parameter, is returned as its
            // toString form.
            if (o instanceof Vector == true) {
                /* list value, which is a Vector */
                boolean firstPass = true;
                StringBuffer sbuf = new StringBuffer();
                
                Iterator i = ((Vector)o).iterator();
                
                while (i.hasNext()) {
                    if (firstPass == false) {
                        sbuf.append(",");
                    } else {
                        firstPass = false;
                    }
                    sbuf.append(i.next());
                }
                defaultValue = sbuf.toString();
            } else {
                /* simple value which is a string */
                defaultValue = o.toString();
            }
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Returned the value of value '" + param + "' in section '" + section + "'.");
        }
        if (logger.isFinestEnabled()) {
            logger.finest("Returned the value: " + defaultValue);
        }
        
        return defaultValue;
    }
    
    /**
     * Returns a vector containing the contents of the parameter that exists
     * in a section. If the parameter is simple value, then the vector will
     * only contain one value. If the parameter is a list value then the
     * vector will contain all of the items defined in the list.
     * If the parameter does not exist in the section then an empty vector
     * is returned.
     */
    public Vector getValueVector(String section, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the list of values for value '" + param + "' in section '" + section + "'.");
        }
        
        Vector vec = new Vector();
        
        Object o = getValue(section, param, null);
        
        if (o != null) {
            if (o instanceof String == true) {
                /* String is simple value */
                vec.add(o);
            } else {
                /* Vector is list value */
                vec = (Vector)o;
            }
        }
        if (logger.isFinerEnabled()) {
            logger.finer("Returned the list of values for value '" + param + "' in section '" + section + "'.");
        }
        if (logger.isFinestEnabled()) {
            logger.finest("Returned the list: " + vec);
        }
        
        return vec;
    }
    
    /**
     * Returns a object that corresponds to a parameter in a section.
     * Either a String or Vector object is returned.
     */
    public Object getValue(String section, String param, String defaultValue) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the object for param '" + param + "' in section '" + section + "'.");
        }
        
        Map sectionMap = (Map)this.configMap.get(section);
        
        Map parentMap = getMap(sectionMap, param);
        Object value = null;
        
        String origParam = param;
        int dotIndex = param.lastIndexOf(".");
        
        if (dotIndex > 0) {
            param = param.substring(dotIndex + 1);
            if (logger.isFinestEnabled()) {
                logger.finest("Param after stripping parents '" + param + "'");
            }
        }
        
        // The default is used when the path is missing or when the final key is absent or maps to
        // null. A present value, even a Map for a complex parameter, is returned as it is.
        Object obj = defaultValue;
        
        if (parentMap != null) {
            value = parentMap.get(param);
            
            if (value != null) {
                obj = value;
            }
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Returned the object for value '" + origParam + "' in section '" + section + "'.");
        }
        if (logger.isFinestEnabled()) {
            logger.finest("Returned the object: " + obj);
        }
        return obj;
    }
    
    public Object getValue(String section, String param) {
        return getValue(section, param, null);
    }
    
    
    public int getValueInt(String section, String param, int defaultValue) {
        String s = getValueString(section, param, null);
        if (s != null) {
            // A present value that is not a plain integer throws NumberFormatException. This
            // includes a list value, because "1 2" is joined into "1,2".
            return Integer.parseInt(s);
        } else {
            return defaultValue;
        }
    }
    
    public boolean getValueBool(String section, String param, boolean defaultValue) {
        String s = getValueString(section, param, null);
        if (s != null) {
            // Only "true", in any case, gives true. Any other present value gives false, not the
            // default.
            return s.equalsIgnoreCase("true");
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Returns a Collection object that contains the names of all the
     * sections that are contained within this object.
     */
    public Collection getSections() {
        // This is the live key set of the internal map, not a copy.
        return this.configMap.keySet();
    }
    
    /**
     * Return a map that contains the information for an entire section.
     */
    public Map getSection(String section) {
        return (Map)this.configMap.get(section);
    }
    
    /**
     * Return the map that contains the section maps of this configuration.
     */
    public Map getConfigMap() {
        // The internal map itself is returned, so changes made through it change this
        // configuration.
        return this.configMap;
    }
    
    /**
     * Returns a Collection object that contains parameter names.
     * If the section does not exists, an empty Collection is returned
     */
    public Collection getParameters(String section) {
        if (this.configMap.containsKey(section)) {
            // The key set of the section map is returned as it is, and it holds only top-level
            // names. A dotted parameter such as "blast.iterate" appears here as "blast".
            return ((Map)this.configMap.get(section)).keySet();
        }
        return new Vector();
    }
    
    /**
     * Returns a Collection containing all the complex parameters contained
     * within this parameter.
     */
    public Collection getComplexParamList(String section, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the params list for the complex param '" + param + "' in section '" + section + "'.");
        }
        
        Collection paramList = new Vector();
        Map sectionMap = (Map)configMap.get(section);
        
        Map parentMap = getMap(sectionMap, param);
        
        if (parentMap != null) {
            int dotIndex = param.lastIndexOf(".");
            
            if (dotIndex > 0) {
                param = param.substring(dotIndex + 1);
                if (logger.isFinestEnabled()) {
                    logger.finest("Param after stripping parents '" + param + "'");
                }
            }
            
            Object value = parentMap.get(param);
            if (value != null) {
                // The value must be a Map. A simple parameter at this path throws a
                // ClassCastException, and a missing one leaves the empty list.
                paramList = ((Map)value).keySet();
            }
        }
        if (logger.isFinestEnabled()) {
            logger.finest("Params returned for complex param: " + paramList);
        }
        
        return paramList;
    }
    
    /**
     * Checks to see if this configuration has any iterative params.
     * Checks all sections for them.
     */
    public boolean hasIterators() {
        
        if (logger.isFinerEnabled()) {
            logger.finer("Checking to see if this configuration map has iterators.");
        }
        
        boolean hasIterators = false;
        
        Iterator sectionIter = this.getSections().iterator();
        String section = null;
        
        while (sectionIter.hasNext()) {
            section = (String)sectionIter.next();
            if (logger.isFinerEnabled()) {
                logger.finest("Checking section '" + section + "'.");
            }
            
            // Once a section reports an iterator, the || skips the lookups for the remaining
            // sections.
            hasIterators = hasIterators || hasCommandIterators(section) || hasCommandSetIterators(section);
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("hasIterators: " + hasIterators);
        }
        
        return hasIterators;
    }
    
    /**
     * Checks to see if the section has a value for the given iterator type.
     */
    public boolean hasIterators(String section, String iterType) {
        
        if (logger.isFinerEnabled()) {
            logger.finer("Checking to see if this configuration map has iterators of " +
            "the type '" + iterType + "' in section '" + section + "'.");
        }
        // This check must stay first. The iterator names are dotted, and getValue on a missing
        // section would pass a null section map into getMap and fail at containsKey instead of
        // returning false.
        if (this.getSection(section) == null) {
            return false;
        }
        
        boolean hasIterators = false;
        
        if (this.getValue(section, iterType) != null) {
            hasIterators = true;
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Section '" + section + "' has command iterator: " + hasIterators);
        }
        
        return hasIterators;
    }
    
    /**
     * Checks to see if this section has any iterative params.
     */
    public boolean hasCommandIterators(String section) {
        return this.hasIterators(section, COMMAND_ITERATOR);
    }
    
    public boolean hasCommandSetIterators(String section) {
        return this.hasIterators(section, COMMANDSET_ITERATOR);
    }
    
    public int getCommandsIterateCount(String configMapID) {
        return this.getIterateCount(configMapID, COMMAND_ITERATOR);
    }
    
    
    /**
     * Checks the first index of the list returned by the ConfigMap.
     * Checks the first parameter listed in the iter params.
     */
    public int getIterateCount(String configMapID, String iterType) {
        
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the iterate count for " +
            " iterator type " + iterType + " in section with ConfigMapID: " + configMapID);
        }
        
        int iterateCount = 1;
        
        Vector value = this.getValueVector(configMapID, iterType);
        
        // The count is taken from the first parameter named by the iterator only, which is sound
        // once validateConfig has made all the lengths equal. If the section has no such iterator,
        // the vector is empty and elementAt(0) throws ArrayIndexOutOfBoundsException.
        Vector paramVector = this.getValueVector(configMapID, (String)value.elementAt(0));
        
        iterateCount = paramVector.size();
        
        if (logger.isFinerEnabled()) {
            logger.finer("Iterate count: " + iterateCount);
        }
        
        return  iterateCount;
    }
    
    public String[] getIterateParams(String configMapID, String iterType) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the iterate params for command with ConfigMapID: " + configMapID + " of type " + iterType);
        }
        
        Vector value = getValueVector(configMapID, iterType);
        
        String[] iterParams = new String[value.size()];
        iterParams = (String[])value.toArray(iterParams);
        
        if (logger.isFinerEnabled()) {
            logger.finer("Iterate params: " + StringUtils.toString(iterParams));
        }
        
        return iterParams;
    }
    
    public String[] getIterateParams(String configMapID) {
        return this.getIterateParams(configMapID, COMMAND_ITERATOR);
    }
    
    public Set getIterateParamsSet(String configMapID) {
        return this.getIterateParamsSet(configMapID, COMMAND_ITERATOR);
    }
    
    public Set getIterateParamsSet(String configMapID, String iterType) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the iterate params for command with ConfigMapID: " + configMapID + " of type " + iterType);
        }
        
        HashSet iterParamsSet = new HashSet();
        String[] iterateParams =  this.getIterateParams(configMapID, iterType);
        
        for (int i = 0; i < iterateParams.length; i++) {
            iterParamsSet.add(iterateParams[i]);
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Iterate params: " + iterParamsSet);
        }
        
        return iterParamsSet;
    }
    
    /**
     * Retrieves the specified index of the parameter value.
     */
    public Object getIterativeParamValue(String configMapID, String param, int iterateIndex) {
        if (logger.isFinerEnabled()) {
            logger.finer("Returning the value for parameter " + param + " in section for command with ConfigMapID: " +
            configMapID + " at iterate index " + iterateIndex);
        }
        // get the values
        Vector value = this.getValueVector(configMapID, param);
        
        if (logger.isFinerEnabled()) {
            logger.finer("Value: " + value.elementAt(iterateIndex));
        }
        
        // The index must be from 0 to size minus 1, or elementAt throws
        // ArrayIndexOutOfBoundsException. A simple value only allows index 0. With finer logging
        // on, the same exception comes from the log line above.
        return value.elementAt(iterateIndex);
    }
    
    /**
     * Retrieves the indexed value for a parameter IF iteration is TRUE and
     * the parameter exists in the iterParamSet param. If the parameter is
     * not in the iterParamSet param or the iteration process is FALSE, then
     * the simple value for the parameter is returned.
     *
     * Note: There is no security check, just make sure you give me a valid parameter
     * name and iterateIndex to avoid a processing load.
     */
    public String getStringValueForParam(String configMapID, boolean iteratorCommand, int iterateIndex, HashSet iterParamSet, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Attempting to retrieve the value for param " + param + " at index " +
            iterateIndex + " for command with config map id " + configMapID +
            " which is iterator command: " + iteratorCommand);
        }
        
        String value = null;
        
        // iterParamSet is only consulted when iteratorCommand is true, so it may be null for
        // non-iterating calls.
        if (iteratorCommand && iterParamSet.contains(param)) {
            value = (String)this.getIterativeParamValue(configMapID, param, iterateIndex);
        } else {
            value = this.getValueString(configMapID, param, null);
        }
        if (logger.isFinerEnabled()) {
            logger.finer("Returning value: " + value);
        }
        
        return value;
    }
    
    /**
     * Retrieves a list for a parameter IF the parameter is a list value.
     */
    public List getListValueForParam(String configMapID, boolean iteratorCommand, int iterateIndex, HashSet iterParamSet, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Attempting to retrieve the value for param " + param + " at index " +
            iterateIndex + " for command with config map id " + configMapID +
            " which is iterator command: " + iteratorCommand);
        }
        
        List listValue = new Vector();
        
        // When iterating, the result is a new one-element list holding the value at the index.
        // Otherwise it is the stored Vector itself, shared with this configuration.
        if (iteratorCommand && iterParamSet.contains(param)) {
            String value = (String)this.getIterativeParamValue(configMapID, param, iterateIndex);
            listValue.add(value);
        } else {
            listValue = this.getValueVector(configMapID, param);
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Returning list value: " + listValue);
        }
        
        return listValue;
    }
    
    /**
     * Checks to see if this section has a parameter with the name that was passed
     * in. Does NOT check for complex parameters.
     */
    public boolean hasParameter(String section, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Checking to see if the section '" + section + "' has the parameter '" + param + "'");
        }
        
        boolean hasParameter = false;
        Map sectionMap = (Map)this.configMap.get(section);
        
        // Only top-level keys are checked, so "blast.iterate" is never found here because it is
        // stored under "blast". The section must exist, or containsKey is called on null.
        if (sectionMap.containsKey(param)) {
            hasParameter = true;
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Section has parameter '" + param + "' status: " + hasParameter);
        }
        
        return hasParameter;
    }
    
    public boolean isComplexParameter(String section, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Checking to see if the parameter '" + param + "' in section '" + section + "' is complex.");
        }
        
        boolean isComplexParameter = false;
        Map sectionMap = (Map)this.configMap.get(section);
        
        Map parentMap = getMap(sectionMap, param);
        
        if (parentMap != null) {
            if (param.indexOf(".") > 0) {
                param = param.substring(param.lastIndexOf(".") + 1);
            }
            // The parameter counts as complex only when the value under its last dotted part is
            // itself a Map.
            if (parentMap.get(param) instanceof Map) {
                isComplexParameter = true;
            }
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Section parameter '" + param + "' is complex status: " + isComplexParameter);
        }
        
        return isComplexParameter;
    }
    
    /**
     * Checks to see if this section has the possibly dotted (complex)
     * parameter that was passed in as the second parameter.
     */
    public boolean hasComplexParameter(String section, String param) {
        if (logger.isFinerEnabled()) {
            logger.finer("Checking to see if the section '" + section + "' has the complex parameter '" + param + "'");
        }
        
        boolean hasComplexParameter = false;
        Map sectionMap = (Map)this.configMap.get(section);
        
        Map parentMap = getMap(sectionMap, param);
        
        if (parentMap != null) {
            if (param.indexOf(".") > 0) {
                param = param.substring(param.lastIndexOf(".") + 1);
            }
            // Any existing key at the end of the dotted path counts, whether the value is simple
            // or complex.
            if (parentMap.containsKey(param)) {
                hasComplexParameter = true;
            }
        }
        
        if (logger.isFinerEnabled()) {
            logger.finer("Section has complex parameter '" + param + "' status: " + hasComplexParameter);
        }
        
        return hasComplexParameter;
    }
    
    
    public static void main(String[] args) throws Throwable {
        
        if (logger.isDebugEnabled()) {
            logger.debug("Starting to read ini file");
        }
        
        IniReader reader = new IniReader("test.ini");
        ConfigMap configMap = new ConfigMap(reader);
        
        if (logger.isDebugEnabled()) {
            logger.debug("Finished building config map");
        }
        
        for (int i = 0; i < 45000; i++) {
            // Section "1.1" of test.ini must give param.file at least 45000 values, or elementAt
            // throws.
            Object value = configMap.getIterativeParamValue("1.1", "param.file", i);
            if (logger.isFinerEnabled()) {
                logger.finer("Read value: " + value);
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("Finished reading all params.");
        }
    }
}

package org.obbetec.workflow.common.test;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import junitx.framework.FileAssert;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.jdom.JDOMException;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.XMLUtils;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowInstanceHelper;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.CommandSetRoot;
import org.obbetec.workflow.mapping.ICommandSet;

/**
 * Unit tests for the WorkflowInstanceHelper class
 */
public class TestWorkflowInstanceHelper extends TIGRTestCase {
    
    /** base of test files for this test */
    private String testPropsDir = null;
    /** represents WF_HOME used in build.xml */
    private String wfHome = null;

    /**
     * Constructor passes test case name to the parent class
     * @param p_testName the name of the test
     */
    public TestWorkflowInstanceHelper(String p_testName) throws InterruptedException, IOException {
        super(p_testName);
        // The file names below are appended straight to this path, so it must end with a slash. If
        // the system property is unset, the path starts with the text "null".
        testPropsDir = System.getProperty("workflow.test.props.dir")+"/UnitTest/org/obbetec/workflow/common/WorkflowInstanceHelper/";
        // Every test that loads the mapping from wfHome + "/mapping/command_set_mapping.xml"
        // depends on PROJECT_HOME being set in the workflow config.
        wfHome =  AppConfig.getInstance(WorkflowConstants.WORKFLOW_CONFIG_FILE).getProperty(WorkflowConstants.PROJECT_HOME);
    }

    /**
     * This is where the test case is initialized
     * @throws Exception when there is an error during initialization
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * This is where the test case is destroyed
     * @throws Exception when there is an error during destruction
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * test unmarshalling from CommandAndCommandSetTemplate.xml
     * file into a CommandAndCommandSet object.
     * No deep look into the sub sets.
     * @throws IOException during marshalling
     * @throws MarshalException during marshalling
     * @throws MappingException while creating mapping object
     * @throws ValidationException while loading mapping
     */
    public void testUnmarshalCommandAndCommandSetTemplate() throws IOException, 
														           MarshalException, 
														           MappingException, 
														           ValidationException {
    	//create workflow database mapping
        Mapping mapping = new Mapping();
	    mapping.loadMapping(wfHome + "/mapping/command_set_mapping.xml");
        // The unmarshaller is bound to this mapping. The file's root element must map to
        // CommandSetRoot, or the cast on the unmarshal result fails with ClassCastException.
        Unmarshaller un = new Unmarshaller(mapping); 

        //first create from scratch standard Command and CommandSet object
        //for comparison purposes
        CommandSet rootCset = new CommandSet();
        // Expected tree: config map IDs are dotted child positions. The root is "1", its first
        // child is "1.1" and its second child is "1.2".
        rootCset.setName("Unix Command Flow");
        rootCset.setConfigMapID("1");
        rootCset.setType("serial");
        CommandSet cset = new CommandSet();
        cset.setName("Sub Workflow");
        cset.setType("parallel");
        cset.setConfigMapID("1.2");
        Command command = new Command();
        command.setName("RunUnixCommand");
        command.setConfigMapID("1.1");
        Vector commandList = new Vector();
        commandList.add(command);
        commandList.add(cset);
        // The list order is command first, then set, matching the "1.1" and "1.2" IDs.
        rootCset.setCommandList(commandList);
        
        //unmarshall from file
        FileReader in = new FileReader(testPropsDir+"command_and_commandset_template.xml");
        CommandSetRoot root = (CommandSetRoot)un.unmarshal(in);
        in.close();
        // Only the CommandSet under the root wrapper is compared. The wrapper itself is not
        // compared.
        CommandSet fileCset = (CommandSet)root.getCommandSet();
        
        //compare unmarshalled commandSet with the one generated in memory
        assertTrue("The unmarshalled command set:\n" + fileCset.detailedDescription() +
                "\n does not match standard:\n" + 
                rootCset.detailedDescription(), fileCset.same(rootCset));
    }
    
    /**
     * test unmarshalling of nested CommandSet object.
     * will test that the sub sets are correctly unmarshalled from
     * the corresponding xml file
     * @throws IOException during marshalling
     * @throws MarshalException during marshalling
     * @throws MappingException while creating mapping object
     * @throws ValidationException while loading mapping
     */
    public void testUnmarshalNestedCommandSet() throws IOException, 
													   MarshalException, 
													   MappingException, 
													   ValidationException {
    	//create workflow database mapping
        Mapping mapping = new Mapping();
	    mapping.loadMapping(wfHome + "/mapping/command_set_mapping.xml");
        Unmarshaller un = new Unmarshaller(mapping); 

        //first create from scratch standard Command and CommandSet object
        //for comparison purposes
        CommandSet rootCset = new CommandSet();
        rootCset.setName("Unix Command Flow");
        rootCset.setConfigMapID("1");
        rootCset.setType("serial");
        CommandSet cset = new CommandSet();
        cset.setName("Sub Workflow");
        cset.setType("parallel");
        cset.setConfigMapID("1.2");
        Command command = new Command();
        command.setName("RunUnixCommand");
        command.setConfigMapID("1.1");
        Vector commandList = new Vector();
        commandList.add(command);
        commandList.add(cset);
        rootCset.setCommandList(commandList);
        
        //nested sub comand set
        command = new Command();
        command.setName("RunUnixCommand");
        command.setConfigMapID("1.2.1");
        Command command2 = new Command();
        command2.setName("RunUnixCommand");
        // The nested IDs extend the parent set's "1.2", giving "1.2.1" and "1.2.2".
        command2.setConfigMapID("1.2.2");
        commandList = new Vector();
        commandList.add(command);
        commandList.add(command2);
        cset.setCommandList(commandList);
        
        //unmarshall from file
        FileReader in = new FileReader(testPropsDir+"iterator_template.xml");
        CommandSetRoot root = (CommandSetRoot)un.unmarshal(in);
        in.close();
        CommandSet fileCset = (CommandSet)root.getCommandSet();
        
        //compare unmarshalled commandSet with the one generated in memory
        assertTrue("The unmarshalled command set:\n" + fileCset.detailedDescription() +
                "\n does not match standard:\n" + 
                rootCset.detailedDescription(), fileCset.same(rootCset));
    }
    
    /**
     * tests the marshalling of an in-memory CommandAndCommandSet database object.
     * note that it does not look into sub CommandSet marshalling. just-at-level marshalling.
     * 
     * @throws IOException if can not load/read xml files
     * @throws JDOMException during unmarshalling
     * @throws MarshalException during marshalling
     * @throws MappingException while creating mapping object
     * @throws ValidationException while loading mapping
     */
    public void testMarshalCommandAndCommandSet() 
    												throws IOException, 
    												JDOMException, 
    												MarshalException, 
    												MappingException, 
    												ValidationException {
    	
    	//create workflow database mapping
        Mapping mapping = new Mapping();
	    mapping.loadMapping(wfHome + "/mapping/command_set_mapping.xml");
	    
	    //create serializer format
	    OutputFormat of = new OutputFormat();
    	of.setIndenting(true);
   		of.setIndent(4);
    	// A line width of 20000 stops the serializer from wrapping long lines, so the layout stays
    	// stable for the document comparison.
    	of.setLineWidth(20000); //do not break long lines
    	
       //create commandAndCommandSet and marshal to serialized xml
        CommandSetRoot root = new CommandSetRoot();
        // The tree built here must stay in step with the one in testUnmarshalCommandAndCommandSet.
        // Both are checked against the same StdCommandAndCommandSet.xml.
        CommandSet rootCset = new CommandSet("Root Command Set", 0);
        root.setCommandSet(rootCset);
        rootCset.setType("serial");
        rootCset.initialize();
        CommandSet cset = new CommandSet("Command Set", 0);
        cset.initialize();
        cset.setType("serial");
        Command command = new Command("Command", 0);
        Vector commandList = new Vector(); // set List of Command and CommandSet
        commandList.add(cset);
        commandList.add(command);
        rootCset.setCommandList(commandList);
       
        String fileName = "CommandAndCommandSet.xml"; 
        // The output file is written to the current working directory, not to testPropsDir.
        FileWriter writer = new FileWriter(fileName);
        XMLSerializer serializer = new XMLSerializer(writer,of);
        
        Marshaller marshaller = new Marshaller(serializer.asContentHandler());
    	marshaller.setMapping(mapping);
    	// The output is marshalled as a complete XML document, not as a fragment.
    	marshaller.setMarshalAsDocument(true);
    	// The CommandSetRoot wrapper is marshalled, not rootCset, so the top element matches the
    	// standard file's root.
    	marshaller.marshal(root);
        writer.close();

        //compare it with the standard serialized file
        assertTrue("The file \n" + fileName + "\n does not match expected file \n" + testPropsDir + "Std"+fileName,
                XMLUtils.compareDocuments(fileName, testPropsDir + "Std"+fileName,TestWorkflowInstanceBuilder.IGNORE_ELEMENTS));
        // This runs only when the assertion passes. A failing run leaves the file in place.
        deleteFile(fileName);
    }
    
    /**
     * test the unmarshalling of an in-memory CommandAndCommandSet database object.
     * here just tests the base loading of attributes.
     * 
     * @throws IOException if can not load/read xml files
     * @throws JDOMException during unmarshalling
     * @throws MarshalException during marshalling
     * @throws MappingException while creating mapping object
     * @throws ValidationException while loading mapping
     */
    public void testUnmarshalCommandAndCommandSet() 
    												throws IOException, 
    												JDOMException, 
    												MarshalException, 
    												MappingException, 
    												ValidationException {
    	
    	//create workflow database mapping
        Mapping mapping = new Mapping();
	    mapping.loadMapping(wfHome + "/mapping/command_set_mapping.xml");
	    
		//get runnable CommandAndCommandSet
	    CommandSetRoot root = new CommandSetRoot();
	    CommandSet rootCset = new CommandSet("Root Command Set", 0);
        root.setCommandSet(rootCset);
        rootCset.setType("serial");
        rootCset.initialize();
        // Setting the state to INCOMPLETE is the only difference from the tree built in
        // testMarshalCommandAndCommandSet.
        rootCset.setState(WorkflowConstants.INCOMPLETE);
        CommandSet cset = new CommandSet("Command Set", 0);
        cset.initialize();
        cset.setType("serial");
        Command command = new Command("Command", 0);
        Vector commandList = new Vector(); // set List of Command and CommandSet
        commandList.add(cset);
        commandList.add(command);
        rootCset.setCommandList(commandList);
       
        // This reads the standard file the marshal test compares against, so the two tests cover
        // both directions of one format.
        String fileName = testPropsDir + "StdCommandAndCommandSet.xml"; 
        CommandSetRoot fileRoot =  
      	    WorkflowInstanceHelper.unmarshal(fileName, WorkflowConstants.MAPPINGS_FILE);

        //get the unmarshalled commandSet object 
        ICommandSet fileCset = fileRoot.getCommandSet();

        //compare unmarshalled commandSet with the one generated in memory
        assertTrue("The unmarshalled command set:\n" + fileCset.detailedDescription() +
                "\n does not match standard:\n" + 
                rootCset.detailedDescription(), fileCset.same(rootCset));
    }

    /**
     * test the changeStatus method of the WorkflowInstanceHelper class
     * on a command set.
     * 
     */
    public void testChangeSetStatus() throws Throwable {
    	CommandSet set = new CommandSet("Top Level", 1); 
        set.setState(WorkflowConstants.RUNNING);  
        Vector commandList = new Vector();
        Command command = new Command("Test Command", 1);
        command.setState(WorkflowConstants.RUNNING);
        commandList.add(command);
        set.setCommandList(commandList);
        
        // The set and its child command both start as RUNNING. Both must end INTERRUPTED, so the
        // change has to reach the children.
        WorkflowInstanceHelper.changeStatus(set, WorkflowConstants.RUNNING, WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);
        assertTrue(set.getState().equals(WorkflowConstants.INTERRUPTED));
        assertTrue(command.getState().equals(WorkflowConstants.INTERRUPTED));

        // Nothing is PENDING at this point, so no state may change. Only entries in the "from"
        // state are rewritten.
        WorkflowInstanceHelper.changeStatus(set, WorkflowConstants.PENDING, WorkflowConstants.RUNNING, WorkflowConstants.MAPPINGS_FILE);
        assertTrue(set.getState().equals(WorkflowConstants.INTERRUPTED));
        assertTrue(command.getState().equals(WorkflowConstants.INTERRUPTED));
    }

    /**
     * test the changeStatus method of the WorkflowInstanceHelper class
     * on a single command.
     * 
     */
    public void testChangeCommandStatus() throws Throwable {
        Command command = new Command("Test Command", 1);
        command.setState(WorkflowConstants.RUNNING);
        WorkflowInstanceHelper.changeStatus(command, WorkflowConstants.RUNNING, WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);
        assertTrue(command.getState().equals(WorkflowConstants.INTERRUPTED));

        // The command is INTERRUPTED, not PENDING, so this call must leave it unchanged.
        WorkflowInstanceHelper.changeStatus(command, WorkflowConstants.PENDING, WorkflowConstants.RUNNING, WorkflowConstants.MAPPINGS_FILE);
        assertTrue(command.getState().equals(WorkflowConstants.INTERRUPTED));
    }
    
    /**
     * test the changeStatus method of the WorkflowInstanceHelper class
     * on instance files.
     * 
     */
    public void changeInstanceStatus() throws Throwable {
        String instanceFile = "RunningSet.xml";
        String stdFile = "InterruptedSet.xml"; 
        String parentFile = "ParentRunningSet.xml";
        String parentStdFile = "ParentInterruptedSet.xml";
        
        //Test a non-nested complete set/command
        FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
        WorkflowInstanceHelper.changeStatus(instanceFile, WorkflowConstants.RUNNING, WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);
        FileAssert.assertEquals(new File(testPropsDir + stdFile), new File(instanceFile));
        
        FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
        WorkflowInstanceHelper.changeStatus(instanceFile, WorkflowConstants.PENDING, WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);
        FileAssert.assertEquals(new File(testPropsDir + instanceFile), new File(instanceFile));
    
        
        //Test a single set/command with parent
        FileUtils.copyFile(testPropsDir + parentFile, parentFile);
        FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
        WorkflowInstanceHelper.changeStatus(parentFile, WorkflowConstants.RUNNING, WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);
        FileAssert.assertEquals(new File(testPropsDir + parentStdFile), new File(parentFile));
        FileAssert.assertEquals(new File(testPropsDir + stdFile), new File(instanceFile));

        //Test a single set/command with missing subsets
        instanceFile = "MissingSubsetFile.xml";
        stdFile = "MissingInterruptedSubsetFile.xml"; 
        
        FileUtils.copyFile(testPropsDir + instanceFile, instanceFile);
        WorkflowInstanceHelper.changeStatus(instanceFile, WorkflowConstants.RUNNING, WorkflowConstants.INTERRUPTED, WorkflowConstants.MAPPINGS_FILE);
        FileAssert.assertEquals(new File(testPropsDir + stdFile), new File(instanceFile));
    }

    /**
     * goes through all the methods in this class and tests them
     * logging results to stdout
     *
     * @param args to operate on
     * @throws ClassNotFoundException if class TestWorkflowInstanceHelper does not exist
     */
    public static void main(String[] args)
        throws ClassNotFoundException {
        String className = "org.obbetec.workflow.common.test.TestWorkflowInstanceHelper";
        testedClass = Class.forName(className);
        parseArguments(className, args);
        // run methods starting  with test from command line
        runTestsFromCommandLine(className, args);
    }
}

/*
 * Tests WorkflowInstanceBuilder by building workflow instance XML files from template, config
 * (.ini) and mapping files in the test properties directory, then comparing each generated file
 * with a stored expected file while skipping the elements in IGNORE_ELEMENTS. Output goes to the
 * working directory, and any sub-workflow templates and configs are copied there first; tests
 * delete the files they generate afterwards. Other tests call the builder's private
 * populateCommand, buildIteratorCommands and buildCommand through PrivateAccessor and compare the
 * results with hand-built Command and CommandSet objects. The static auto-build-subflows flag is
 * shared by all tests, so each test that turns it off restores it to true in a finally block.
 */
package org.obbetec.workflow.common.test;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import junitx.util.PrivateAccessor;

import org.jdom.JDOMException;
import org.obbetec.antware.shared.exceptions.InvalidArgumentException;
import org.obbetec.antware.shared.exceptions.InvalidDataException;
import org.obbetec.antware.shared.exceptions.InvalidFileFormatException;
import org.obbetec.antware.shared.testing.SimilarityUtils;
import org.obbetec.antware.shared.testing.TIGRTestCase;
import org.obbetec.antware.shared.util.AppConfig;
import org.obbetec.antware.shared.util.ExceptionHandler;
import org.obbetec.antware.shared.util.ExtractArguments;
import org.obbetec.antware.shared.util.FileUtils;
import org.obbetec.antware.shared.util.IniReader;
import org.obbetec.antware.shared.util.Logger;
import org.obbetec.antware.shared.util.RunSystemCommand;
import org.obbetec.antware.shared.util.XMLUtils;
import org.obbetec.workflow.common.InstanceFileCreationException;
import org.obbetec.workflow.common.WorkflowConstants;
import org.obbetec.workflow.common.WorkflowInstanceBuilder;
import org.obbetec.workflow.mapping.Command;
import org.obbetec.workflow.mapping.CommandSet;
import org.obbetec.workflow.mapping.Config;
import org.obbetec.workflow.mapping.DCESpecification;
import org.obbetec.workflow.mapping.ExecEnvironment;
import org.obbetec.workflow.mapping.IBaseCommand;
import org.obbetec.workflow.mapping.Param;
import org.obbetec.workflow.util.ConfigMap;

/**
 * Unit tests for the WorkflowInstanceBuilder class
 */
public class TestWorkflowInstanceBuilder extends TIGRTestCase {

	/**
	 * Used only for the debug message that reports the auto-build-subflows flag in
	 * testBuildWorkflowInstanceForCommandSetIterator.
	 */
	private static Logger logger = new Logger(
			"org.obbetec.workflow.common.test.TestWorkflowInstanceBuilder");

	/**
	 * Set in the constructor from the PROJECT_HOME property of the test directory's
	 * workflow.config.
	 */
	private String wfHome = null;

	private String instanceFile = null;

	private String configFile = null;

	private String templateFile = null;

	private String mappingFile = null;

	private String testPropsDir = null;

	RunSystemCommand run = new RunSystemCommand();

	String cmd = null;

	/**
	 * Builder under test. Each test assigns a new instance before building, and most tests set the
	 * field back to null when they finish, so no builder state carries over between tests.
	 */
	WorkflowInstanceBuilder wfBuilder = null;

	/**
	 * Element names passed to every XMLUtils.compareDocuments call in this class. Matching
	 * elements are left out when a generated instance is compared with its expected file.
	 */
	public static String[] IGNORE_ELEMENTS = new String[] { "id", "startTime",
			"endTime", "gridID", "host", "port", "restarted", "version" };

	public TestWorkflowInstanceBuilder(String testCaseName)
			throws InvalidFileFormatException, InterruptedException,
			IOException {
		super(testCaseName);
		// The trailing slash is needed because every test appends a bare file name to this path.
		// If the system property is unset, System.getProperty returns null and the path starts
		// with the literal text "null".
		testPropsDir = System.getProperty("workflow.test.props.dir")
				+ "/UnitTest/org/obbetec/workflow/common/WorkflowInstanceBuilder/";
		// Loads workflow.config from the same test directory. A missing or malformed file fails
		// the constructor, and so every test in the class, with one of the declared exceptions.
		wfHome = (AppConfig.getInstance(testPropsDir + "workflow.config"))
				.getProperty(WorkflowConstants.PROJECT_HOME);
	}

	/**
	 * setUp and tearDown only delegate to the base class; each test creates and removes its own
	 * files.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testBuildInstanceForArgWithSpace()
			throws InstanceFileCreationException, IOException, JDOMException {
		String templateFile = testPropsDir + "arg_with_space_template.xml";
		String configFile = testPropsDir + "arg_with_space_template.ini";
		// The instance name has no directory, so the file is written to and compared from the
		// working directory, while template, config and expected output come from testPropsDir.
		String instanceFile = "arg_with_space.xml";
		String mappingFile = WorkflowConstants.MAPPINGS_FILE;
		String stdFile = testPropsDir + "arg_with_space_out.xml";

		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		wfBuilder.buildWorkflowInstance();

		assertTrue("The instance file \n" + instanceFile
				+ "\n does not match expected file \n" + stdFile + ".",
				XMLUtils.compareDocuments(instanceFile, stdFile,
						IGNORE_ELEMENTS));

		// This line is reached only if the comparison passes, because a failed assertTrue throws
		// before it.
		deleteFile(instanceFile);

		wfBuilder = null;
	}

	public void testBuildWorkflowInstance()
			throws InstanceFileCreationException, IOException, JDOMException {

		// do basic workflow
		String templateFile = testPropsDir + "composite_template.xml";
		String configFile = testPropsDir + "composite.ini";
		String instanceFile = "composite.xml";
		String mappingFile = WorkflowConstants.MAPPINGS_FILE;
		String stdFile = testPropsDir + "composite_out.xml";
		String subFile = "single_command_out.xml";
		// Puts a copy of the prebuilt sub-instance file in the working directory before the
		// composite build; it is deleted again after the comparison.
		FileUtils.copyFile(testPropsDir + subFile, subFile);

		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		wfBuilder.buildWorkflowInstance();

		assertTrue("The instance file \n" + instanceFile
				+ "\n does not match expected file \n" + stdFile + ".",
				XMLUtils.compareDocuments(instanceFile, stdFile,
						IGNORE_ELEMENTS));

		deleteFile(instanceFile);
		deleteFile(subFile);

		templateFile = null;
		configFile = null;
		instanceFile = null;

		// do all vs all
		templateFile = testPropsDir + "all_vs_all_template.xml";
		configFile = testPropsDir + "all_vs_all.ini";
		instanceFile = "all_vs_all.xml";
		stdFile = testPropsDir + "all_vs_all_out.xml";

		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		wfBuilder.buildWorkflowInstance();

		// Unlike the other comparisons, this one and the regular-workflow one pass an extra true
		// argument to compareDocuments.
		assertTrue("The instance file " + "\n" + instanceFile
				+ "\n does not match expected " + "file \n" + stdFile + ".",
				XMLUtils.compareDocuments(instanceFile, stdFile,
						IGNORE_ELEMENTS, true));

		deleteFile(instanceFile);

		templateFile = null;
		configFile = null;
		instanceFile = null;

		// do regular workflow
		templateFile = testPropsDir + "test_template.xml";
		configFile = testPropsDir + "test.ini";
		instanceFile = "test.xml";
		stdFile = testPropsDir + "test_out.xml";

		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		wfBuilder.buildWorkflowInstance();

		assertTrue("The instance file \n" + instanceFile
				+ "\n does not match expected file \n" + stdFile + ".",
				XMLUtils.compareDocuments(instanceFile, stdFile,
						IGNORE_ELEMENTS, true));

		deleteFile(instanceFile);

		templateFile = null;
		configFile = null;
		instanceFile = null;

		// config file with a missing section
		templateFile = testPropsDir + "serial_single_commandset_template.xml";
		configFile = testPropsDir + "test_missing_section.ini";
		instanceFile = "serial_single_commandset.xml";

		// In this case the generated file is not compared. The check only requires that a config
		// missing a section does not make buildWorkflowInstance throw
		// InstanceFileCreationException.
		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		try {
			wfBuilder.buildWorkflowInstance();
		} catch (InstanceFileCreationException e) {
			fail("A sectionless config file caused an error when it should not have.");
		}

		wfBuilder = null;
	}

	public void testBuildWorkflowForTemplateWithParams()
			throws InstanceFileCreationException, IOException, JDOMException {
		// Template and config with parameters, compared against workflow_with_params_out.xml.
		String templateFile = testPropsDir
				+ "workflow_with_params_template.xml";
		String configFile = testPropsDir + "workflow_with_params.ini";
		String instanceFile = "workflow_with_params.xml";
		String mappingFile = WorkflowConstants.MAPPINGS_FILE;
		String stdFile = testPropsDir + "workflow_with_params_out.xml";

		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		wfBuilder.buildWorkflowInstance();

		assertTrue("The instance file \n" + instanceFile
				+ "\n does not match expected file \n" + stdFile + ".",
				XMLUtils.compareDocuments(instanceFile, stdFile,
						IGNORE_ELEMENTS));
		deleteFile(instanceFile);
	}

	public void testBuildWorkflowInstanceForCommandIterator()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			String templateFile = testPropsDir
					+ "command_iterator_template.xml";
			String configFile = testPropsDir + "command_iterator.ini";
			String instanceFile = "command_iterator_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			wfBuilder.buildWorkflowInstance();

			// From here on, the expected file has the same name as the generated file but lives
			// under testPropsDir. For example, "command_iterator_out.xml" is compared with
			// testPropsDir + "command_iterator_out.xml".
			assertTrue("The instance file \n" + instanceFile
					+ "\n does not match standard file\n" + testPropsDir
					+ instanceFile + ".", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

		} finally {
			wfBuilder = null;
		}
	}

	public void testBuildWorkflowInstanceForCommandSetIterator()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			String templateFile = testPropsDir
					+ "command_set_iterator_template.xml";
			String configFile = testPropsDir + "command_set_iterator.ini";
			String instanceFile = "command_set_iterator_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			String[] subConfigFiles = { "subworkflow_config.ini",
					"subworkflow1_config.ini" };

			String[] subTemplateFiles = { "subworkflow_template.xml",
					"subworkflow1_template.xml" };

			String[] subInstanceFiles = { "subworkflow.xml",
					"subworkflow1.xml" };

			// Sub-instance files left over from an earlier run are removed first, so the
			// comparisons below can only pass on files written by this build.
			for (int i = 0; i < subInstanceFiles.length; i++) {
				String subFile = subInstanceFiles[i];
				File file = new File(subFile);

				if (file.exists())
					file.delete();
			}

			// Sub-workflow templates and configs are copied into the working directory, which is
			// also where the sub-instance files are expected to appear.
			for (int i = 0; i < subTemplateFiles.length; i++)
				FileUtils.copyFile(testPropsDir + subTemplateFiles[i],
						subTemplateFiles[i]);

			for (int i = 0; i < subConfigFiles.length; i++)
				FileUtils.copyFile(testPropsDir + subConfigFiles[i],
						subConfigFiles[i]);

			// Turns on automatic building of sub-workflows before the builder is constructed and
			// run; the sub-instance checks below depend on it.
			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			if (logger.isDebugEnabled())
				logger.debug("Autobuild subflows flag value: "
						+ WorkflowInstanceBuilder.isAutoBuildSubflows());

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n" + instanceFile
					+ "\ndoes not match standard file\n" + testPropsDir
					+ instanceFile + ".", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

			// Each generated sub-instance is checked against the standard file of the same name
			// and then deleted.
			for (int i = 0; i < subInstanceFiles.length; i++) {
				assertTrue("The sub-instance file \n" + subInstanceFiles[i]
						+ "\ndoes not match standard file\n" + testPropsDir
						+ subInstanceFiles[i] + ".", XMLUtils.compareDocuments(
						subInstanceFiles[i], testPropsDir + subInstanceFiles[i],
						IGNORE_ELEMENTS));

				deleteFile(subInstanceFiles[i]);
			}

		} finally {
			wfBuilder = null;
		}
	}

	public void testBuildWorkflowInstanceForIterator()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			String templateFile = testPropsDir + "iterator_template.xml";
			String configFile = testPropsDir + "iterator.ini";
			String instanceFile = "iterator_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n" + instanceFile
					+ "\n does not match standard file\n" + testPropsDir
					+ instanceFile + ".", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

		} finally {
			wfBuilder = null;
		}
	}

	public void testBuildSubWorkflowInstance()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			String templateFile = testPropsDir
					+ "composite_with_file_subflow_template.xml";
			String configFile = testPropsDir
					+ "composite_with_file_subflow.ini";
			String instanceFile = "composite_with_file_subflow_out.xml";

			// The template and config for the file-based sub-workflow are copied locally. The
			// sub-instance single_command_out.xml is expected to be produced alongside the main
			// instance.
			String subTemplateFile = "single_command_template.xml";
			String subConfigFile = "single_command.ini";
			String subInstanceFile = "single_command_out.xml";

			FileUtils.copyFile(testPropsDir + subTemplateFile, subTemplateFile);
			FileUtils.copyFile(testPropsDir + subConfigFile, subConfigFile);

			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			// Because auto-build is on, the sub-instance must exist and match its standard file,
			// not just the parent instance.
			assertTrue("The sub-instance file \n'" + subInstanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ subInstanceFile + "'.", XMLUtils.compareDocuments(
					subInstanceFile, testPropsDir + subInstanceFile,
					IGNORE_ELEMENTS));

			deleteFile(instanceFile);
			deleteFile(subTemplateFile);
			deleteFile(subConfigFile);
			deleteFile(subInstanceFile);

		} finally {
			wfBuilder = null;
		}
	}

	public void testBuildIteratorCommandSetWithSubflow()
			throws InvalidFileFormatException, IOException, SQLException,
			ClassNotFoundException, InvalidDataException, Throwable {
		String templateFile = testPropsDir
				+ "command_set_iter_with_subflow_template.xml";
		String configFile = testPropsDir
				+ "command_set_iter_with_subflow.ini";
		// Declared outside the try so the finally block can delete the output even when the build
		// or the assertion fails.
		String instanceFile = "command_set_iter_with_subflow_out.xml";

		try {

			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);
			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

		} finally {

			deleteFile(instanceFile);
			wfBuilder = null;

		}
	}

	public void testBuildIteratorCommandSetWithConfigTemplateDelayBuild()
			throws InvalidFileFormatException, IOException, SQLException,
			ClassNotFoundException, InvalidDataException, Throwable {
		String templateFile = testPropsDir + "set_iterator_with_config_template.xml";
		String configFile = testPropsDir + "set_iterator_with_config.ini";
		String instanceFile = "set_iterator_with_config_out.xml";

		try {

			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);
			
			
			// The flag is set after construction but before buildWorkflowInstance, so this build
			// runs with sub-workflow auto-build off.
			WorkflowInstanceBuilder.setAutoBuildSubflows(false);
			
			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

		} finally {

			deleteFile(instanceFile);
			wfBuilder = null;
			// Restores the shared static flag so tests that follow, such as
			// testBuildIteratorCommandSetWithConfigTemplate, which never sets it, run with
			// auto-build on.
			WorkflowInstanceBuilder.setAutoBuildSubflows(true);

		}
	}
	
	public void testBuildCommandSetWithConfigInConfig()
		throws InvalidFileFormatException, IOException, SQLException,
		ClassNotFoundException, InvalidDataException, Throwable {
	// Covers a command set whose config refers to another config, built with auto-build turned
	// off.
	String templateFile = testPropsDir + "set_with_config_in_config_template.xml";
	String configFile = testPropsDir + "set_with_config_in_config.ini";
	String instanceFile = "set_with_config_in_config_out.xml";
	
	try {
	
		String mappingFile = WorkflowConstants.MAPPINGS_FILE;
	
		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);
		
		
		WorkflowInstanceBuilder.setAutoBuildSubflows(false);
		
		wfBuilder.buildWorkflowInstance();
	
		assertTrue("The instance file \n'" + instanceFile
				+ "'\ndoes not match standard file'\n" + testPropsDir
				+ instanceFile + "'.", XMLUtils.compareDocuments(
				instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));
	
	} finally {
	
		deleteFile(instanceFile);
		wfBuilder = null;
		WorkflowInstanceBuilder.setAutoBuildSubflows(true);
	
	}
}

	
	public void testBuildIteratorCommandSetWithConfigTemplate()
			throws InvalidFileFormatException, IOException, SQLException,
			ClassNotFoundException, InvalidDataException, Throwable {
		String templateFile = testPropsDir + "set_iterator_with_config_template.xml";
		String configFile = testPropsDir + "set_iterator_with_config.ini";
		String instanceFile = "set_iterator_with_config_out.xml";
		
		// Two sub-instances are expected, and both are compared against the one standard file
		// subworkflow.xml. Apart from ignored elements, the iterator must produce identical
		// sub-instances.
		String subConfigFile = "subworkflow_config.ini"; 
		String subTemplateFile = "subworkflow_template.xml"; 
        String subInstanceOne = "subworkflow.xml";
        String subInstanceTwo = "subworkflow1.xml";
        String stdSubInstanceFile = "subworkflow.xml";

		// Only one sub template and config are copied for this case. The build relies on the flag
		// being true, as the finally blocks of other tests leave it.
		FileUtils.copyFile(testPropsDir + subTemplateFile, subTemplateFile);
		FileUtils.copyFile(testPropsDir + subConfigFile, subConfigFile);

		
		try {

			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);
			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			assertTrue("The instance file \n'" + subInstanceOne
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ stdSubInstanceFile + "'.", XMLUtils.compareDocuments(
							subInstanceOne, testPropsDir + stdSubInstanceFile, IGNORE_ELEMENTS));

			assertTrue("The instance file \n'" + subInstanceTwo
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ stdSubInstanceFile + "'.", XMLUtils.compareDocuments(
							subInstanceTwo, testPropsDir + stdSubInstanceFile, IGNORE_ELEMENTS));

		} finally {

			// Runs even on failure, so the instance, the copied config and both sub-instances are
			// removed.
			deleteFile(instanceFile);
			deleteFile(subConfigFile);
			deleteFile(subInstanceOne);
			deleteFile(subInstanceTwo);
			
			wfBuilder = null;

		}
	}

	
	
	public void testBuildWorkflowInstanceWithoutSubflow()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			String templateFile = testPropsDir
					+ "composite_with_file_subflow_template.xml";
			String configFile = testPropsDir
					+ "composite_with_file_subflow.ini";
			String instanceFile = "composite_with_file_subflow_out.xml";

			String subTemplateFile = "single_command_template.xml";
			String subConfigFile = "single_command.ini";
			String subInstanceFile = "single_command_out.xml";

			FileUtils.copyFile(testPropsDir + subTemplateFile, subTemplateFile);
			FileUtils.copyFile(testPropsDir + subConfigFile, subConfigFile);

			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			// Any existing sub-instance is deleted first, so a file found after the build can only
			// have come from this build.
			File file = new File(subInstanceFile);

			if (file.exists())
				file.delete();

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			// With auto-build off, the parent instance is still written but the sub-workflow file
			// must not be.
			WorkflowInstanceBuilder.setAutoBuildSubflows(false);
			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			file = new File(subInstanceFile);

			// The file must be absent. If it exists, fail throws right away.
			if (file.exists()) {
				fail("The subflow file '"
						+ subInstanceFile
						+ "' should not have been "
						+ " created.");
				deleteFile(subInstanceFile);
			}

			deleteFile(instanceFile);
			deleteFile(subTemplateFile);
			deleteFile(subConfigFile);

		} finally {

			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = null;

		}
	}
	
	public void testPopulateCommand() 
    throws InvalidFileFormatException, IOException, SQLException,
            ClassNotFoundException, InvalidDataException, Throwable {
     
	    try {
	        String configFile = testPropsDir + "command_iterator.ini";
    
	        // The ConfigMap wraps the parsed ini file. The IDs set on commands below, such as
	        // "1.1", select the entries used to fill each command.
	        ConfigMap configMap = new ConfigMap(new IniReader(configFile));
    
			// The no-argument constructor is enough here because the private methods are called
			// directly, with no template, config or instance file paths.
			wfBuilder = new WorkflowInstanceBuilder();
	
			Command command = new Command();
			command.setConfigMapID("1.1");
	
			Command stdCommand = new Command();
			stdCommand.setConfigMapID("1.1");
			Vector argList = new Vector();
			argList.add("*.ini");
			argList.add("*.bak");
			stdCommand.setArgList(argList);
			Param param = new Param("command", "ls");
			Vector paramList = new Vector();
			paramList.add(param);
			stdCommand.setParamList(paramList);
			stdCommand.setState("incomplete");
			Vector flagList = new Vector();
			flagList.add("a");
			stdCommand.setFlagList(flagList);
	
			// PrivateAccessor finds the private populateCommand by this exact parameter list; the
			// boolean and int are passed boxed. The return value is ignored and command is
			// compared afterwards, so populateCommand fills the given object in place. With index
			// 0 and key "command.iterate", entry 1.1 gives args *.ini and *.bak and flag "a".
			// testBuildIteratorCommands shows that the second iteration of 1.1 gives *.xml, *.prop
			// and "al".
			PrivateAccessor.invoke(wfBuilder, "populateCommand", new Class[] {
	                IBaseCommand.class, ConfigMap.class, boolean.class,
	                int.class, String.class },
					new Object[] { command, configMap, Boolean.TRUE, new Integer(0),
							"command.iterate" });
	
			// Compared with same(), and the failure message shows both detailed descriptions.
			assertTrue("Expected command: \n"
					+ stdCommand.detailedDescription()
					+ " does not match command \n"
					+ command.detailedDescription(), stdCommand.same(command));
	
		} finally {
			wfBuilder = null;
		}
	}
    
    public void testPopulateCommandSet() 
    throws InvalidFileFormatException, IOException, SQLException,
            ClassNotFoundException, InvalidDataException, Throwable {

	    String mappingFile = WorkflowConstants.MAPPINGS_FILE;
	   
        try {
            String configFile = testPropsDir + "command_set_iterator.ini";

            ConfigMap configMap = new ConfigMap(new IniReader(configFile));

            // Built with only the mapping file, which the command-set path takes, unlike the
            // Command test above.
            wfBuilder = new WorkflowInstanceBuilder(mappingFile);

            WorkflowInstanceBuilder.setAutoBuildSubflows(false);

            CommandSet command = new CommandSet();
            command.setConfigMapID("1.2");

            CommandSet stdCommand = new CommandSet();
            stdCommand.setVersion("3.0");
            stdCommand.setConfigMapID("1.2");
            // For entry 1.2, the filled set should name subworkflow.xml as its file, carry version
            // 3.0, and have a Config whose parameters name the sub template and sub config.
            stdCommand.setFileName("subworkflow.xml");

            Vector paramList = new Vector();
            paramList.add(new Param("template", "subworkflow_template.xml"));
            paramList.add(new Param("configfile", "subworkflow_config.ini"));

            Config config = new Config(null, paramList);

            stdCommand.setState("incomplete");
            stdCommand.setConfig(config);

            // Same private method as in testPopulateCommand, but with the "commandset.iterate" key
            // and a CommandSet.
            PrivateAccessor.invoke(wfBuilder, "populateCommand", new Class[] {
                    IBaseCommand.class, ConfigMap.class, boolean.class,
                    int.class, String.class }, new Object[] { command,
                    configMap, Boolean.TRUE, new Integer(0), "commandset.iterate" });

            assertTrue("Expected command: \n"
                    + stdCommand.detailedDescription()
                    + " does not match command \n"
                    + command.detailedDescription(), stdCommand.same(command));

        } finally {
            wfBuilder = null;
            WorkflowInstanceBuilder.setAutoBuildSubflows(true);
        }
    }

	public void testBuildIteratorCommands()
			throws InvalidFileFormatException, IOException, SQLException,
			ClassNotFoundException, InvalidDataException, Throwable {

		try {
			String configFile = testPropsDir + "command_iterator.ini";
	
			ConfigMap configMap = new ConfigMap(new IniReader(configFile));
	
			wfBuilder = new WorkflowInstanceBuilder();
	
			Command command = new Command();
			command.setConfigMapID("1.3");
	
			Command stdCommand = new Command();
			stdCommand.setConfigMapID("1.3");
			Vector argList = new Vector();
			argList.add("hello.world");
			stdCommand.setArgList(argList);
			Param param = new Param("command", "ls");
			Vector paramList = new Vector();
			paramList.add(param);
			stdCommand.setParamList(paramList);
			stdCommand.setState("incomplete");
	
			// buildIteratorCommands returns a Vector of built commands. Entry 1.3 yields one
			// command whose only argument is hello.world and which has no flags; only element 0 is
			// checked.
			Vector commandList = (Vector) PrivateAccessor.invoke(wfBuilder,
					"buildIteratorCommands", new Class[] { IBaseCommand.class,
							ConfigMap.class, int.class }, new Object[] { command,
							configMap, new Integer(0) });
	
			command = (Command) commandList.elementAt(0);
	
			assertTrue("Expected command: \n"
					+ stdCommand.detailedDescription()
					+ " does not match command \n"
					+ command.detailedDescription(), stdCommand.same(command));
	
			// Entry 1.1 iterates twice, so the expected list has two commands: first *.ini and
			// *.bak with flag a, then *.xml and *.prop with flag al.
			command = new Command();
			command.setConfigMapID("1.1");
	
			Vector stdCommandList = new Vector();
	
			stdCommand = new Command();
			Command first = new Command();
			first.setConfigMapID("1.1");
			Vector firstArgs = new Vector();
			firstArgs.add("*.ini");
			firstArgs.add("*.bak");
			first.setArgList(firstArgs);
			Param firstParam = new Param("command", "ls");
			Vector firstParams = new Vector();
			firstParams.add(firstParam);
			first.setParamList(firstParams);
			first.setState("incomplete");
			Vector firstFlags = new Vector();
			firstFlags.add("a");
			first.setFlagList(firstFlags);
	
			stdCommandList.add(first);
	
			Command second = new Command();
			second.setConfigMapID("1.1");
			Vector secondArgs = new Vector();
			secondArgs.add("*.xml");
			secondArgs.add("*.prop");
			second.setArgList(secondArgs);
			Param secondParam = new Param("command", "ls");
			Vector secondParams = new Vector();
			secondParams.add(secondParam);
			second.setParamList(secondParams);
			second.setState("incomplete");
			Vector secondFlags = new Vector();
			secondFlags.add("al");
			second.setFlagList(secondFlags);
	
			stdCommandList.add(second);
	
			commandList = (Vector) PrivateAccessor.invoke(wfBuilder,
					"buildIteratorCommands", new Class[] { IBaseCommand.class,
							ConfigMap.class, int.class }, new Object[] { command,
							configMap, new Integer(0) });
	
			// The two lists are compared with SimilarityUtils.areCollectionsSimilar instead of
			// element by element with same().
			assertTrue("Expected commands list: \n" + stdCommandList
					+ " does not match commands list \n" + commandList,
					SimilarityUtils.areCollectionsSimilar(stdCommandList,
							commandList));
	
		} finally {
			wfBuilder = null;
		}
	}

	
	public void testBuildIteratorCommandSets()
			throws InvalidFileFormatException, IOException, SQLException,
			ClassNotFoundException, InvalidDataException, Throwable {
		// Three parallel arrays, one index per sub-workflow: config, template and the instance
		// name that entry produces.
		String[] configFiles = new String[] { "subworkflow_config.ini",
				"subworkflow1_config.ini", "subworkflow2_config.ini" };

		String[] templateFiles = new String[] { "subworkflow_template.xml",
				"subworkflow1_template.xml", "subworkflow2_template.xml" };

		String[] instanceFiles = new String[] { "subworkflow.xml",
				"subworkflow1.xml", "subworkflow2.xml" };

		String mappingFile = WorkflowConstants.MAPPINGS_FILE;

		try {
			// Every sub config and template is copied into the working directory before the
			// builder runs.
			for (int i = 0; i < configFiles.length; i++) {
				String file = configFiles[i];

				FileUtils.copyFile(testPropsDir + file, file);
			}

			for (int i = 0; i < templateFiles.length; i++) {
				String file = templateFiles[i];

				FileUtils.copyFile(testPropsDir + file, file);
			}

			String configFile = testPropsDir + "command_set_iterator.ini";

			ConfigMap configMap = new ConfigMap(new IniReader(configFile));

			wfBuilder = new WorkflowInstanceBuilder(mappingFile);

			CommandSet stdCset = new CommandSet();
			stdCset.setVersion("3.0");
			stdCset.setConfigMapID("1.3");

			Vector params = new Vector();
			params.add(new Param("template", "subworkflow2_template.xml"));
			params.add(new Param("configfile", "subworkflow2_config.ini"));
			Config config = new Config(null, params);

			stdCset.setConfig(config);

			stdCset.setFileName("subworkflow2.xml");
			stdCset.setState("incomplete");

			CommandSet cset = new CommandSet();
			cset.setConfigMapID("1.3");

			// Entry 1.3 yields a single command set for subworkflow2.xml, with the subworkflow2
			// template and config as parameters.
			Vector commandList = (Vector) PrivateAccessor.invoke(wfBuilder,
					"buildIteratorCommands", new Class[] { IBaseCommand.class,
							ConfigMap.class, int.class }, new Object[] { cset,
							configMap, new Integer(0) });

			cset = (CommandSet) commandList.elementAt(0);

			assertTrue("Expected command: \n"
					+ stdCset.detailedDescription()
					+ " does not match command \n"
					+ cset.detailedDescription(), stdCset.same(cset));

			cset = new CommandSet();
			cset.setConfigMapID("1.2");

			Vector stdCommandList = new Vector();

			CommandSet first = new CommandSet();
			first.setVersion("3.0");
			first.setConfigMapID("1.2");
			Vector firstParams = new Vector();
			firstParams.add(new Param("template", "subworkflow_template.xml"));
			firstParams.add(new Param("configfile", "subworkflow_config.ini"));
			Config firstConfig = new Config(null, firstParams);

			first.setConfig(firstConfig);

			first.setFileName("subworkflow.xml");
			first.setState("incomplete");

			CommandSet second = new CommandSet();
			second.setVersion("3.0");
			second.setConfigMapID("1.2");
			Vector secondParams = new Vector();
			secondParams.add(new Param("template", "subworkflow1_template.xml"));
			secondParams.add(new Param("configfile",
					"subworkflow1_config.ini"));
			Config secondConfig = new Config(null, secondParams);

			second.setConfig(secondConfig);

			second.setFileName("subworkflow1.xml");
			second.setState("incomplete");

			stdCommandList.add(first);
			stdCommandList.add(second);

			// Entry 1.2 yields two command sets, for subworkflow.xml and subworkflow1.xml, each
			// with its own template and config parameters.
			commandList = (Vector) PrivateAccessor.invoke(wfBuilder,
					"buildIteratorCommands", new Class[] { IBaseCommand.class,
							ConfigMap.class, int.class }, new Object[] { cset,
							configMap, new Integer(0) });

			assertTrue("Expected commands list: \n" + stdCommandList
					+ " does not match commands list \n" + commandList,
					SimilarityUtils.areCollectionsSimilar(stdCommandList,
							commandList));

		} finally {
			// Cleans up all copied configs and templates, and every instance name whether or not
			// it was written.
			for (int i = 0; i < configFiles.length; i++) {
				deleteFile(configFiles[i]);
			}

			for (int i = 0; i < templateFiles.length; i++) {
				deleteFile(templateFiles[i]);
			}

			for (int i = 0; i < instanceFiles.length; i++) {
				deleteFile(instanceFiles[i]);
			}
			wfBuilder = null;
		}
	}

	/**
	 * Testing the simple non-iterator case. Make sure all CommandSets and
	 * Commands are preserved as written in the template.
	 * 
	 * @throws InvalidFileFormatException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws InvalidDataException
	 * @throws Throwable
	 */
	public void testBuildCommand() throws InvalidFileFormatException,
			IOException, SQLException, ClassNotFoundException,
			InvalidDataException, Throwable {
		try {
			String configFile = testPropsDir + "simple.ini";

			ConfigMap configMap = new ConfigMap(new IniReader(configFile));

			wfBuilder = new WorkflowInstanceBuilder();

			// Template set "1" holding commands 1.1 and 1.2. Only IDs and comments are set;
			// everything else has to come from simple.ini.
			CommandSet templateCset = new CommandSet();
			Vector templateCommandList = new Vector();
			templateCset.setCommandList(templateCommandList);

			templateCset.setConfigMapID("1");
			templateCset.setComment("Test Set");

			Command firstTempCommand = new Command();
			firstTempCommand.setConfigMapID("1.1");
			firstTempCommand.setComment("First Command");
			Command secondTempCommand = new Command();
			secondTempCommand.setConfigMapID("1.2");
			secondTempCommand.setComment("Second Command");

			templateCommandList.add(firstTempCommand);
			templateCommandList.add(secondTempCommand);

			// The expected set keeps the template's ID and comment and adds state "incomplete" and
			// version "3.0". Its children are filled as shown: 1.1 gets *.ini, ls and flag a, and
			// 1.2 gets hello.world and ls.
			CommandSet stdCset = new CommandSet();

			stdCset.setConfigMapID("1");
			stdCset.setState("incomplete");
			stdCset.setComment("Test Set");
			stdCset.setVersion("3.0");

			Vector stdCommandList = new Vector();

			Command first = new Command();
			first.setConfigMapID("1.1");
			first.setComment("First Command");
			Vector firstArgs = new Vector();
			firstArgs.add("*.ini");
			first.setArgList(firstArgs);
			Param firstParam = new Param("command", "ls");
			Vector firstParams = new Vector();
			firstParams.add(firstParam);
			first.setParamList(firstParams);
			first.setState("incomplete");
			Vector firstFlags = new Vector();
			firstFlags.add("a");
			first.setFlagList(firstFlags);

			stdCommandList.add(first);

			Command second = new Command();
			second.setConfigMapID("1.2");
			second.setComment("Second Command");
			Vector secondArgs = new Vector();
			secondArgs.add("hello.world");
			second.setArgList(secondArgs);
			Param secondParam = new Param("command", "ls");
			Vector secondParams = new Vector();
			secondParams.add(secondParam);
			second.setParamList(secondParams);
			second.setState("incomplete");

			stdCommandList.add(second);

			stdCset.setCommandList(stdCommandList);

			// buildCommand is given the whole set with index 0 and returns a Vector whose first
			// element is the built set. same() then checks the set together with its children.
			Vector commandList = (Vector) PrivateAccessor.invoke(wfBuilder,
					"buildCommand", new Class[] { IBaseCommand.class,
							ConfigMap.class, int.class }, new Object[] {
							templateCset, configMap, new Integer(0) });

			CommandSet instanceCset = (CommandSet) commandList.elementAt(0);

			assertTrue("Command: \n"
							+ instanceCset.detailedDescription()
							+ " does not match expected command \n"
							+ stdCset.detailedDescription(), stdCset
							.same(instanceCset));
		} finally {
			wfBuilder = null;
		}
	}

	/**
	 * Testing the simple non-iterator case with a DCE specification. Make
	 * sure all CommandSets and Commands are preserved as written in the
	 * template.
	 * 
	 * @throws InvalidFileFormatException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws InvalidDataException
	 * @throws Throwable
	 */
	public void testBuildCommandWithDCE() throws InvalidFileFormatException,
			IOException, SQLException, ClassNotFoundException,
			InvalidDataException, Throwable {
		try {
			String configFile = testPropsDir + "simple_dce.ini";

			ConfigMap configMap = new ConfigMap(new IniReader(configFile));

			wfBuilder = new WorkflowInstanceBuilder();

			CommandSet templateCset = new CommandSet();
			Vector templateCommandList = new Vector();
			templateCset.setCommandList(templateCommandList);

			templateCset.setConfigMapID("1");
			templateCset.setComment("Test Set");

			Command firstTempCommand = new Command();
			firstTempCommand.setConfigMapID("1.1");
			firstTempCommand.setComment("First Command");
			Command secondTempCommand = new Command();
			secondTempCommand.setConfigMapID("1.2");
			secondTempCommand.setComment("Second Command");

			templateCommandList.add(firstTempCommand);
			templateCommandList.add(secondTempCommand);

			CommandSet stdCset = new CommandSet();

			stdCset.setConfigMapID("1");
			stdCset.setState("incomplete");
			stdCset.setComment("Test Set");
			stdCset.setVersion("3.0");

			Vector stdCommandList = new Vector();

			Command first = new Command();
			first.setConfigMapID("1.1");
			first.setComment("First Command");
			Vector firstArgs = new Vector();
			firstArgs.add("*.ini");
			first.setArgList(firstArgs);
			Param firstParam = new Param("command", "ls");
			Vector firstParams = new Vector();
			firstParams.add(firstParam);
			first.setParamList(firstParams);
			first.setState("incomplete");
			Vector firstFlags = new Vector();
			firstFlags.add("a");
			first.setFlagList(firstFlags);

			stdCommandList.add(first);

			Command second = new Command();
			second.setConfigMapID("1.2");
			second.setComment("Second Command");
			Vector secondArgs = new Vector();
			secondArgs.add("hello.world");
			second.setArgList(secondArgs);
			Param secondParam = new Param("command", "ls");
			Vector secondParams = new Vector();
			secondParams.add(secondParam);
			second.setParamList(secondParams);
			second.setState("incomplete");

			// Two parameters for the execution environment expected on the second command.
			List stdEnvParams = new Vector();
			stdEnvParams
					.add(new Param("WF_HOME",
							"/usr/local/devel/ANNOTATION/workflow"));
			stdEnvParams.add(new Param("PATH",
					"/home/testuser:/home/testuser/bin"));

			ExecEnvironment stdExecEnv = new ExecEnvironment("test.env",
					stdEnvParams);

			// Only the second expected command carries a DCE specification. same() must match it,
			// including this environment, against what buildCommand read from simple_dce.ini.
			DCESpecification stdDCESpec = new DCESpecification(null, null,
					null, "test.condor", "testuser@mail.example",
					"Linux,Solaris", "512M", 0L, true, "fast",
					"hosta.example,hostb.example", "short", "low",
					"some passthrough string", "/home/testuser", null, 0L,
					"antware", stdExecEnv, "condor", null, null, null);
			second.setDCESpecification(stdDCESpec);

			stdCommandList.add(second);

			stdCset.setCommandList(stdCommandList);

			Vector commandList = (Vector) PrivateAccessor.invoke(wfBuilder,
					"buildCommand", new Class[] { IBaseCommand.class,
							ConfigMap.class, int.class }, new Object[] {
							templateCset, configMap, new Integer(0) });

			CommandSet instanceCset = (CommandSet) commandList.elementAt(0);

			assertTrue("Command: \n"
							+ instanceCset.detailedDescription()
							+ " does not match expected command \n"
							+ stdCset.detailedDescription(), stdCset
							.same(instanceCset));
		} finally {
			wfBuilder = null;
		}
	}
	
	public void testBuildSimpleWorkflowInstanceWithDCE()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			// The same template is used in the next test too; only the config differs
			// (simple_dce.ini here, iterator_dce.ini there).
			String templateFile = testPropsDir + "simple_dce_template.xml";
			String configFile = testPropsDir + "simple_dce.ini";
			String instanceFile = "simple_dce_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			WorkflowInstanceBuilder.setAutoBuildSubflows(false);

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

		} finally {
			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = null;
		}
	}

	public void testBuildIteratorWorkflowInstanceWithDCE()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			String templateFile = testPropsDir + "simple_dce_template.xml";
			String configFile = testPropsDir + "iterator_dce.ini";
			String instanceFile = "iterator_dce_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			WorkflowInstanceBuilder.setAutoBuildSubflows(false);

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

		} finally {
			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = null;
		}
	}

	
	public void testBuildWorkflowInstanceForSpecialCharacters()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			// Template and config for special characters; the output must match its standard file
			// exactly, apart from ignored elements.
			String templateFile = testPropsDir
					+ "command_iterator_special_template.xml";
			
			String configFile = testPropsDir
					+ "command_iterator_special.ini";
			
			String instanceFile = "command_iterator_special_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			WorkflowInstanceBuilder.setAutoBuildSubflows(false);

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

		} finally {
			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = null;
		}
	}

	
	public void testBuildWorkflowInstanceWithCSV()
			throws InstanceFileCreationException, IOException, JDOMException {
		try {
			// Reuses the single-command template with a CSV config.
			String templateFile = testPropsDir + "single_command_template.xml";
			String configFile = testPropsDir + "single_command_csv.ini";
			String instanceFile = "single_command_csv_out.xml";
			String mappingFile = WorkflowConstants.MAPPINGS_FILE;

			wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
					mappingFile, instanceFile);

			WorkflowInstanceBuilder.setAutoBuildSubflows(false);

			wfBuilder.buildWorkflowInstance();

			assertTrue("The instance file \n'" + instanceFile
					+ "'\ndoes not match standard file'\n" + testPropsDir
					+ instanceFile + "'.", XMLUtils.compareDocuments(
					instanceFile, testPropsDir + instanceFile, IGNORE_ELEMENTS));

			deleteFile(instanceFile);

		} finally {
			WorkflowInstanceBuilder.setAutoBuildSubflows(true);
			wfBuilder = null;
		}
	}

	public void testBuildWorkflowInstanceFailures() {
		// Points at a template file that does not exist, to check that the build reports it.
		String templateFile = testPropsDir + "composite_template_not_there.xml";
		String configFile = testPropsDir + "composite.ini";
		String instanceFile = "composite.xml";
		String mappingFile = WorkflowConstants.MAPPINGS_FILE;

		// Construction is outside the try, so the missing template is expected to be reported by
		// buildWorkflowInstance, not by the constructor.
		wfBuilder = new WorkflowInstanceBuilder(templateFile, configFile,
				mappingFile, instanceFile);

		// Only InstanceFileCreationException is caught here. Its message is printed and the test
		// ends normally; no exception, or any other one, fails the test.
		try {
			wfBuilder.buildWorkflowInstance();
			fail("No InstanceFileCreationException for the missing template " + templateFile);
		} catch (InstanceFileCreationException e) {
			System.out.println(ExceptionHandler.buildMessage(e));
		}
	}

	public void testValidateOptions() throws InvalidFileFormatException,
			IllegalArgumentException, InvalidArgumentException {
		// Each case parses a fresh map from an argument array, then passes it to the static
		// validateOptions.
		Map arguments = null;

		// validate the template file option
		String[] args = new String[] { "-tegc_template.xml" };

		arguments = new HashMap();

		// ExtractArguments reads "-tegc_template.xml" as option t with the value that follows the
		// letter; here only -t is given.
		ExtractArguments.getOptions(args, arguments);

		// fail throws an AssertionFailedError, not an IllegalArgumentException, so it is not
		// swallowed by the catch below.
		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
			fail("Validation failed. Missing required prameters -c<configFile> and -i<InstanceFile Name>.");
		} catch (IllegalArgumentException e) {
			// do nothing. Code should come here.
		}

		// validate the config file option
		args = null;
		args = new String[] { "-ctest.ini" };

		arguments = new HashMap();

		ExtractArguments.getOptions(args, arguments);

		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
			fail("Validation failed. Missing required prameters -t<template file> and -i<instance file name>.");
		} catch (IllegalArgumentException e) {
			// do nothing. Code should come here.
		}

		// validate the instance file option
		args = null;
		args = new String[] { "-iegc.xml" };

		arguments = new HashMap();

		ExtractArguments.getOptions(args, arguments);

		// Only -i is given here, yet the test expects validation to pass.
		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
		} catch (IllegalArgumentException e) {
			fail("Validation failed even though the right parameters are specified."
					+ e.toString());
		}
	
		// validate a combination of missing required parameters
		args = null;
		args = new String[] { "-ctest.ini", "-tegc_template.xml" };

		arguments = new HashMap();

		ExtractArguments.getOptions(args, arguments);

		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
			fail("Validation Succeded despite missing required prameter -i<InstanceFile Name>.");
		} catch (IllegalArgumentException e) {
			// do nothing. Code should come here.
		}

		// validate a combination of required parameters
		args = null;
		args = new String[] { "-ctest.ini", "-tegc_template.xml", "-iegc.xml"};

		arguments = new HashMap();

		ExtractArguments.getOptions(args, arguments);

		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
		} catch (IllegalArgumentException e) {
			fail("Although all required parmeters are specified, validation failed.");
		}

		// validate -l <logs> param
		args = null;
		args = new String[] { "-ctest.ini", "-tegc_template.xml", "-iegc.xml",
				"-l" };

		arguments = new HashMap();

		// getOptions is inside the try because an option with no value, such as a bare "-l", may
		// already be rejected there with InvalidArgumentException. Either exception counts as a
		// pass.
		try {
			ExtractArguments.getOptions(args, arguments);
			WorkflowInstanceBuilder.validateOptions(arguments);
			fail("Although log file is missing validation succeeded.");
		} catch (IllegalArgumentException e) {
			// do nothing. Code should come here.
		} catch (InvalidArgumentException e) {
			// do nothing. Code should come here.
		}

		// validate -l <logs> param
		args = null;
		args = new String[] { "-ctest.ini", "-tegc_template.xml", "-iegc.xml",
				"-legc.log" };

		arguments = new HashMap();

		ExtractArguments.getOptions(args, arguments);

		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
		} catch (IllegalArgumentException e) {
			fail("Although all required parmeters are specified, validation failed.");
		}
		
		// validate -v <log level> param
		args = null;
		args = new String[] { "-ctest.ini", "-tegc_template.xml", "-iegc.xml",
				"-legc.log", "-v=" };

		arguments = new HashMap();

		// "-v=" gives the log level option an empty value. Rejection by either the parser or
		// validateOptions is accepted.
		try {
			ExtractArguments.getOptions(args, arguments);
			WorkflowInstanceBuilder.validateOptions(arguments);
			fail("Although a valid loglevel is not specified, validation succeeded.");
		} catch (IllegalArgumentException e) {
			// do nothing. Code should come here.
		} catch (InvalidArgumentException e) {
			// do nothing. Code should come here.
		}

		// validate -v <log level> param
		args = null;
		// The same options with a log level value supplied must validate without an exception.
		args = new String[] { "-ctest.ini", "-tegc_template.xml", "-iegc.xml",
				"-legc.log", "-v=3" };

		arguments = new HashMap();

		ExtractArguments.getOptions(args, arguments);

		try {
			WorkflowInstanceBuilder.validateOptions(arguments);
		} catch (IllegalArgumentException e) {
			fail("Although all required parmeters are specified, validation failed.");
		}

	}

	/**
	 * Runs the unit tests from the command line.
	 * 
	 * @param args
	 * @throws ClassNotFoundException
	 */
	public static void main(String[] args) throws ClassNotFoundException {
		String className = "org.obbetec.workflow.common.test.TestWorkflowInstanceBuilder";
		// The inherited testedClass must be set before parseArguments and runTestsFromCommandLine,
		// which run this class's tests outside an IDE or build tool.
		testedClass = Class.forName(className);
		parseArguments(className, args);
		runTestsFromCommandLine(className, args);

	}
}

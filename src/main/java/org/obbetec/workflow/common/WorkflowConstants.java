package org.obbetec.workflow.common;

import org.obbetec.antware.shared.util.AppConfig;

/**
 * Names and values shared by the workflow programs.
 */
public class WorkflowConstants {

	/** the workflow configuration, relative to the workflow home */
	public static final String WORKFLOW_CONFIG_FILE = "conf/workflow.config";

	/** the property naming the workflow home (set with -Dworkflow.home) */
	public static final String PROJECT_HOME = "workflow.home";

	/** the Castor mapping of the workflow files */
	public static final String MAPPINGS_FILE = AppConfig.getInstance(
			WORKFLOW_CONFIG_FILE).getProperty(PROJECT_HOME)
			+ "/mapping/command_set_mapping.xml";

	public static final String COMPLETE = "complete";

	public static final String INCOMPLETE = "incomplete";

	public static final String RUNNING = "running";

	public static final String PENDING = "pending";

	public static final String INTERRUPTED = "interrupted";

	public static final String FAILED = "failed";

	public static final String ERROR = "error";

	public static final String WAITING = "waiting";

	public static final String SERIAL = "serial";

	public static final String PARALLEL = "parallel";
}

/*
 * A bean of request fields for one grid job, plus jobID, gridID and executionHost, which the grid
 * fills in for each job. same compares the request fields one by one, null-safe through
 * Objects.equals, and hands execEnv to ExecEnvironment.same, so two specs for the same request
 * match across runs. clone copies the object field by field and gives the copy its own
 * ExecEnvironment, while the Date reqStartTime stays shared with the original.
 */
package org.obbetec.workflow.mapping;

import java.util.Date;
import java.util.Objects;

/**
 * How a command or set is to run on the grid (the distributed computing
 * environment): the request it becomes, and the grid's data on the job
 * (jobID, gridID, executionHost), which change from run to run.
 */
public class DCESpecification implements Cloneable {

	private String jobID;

	private String executionHost;

	private String log;

	private String specFile;

	private String mail;

	private String os;

	private String memory;

	/**
	 * Only 0 reads as unset for hasRuntime; same still compares it with ==, so 0 and any other
	 * runtime differ.
	 */
	private long runtime;

	/**
	 * Defaults to false and has no unset state, so same compares it directly.
	 */
	private boolean evictable;

	private String queue;

	private String hosts;

	private String duration;

	private String priority;

	private String passthrough;

	private String workingDir;

	private Date reqStartTime;

	/**
	 * Like jobID and executionHost, this field is left out of same; only 0 makes hasGridID false.
	 */
	private long gridID;

	private String group;

	private ExecEnvironment execEnv;

	private String type;

	private String stdin;

	private String stdout;

	private String stderr;

	public DCESpecification() {
	}

	/**
	 * Stores every argument as given, in declaration order, with no null checks or copies, so the
	 * caller's Date and ExecEnvironment stay shared with this object.
	 */
	public DCESpecification(String jobID, String executionHost, String log,
			String specFile, String mail, String os, String memory,
			long runtime, boolean evictable, String queue, String hosts,
			String duration, String priority, String passthrough,
			String workingDir, Date reqStartTime, long gridID, String group,
			ExecEnvironment execEnv, String type, String stdin, String stdout,
			String stderr) {
		this.jobID = jobID;
		this.executionHost = executionHost;
		this.log = log;
		this.specFile = specFile;
		this.mail = mail;
		this.os = os;
		this.memory = memory;
		this.runtime = runtime;
		this.evictable = evictable;
		this.queue = queue;
		this.hosts = hosts;
		this.duration = duration;
		this.priority = priority;
		this.passthrough = passthrough;
		this.workingDir = workingDir;
		this.reqStartTime = reqStartTime;
		this.gridID = gridID;
		this.group = group;
		this.execEnv = execEnv;
		this.type = type;
		this.stdin = stdin;
		this.stdout = stdout;
		this.stderr = stderr;
	}

	/**
	 * Compares everything but the grid's data on the job (jobID, gridID,
	 * executionHost).
	 * 
	 * @return true if the other specification asks for the same
	 */
	public boolean same(DCESpecification other) {
		// A null argument yields false, so a missing spec never matches even a spec with no fields
		// set.
		if (other == null) {
			return false;
		}
		// Objects.equals treats two nulls as equal, so fields unset on both sides match; the
		// execEnv test does the same by hand because ExecEnvironment.same returns false for a null
		// argument. Example: two specs that differ only in jobID and gridID give true.
		return Objects.equals(log, other.log) && Objects.equals(specFile, other.specFile)
				&& Objects.equals(mail, other.mail) && Objects.equals(os, other.os)
				&& Objects.equals(memory, other.memory) && runtime == other.runtime
				&& evictable == other.evictable && Objects.equals(queue, other.queue)
				&& Objects.equals(hosts, other.hosts) && Objects.equals(duration, other.duration)
				&& Objects.equals(priority, other.priority)
				&& Objects.equals(passthrough, other.passthrough)
				&& Objects.equals(workingDir, other.workingDir)
				&& Objects.equals(reqStartTime, other.reqStartTime)
				&& Objects.equals(group, other.group)
				&& (execEnv == null ? other.execEnv == null : execEnv.same(other.execEnv))
				&& Objects.equals(type, other.type) && Objects.equals(stdin, other.stdin)
				&& Objects.equals(stdout, other.stdout) && Objects.equals(stderr, other.stderr);
	}

	public Object clone() {
		try {
			// super.clone copies every field, including the reqStartTime reference, so the copy
			// and the original share one Date.
			DCESpecification copy = (DCESpecification) super.clone();
			// A null execEnv is left null in the copy; only a set one gets its own copy.
			if (execEnv != null) {
				copy.execEnv = (ExecEnvironment) execEnv.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; the checked exception is
			// turned into an error.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Request fields come first and the three per-job fields last; null fields print as null and
	 * execEnv uses its own toString.
	 */
	public String toString() {
		return "DCESpecification[type=" + type + ", specFile=" + specFile + ", log=" + log
				+ ", mail=" + mail + ", os=" + os + ", memory=" + memory + ", runtime=" + runtime
				+ ", evictable=" + evictable + ", queue=" + queue + ", hosts=" + hosts
				+ ", duration=" + duration + ", priority=" + priority + ", passthrough="
				+ passthrough + ", workingDir=" + workingDir + ", reqStartTime=" + reqStartTime
				+ ", group=" + group + ", execEnv=" + execEnv + ", stdin=" + stdin + ", stdout="
				+ stdout + ", stderr=" + stderr + ", jobID=" + jobID + ", gridID=" + gridID
				+ ", executionHost=" + executionHost + "]";
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getExecutionHost() {
		return executionHost;
	}

	public void setExecutionHost(String executionHost) {
		this.executionHost = executionHost;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getSpecFile() {
		return specFile;
	}

	public void setSpecFile(String specFile) {
		this.specFile = specFile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * The accessors spell OS in capitals while the field is os, so JavaBeans introspection sees a
	 * property named OS.
	 */
	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public long getRuntime() {
		return runtime;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}

	/** @return true if a runtime is set (for the mapping: 0 is not written) */
	public boolean hasRuntime() {
		return runtime != 0;
	}

	public boolean isEvictable() {
		return evictable;
	}

	public void setEvictable(boolean evictable) {
		this.evictable = evictable;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getHosts() {
		return hosts;
	}

	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPassthrough() {
		return passthrough;
	}

	public void setPassthrough(String passthrough) {
		this.passthrough = passthrough;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public Date getReqStartTime() {
		return reqStartTime;
	}

	public void setReqStartTime(Date reqStartTime) {
		this.reqStartTime = reqStartTime;
	}

	public long getGridID() {
		return gridID;
	}

	/**
	 * Any long is stored, negatives included; only 0 makes hasGridID false.
	 */
	public void setGridID(long gridID) {
		this.gridID = gridID;
	}

	/** @return true if a grid id is set (for the mapping: 0 is not written) */
	public boolean hasGridID() {
		return gridID != 0;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public ExecEnvironment getExecEnv() {
		return execEnv;
	}

	public void setExecEnv(ExecEnvironment execEnv) {
		this.execEnv = execEnv;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStdin() {
		return stdin;
	}

	public void setStdin(String stdin) {
		this.stdin = stdin;
	}

	public String getStdout() {
		return stdout;
	}

	public void setStdout(String stdout) {
		this.stdout = stdout;
	}

	public String getStderr() {
		return stderr;
	}

	public void setStderr(String stderr) {
		this.stderr = stderr;
	}
}

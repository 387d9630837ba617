/*
 * A plain holder of eight int counters and a message, each read and written through its own getter
 * and setter. Nothing here checks the counters against each other or stops them going negative.
 * clone makes a field-by-field copy, which shares nothing mutable because every field is an int or
 * an immutable String.
 */
package org.obbetec.workflow.mapping;

/**
 * The progress of a command set: how many of its entries are in each state,
 * and a message.
 */
public class CommandSetStatus implements Cloneable {

	private String message;

	private int complete;

	private int errors;

	private int failed;

	private int incomplete;

	private int interrupted;

	private int pending;

	private int running;

	private int waiting;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getErrors() {
		return errors;
	}

	public void setErrors(int errors) {
		this.errors = errors;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getIncomplete() {
		return incomplete;
	}

	public void setIncomplete(int incomplete) {
		this.incomplete = incomplete;
	}

	public int getInterrupted() {
		return interrupted;
	}

	public void setInterrupted(int interrupted) {
		this.interrupted = interrupted;
	}

	public int getPending() {
		return pending;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}

	public int getRunning() {
		return running;
	}

	public void setRunning(int running) {
		this.running = running;
	}

	public int getWaiting() {
		return waiting;
	}

	public void setWaiting(int waiting) {
		this.waiting = waiting;
	}

	public Object clone() {
		try {
			// Object.clone cannot throw here because the class implements Cloneable; the catch
			// only turns the checked exception into an error.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Lists complete, incomplete, running, pending, waiting, interrupted, failed and errors, then
	 * the message, which prints as null when unset.
	 */
	public String toString() {
		return "CommandSetStatus[complete=" + complete + ", incomplete=" + incomplete
				+ ", running=" + running + ", pending=" + pending + ", waiting=" + waiting
				+ ", interrupted=" + interrupted + ", failed=" + failed + ", errors=" + errors
				+ ", message=" + message + "]";
	}
}

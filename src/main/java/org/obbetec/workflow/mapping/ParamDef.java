package org.obbetec.workflow.mapping;

/**
 * The definition of a param: its name and a comment on it.
 */
public class ParamDef {

	private String name;

	private String comment;

	public ParamDef(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

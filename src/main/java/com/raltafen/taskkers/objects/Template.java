/*
 * Holds a message template as Strings: id, name, subject, message body and an attached file's name
 * and path. Each accessor pair stores and returns its field unchanged, and fields are null until
 * set.
 */
package com.raltafen.taskkers.objects;

public class Template
{
	
	/**
	 * The attachment's name and path are set separately, so nothing here keeps them consistent
	 * with each other.
	 */
	private String template_id,attachedfilename,attachedfilepath,subject,message,template_name;

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}
	
	public String getTemplate_name() {
		return template_name;
	}

	public void setTemplate_name(String template_name) {
		this.template_name = template_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAttachedfilename() {
		return attachedfilename;
	}

	public void setAttachedfilename(String attachedfilename) {
		this.attachedfilename = attachedfilename;
	}

	public String getAttachedfilepath() {
		return attachedfilepath;
	}

	public void setAttachedfilepath(String attachedfilepath) {
		this.attachedfilepath = attachedfilepath;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	
}

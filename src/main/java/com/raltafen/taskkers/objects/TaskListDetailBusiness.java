/*
 * Holds one work row as nine String fields, each with a getter that returns it and a setter that
 * stores it unchanged; nothing is checked or converted, so a field never set stays null.
 */
package com.raltafen.taskkers.objects;

/**
 * One work in a business's "all work" or discarded list. d_id is set only on discarded rows and is
 * the paging key there.
 */
public class TaskListDetailBusiness {
	private String job_id;
	private String job_title;
	private String category_image;
	/**
	 * The start and posted times are kept as plain text; any parsing or formatting is left to the
	 * code that reads them.
	 */
	private String job_start;
	private String address;
	private String job_posted_time;
	private String email_id;
	private String user_id;
	private String d_id;

	public String getJob_id() {
		return job_id;
	}
	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getJob_title() {
		return job_title;
	}
	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public String getCategory_image() {
		return category_image;
	}
	public void setCategory_image(String category_image) {
		this.category_image = category_image;
	}

	public String getJob_start() {
		return job_start;
	}
	public void setJob_start(String job_start) {
		this.job_start = job_start;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getJob_posted_time() {
		return job_posted_time;
	}
	public void setJob_posted_time(String job_posted_time) {
		this.job_posted_time = job_posted_time;
	}

	public String getEmail_id() {
		return email_id;
	}
	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * On rows of the all-work list this returns null, since d_id is set only on discarded rows.
	 */
	public String getD_id() {
		return d_id;
	}
	public void setD_id(String d_id) {
		this.d_id = d_id;
	}
}

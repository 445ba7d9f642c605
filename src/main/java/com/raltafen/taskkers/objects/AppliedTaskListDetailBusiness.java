/*
 * Holds one row of the business work lists as plain text. Every field is a String and starts as
 * null. Each setter stores its value as given, with no parsing or checks. So price, qttime and
 * message_count keep whatever text they were set to.
 */
package com.raltafen.taskkers.objects;

/**
 * One work a business has quoted on or won (current, won and confirm lists). user_name holds the
 * customer's name and message_count the comment count; q_id is the paging key.
 */
public class AppliedTaskListDetailBusiness {
	/**
	 * A getter on a field that was never set returns null.
	 */
	private String q_id;
	private String job_id;
	private String job_title;
	private String cat_image;
	private String address;
	/**
	 * Kept as text, so any formatting or currency sign stays as it was set.
	 */
	private String price;
	private String job_status;
	private String qttime;
	private String c_emailid;
	private String c_contactno;
	private String user_id;
	private String user_name;
	private String message_count;
	private String job_desc;

	public String getQ_id() {
		return q_id;
	}
	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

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

	public String getCat_image() {
		return cat_image;
	}
	public void setCat_image(String cat_image) {
		this.cat_image = cat_image;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	public String getJob_status() {
		return job_status;
	}
	public void setJob_status(String job_status) {
		this.job_status = job_status;
	}

	public String getQttime() {
		return qttime;
	}
	public void setQttime(String qttime) {
		this.qttime = qttime;
	}

	public String getC_emailid() {
		return c_emailid;
	}
	public void setC_emailid(String c_emailid) {
		this.c_emailid = c_emailid;
	}

	public String getC_contactno() {
		return c_contactno;
	}
	public void setC_contactno(String c_contactno) {
		this.c_contactno = c_contactno;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMessage_count() {
		return message_count;
	}
	public void setMessage_count(String message_count) {
		this.message_count = message_count;
	}

	public String getJob_desc() {
		return job_desc;
	}
	public void setJob_desc(String job_desc) {
		this.job_desc = job_desc;
	}
}

/*
 * Holds one bid's data as plain text fields, each reached through its own getter and setter with
 * no checks, conversion or derived values. There is only the default constructor, so every field
 * stays null until its setter runs, and the setters can be called in any order. Price, ratings,
 * the comment total and the ids are all kept as Strings, so any numeric parsing or formatting
 * falls to whatever code reads them.
 */
package com.raltafen.taskkers.objects;

public class Bids
{
	/**
	 * The price is kept as text exactly as set, and no numeric range or currency rule is enforced
	 * here.
	 */
	private String b_price;
	private String b_quote_time;
	private String is_hire,business_status;
	private String b_name;
	private String b_photo;
	
	/**
	 * The two ratings are held side by side, and neither is checked or compared against the other.
	 */
	private String per_rating;
	private String star_rating;
	private String b_contactno;
	
	private String total_comment;
	private String qid;
	private String business_id;
	
	private String jobhirestatus;
	
	
	public String getBusiness_status() {
		return business_status;
	}
	public void setBusiness_status(String business_status) {
		this.business_status = business_status;
	}
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getTotal_comment() {
		return total_comment;
	}
	public void setTotal_comment(String total_comment) {
		this.total_comment = total_comment;
	}
	public String getBusiness_id() {
		return business_id;
	}
	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}
	public String getB_price() {
		return b_price;
	}
	public void setB_price(String b_price) {
		this.b_price = b_price;
	}
	public String getB_quote_time() {
		return b_quote_time;
	}
	public void setB_quote_time(String b_quote_time) {
		this.b_quote_time = b_quote_time;
	}
	public String getIs_hire() {
		return is_hire;
	}
	public void setIs_hire(String is_hire) {
		this.is_hire = is_hire;
	}
	public String getB_name() {
		return b_name;
	}
	public void setB_name(String b_name) {
		this.b_name = b_name;
	}
	public String getB_photo() {
		return b_photo;
	}
	public void setB_photo(String b_photo) {
		this.b_photo = b_photo;
	}
	public String getPer_rating() {
		return per_rating;
	}
	public void setPer_rating(String per_rating) {
		this.per_rating = per_rating;
	}
	public String getStar_rating() {
		return star_rating;
	}
	public void setStar_rating(String star_rating) {
		this.star_rating = star_rating;
	}
	public String getB_contactno() {
		return b_contactno;
	}
	public void setB_contactno(String b_contactno) {
		this.b_contactno = b_contactno;
	}
	public String getJobhirestatus() {
		return jobhirestatus;
	}
	public void setJobhirestatus(String jobhirestatus) {
		this.jobhirestatus = jobhirestatus;
	}
}

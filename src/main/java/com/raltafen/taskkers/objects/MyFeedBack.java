/*
 * Holds one feedback record as plain Strings: status, job and user ids, feedback id, business name
 * and photo, two ratings, posting time and text. Each field has one getter and one setter that
 * store and return it unchanged, and all fields start null under the default constructor.
 */
package com.raltafen.taskkers.objects;

public class MyFeedBack
{
	
	/**
	 * user_id is declared here, but its accessors are getUserId and setUserId below, while status
	 * and job_id keep the underscore names in their accessors.
	 */
	private String status,job_id,user_id;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getJob_id() {
		return job_id;
	}
	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	private String feedback_id;
	private String business_name,business_photo;
	
	/**
	 * The ratings stay as text, so callers must parse them before doing any arithmetic.
	 */
	private String per_rating,star_rating; 
	
	private String postedtime,feedback;

	public void setUserId(String user_id)
	{
		this.user_id = user_id;
	}
	public String getUserId()
	{
		return user_id;
	}
	public void setFeedBackId(String feedback_id)
	{
		this.feedback_id = feedback_id;
	}
	public String getFeedBackId()
	{
		return feedback_id;
	}
	public void setBusinessName(String business_name)
	{
		this.business_name = business_name;
	}
	public String getBusinessName()
	{
		return business_name;
	}
	public void setBusinessPhoto(String business_photo)
	{
		this.business_photo = business_photo;
	}
	public String getBusinessPhoto()
	{
		return business_photo;
	}
	public void setPerRating(String per_rating)
	{
		this.per_rating = per_rating;
	}
	public String getPerRating()
	{
		return per_rating;
	}
	public void setStarRating(String star_rating)
	{
		this.star_rating = star_rating;
	}
	public String getStarRating()
	{
		return star_rating;
	}
	public void setPostedTime(String postedtime)
	{
		this.postedtime = postedtime;
	}
	public String getPostedTime()
	{
		return postedtime;
	}
	public void setFeedBack(String feedback)
	{
		this.feedback = feedback;
	}
	public String getFeedBack()
	{
		return feedback;
	}
}

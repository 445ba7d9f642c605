/*
 * Carries one comment's id, message text, posting time and sender and recipient ids as Strings,
 * each set and read through its own accessor with no validation, and every field is null until
 * set.
 */
package com.raltafen.taskkers.objects;

public class Comments
{
	private String comment_id,message,postedtime;
	
	/**
	 * Sender and recipient are independent ids, and nothing here ties them together.
	 */
	private String	 fromUserId,toUserId;
	
	
	public void setComment_id(String comment_id)
	{
		this.comment_id = comment_id;
	}
	public String getComment_id()
	{
		return comment_id;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	public String getMessage()
	{
		return message;
	}
	
	public void setPostedtime(String postedtime)
	{
		this.postedtime = postedtime;
	}
	public String getPostedtime()
	{
		return postedtime;
	}
	
	
	
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}


}

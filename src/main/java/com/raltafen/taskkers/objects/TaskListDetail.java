/*
 * Stores summary data for one job as Strings, including the title, quote and suggestion counts,
 * category name and image, and two separate status values. Accessors read and write the fields
 * directly with no checks, so any unset field returns null.
 */
package com.raltafen.taskkers.objects;

public class TaskListDetail
{
	/**
	 * JobId and CatImgName begin with a capital letter, so their setters can assign them without
	 * this, since the lower-case parameters do not shadow them.
	 */
	private String JobId,jobTitle,totalQuote,CatImgName,categoryName;
	private String totalSuggesstion,jobStatus,jobhirestatus;
	
	
	
	public String getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
	public String getJobId() 
	{
		return JobId;
	}
	public void setJobId(String jobId)
	{
		JobId = jobId;
	}
	public String getJobTitle() 
	{
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) 
	{
		this.jobTitle = jobTitle;
	}
	public String getTotalQuote() {
		return totalQuote;
	}
	public void setTotalQuote(String totalQuote) {
		this.totalQuote = totalQuote;
	}
	public String getCatImgName() {
		return CatImgName;
	}
	public void setCatImgName(String catImgName) {
		CatImgName = catImgName;
	}
	
	
	public String getTotalSuggesstion() {
		return totalSuggesstion;
	}
	public void setTotalSuggesstion(String totalSuggesstion) {
		this.totalSuggesstion = totalSuggesstion;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getJobhirestatus() {
		return jobhirestatus;
	}
	public void setJobhirestatus(String jobhirestatus) {
		this.jobhirestatus = jobhirestatus;
	}
	
	
	
}

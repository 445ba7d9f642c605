package com.raltafen.taskkers.objects;

/**
 * One row of the contest earning summary or of the leaderboard. The leaderboard reuses the fields:
 * id holds the photo path, title the rank and contest_ponits the points; in the earning summary
 * contest_ponits holds the date.
 */
public class EarningSummary {
	private String id;
	private String contest_ponits;
	private String title;
	private String fname;
	private String earn_type;
	private String user_id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getContest_ponits() {
		return contest_ponits;
	}
	public void setContest_ponits(String contest_ponits) {
		this.contest_ponits = contest_ponits;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getEarn_type() {
		return earn_type;
	}
	public void setEarn_type(String earn_type) {
		this.earn_type = earn_type;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}

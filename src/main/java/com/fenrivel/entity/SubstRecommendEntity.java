/*
 * Holds a station summary for recommendation listings: id, name, description, capacity, build
 * date, and view, recommendation and comment counts. The fields are public and also have
 * accessors.
 */
package com.fenrivel.entity;

public class SubstRecommendEntity {
	public int substid;
	public String substname;
	public String describe_;
	/**
	 * Every field except substid is text, including capacity and the three counts, so a caller
	 * must parse them before any arithmetic or sorting and must handle a null or unparsable string
	 * itself.
	 */
	public String capacity;
	public String builddate;
	public String viewcount;
	public String commendcount;
	public String commentcount;

	public int getSubstid() {
		return this.substid;
	}

	public void setSubstid(final int substid) {
		this.substid = substid;
	}

	public String getSubstname() {
		return this.substname;
	}

	public void setSubstname(final String substname) {
		this.substname = substname;
	}

	public String getDescribe_() {
		return this.describe_;
	}

	public void setDescribe_(final String describe_) {
		this.describe_ = describe_;
	}

	public String getCapacity() {
		return this.capacity;
	}

	public void setCapacity(final String capacity) {
		this.capacity = capacity;
	}

	public String getBuilddate() {
		return this.builddate;
	}

	public void setBuilddate(final String builddate) {
		this.builddate = builddate;
	}

	public String getViewcount() {
		return this.viewcount;
	}

	public void setViewcount(final String viewcount) {
		this.viewcount = viewcount;
	}

	public String getCommendcount() {
		return this.commendcount;
	}

	public void setCommendcount(final String commendcount) {
		this.commendcount = commendcount;
	}

	public String getCommentcount() {
		return this.commentcount;
	}

	public void setCommentcount(final String commentcount) {
		this.commentcount = commentcount;
	}

}

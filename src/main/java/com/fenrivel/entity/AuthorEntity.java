package com.fenrivel.entity;

/**
 * The logged-in account kept by FenriVelApp and stored in preferences. Ids and types start at -1,
 * the same values FenriVelApp reads for missing keys, so a fresh instance means nobody is logged in.
 */
public class AuthorEntity {
	public int userType = -1;//用户类型
	public int userId = -1;//用户标识
	public String userName = "";
	public String userMd5Pwd = "";
	public boolean bindFlag = false;//是否绑定专业用户
	public int bindUserType = -1;
	public int bindUserId = -1;
	public String bindUserName = "";
	public String bindRealName;
	public boolean isLocked = false;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserMd5Pwd() {
		return userMd5Pwd;
	}

	public void setUserMd5Pwd(String userMd5Pwd) {
		this.userMd5Pwd = userMd5Pwd;
	}

	public void setBindFlag(boolean bindFlag) {
		this.bindFlag = bindFlag;
	}

	public int getBindUserType() {
		return bindUserType;
	}

	public void setBindUserType(int bindUserType) {
		this.bindUserType = bindUserType;
	}

	public int getBindUserId() {
		return bindUserId;
	}

	public void setBindUserId(int bindUserId) {
		this.bindUserId = bindUserId;
	}

	public String getBindUserName() {
		return bindUserName;
	}

	public void setBindUserName(String bindUserName) {
		this.bindUserName = bindUserName;
	}

	public String getBindRealName() {
		return bindRealName;
	}

	public void setBindRealName(String bindRealName) {
		this.bindRealName = bindRealName;
	}

	public void setLocked(boolean locked) {
		this.isLocked = locked;
	}
}

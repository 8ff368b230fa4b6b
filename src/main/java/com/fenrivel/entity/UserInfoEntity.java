/*
 * Plain holder of a user's profile fields, read and written directly with no accessors; score and
 * birthday are kept as text.
 */
package com.fenrivel.entity;

public class UserInfoEntity {
	public int userid;
	public String username;
	public String password;
	public String nickname;
	public byte sex;
	public String birthday;
	public String mobile;
	public String telphone;
	public String email;
	public String area;
	public String zipcode;
	public String score;// 积分
	public String address;
	public String imageurl;

}

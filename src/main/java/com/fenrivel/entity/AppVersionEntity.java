/*
 * Holds one app version record through plain getters and setters: description, file size as text,
 * version name and number, download link and two upgrade settings. No value is checked or derived
 * here.
 */
package com.fenrivel.entity;

public class AppVersionEntity {
	 private String  verinfo; //版本描述
	 private String  filelength; //文件大小
	 private String  vername;
	 private int     vercode;
	 private String  apk_url;
	 /**
	  * Stored as a raw int, so the setter accepts any value, not only 0 or 1. Nothing in this
	  * class compares vercode with force_vercode.
	  */
	 private int     force_flag;   // 0：可选升级  1：强制升级
	 
	 /**
     * 版本升级强更新 低于这个版本全部强制升级
     */
	 private int    force_vercode;

	 
	 public String getVerinfo(){
		return verinfo;		 
	 }
	 
	 public void setVerinfo(String verinfo){
		this.verinfo=verinfo;		 
	 }
	 
	 
	 public String getFilelength(){
		 return filelength;
	 }
	 
	 public void setFilelength(String filelength){
		 this.filelength=filelength;
	 }
	
	 public String getVername() {
		 return this.vername;
	 }
	
	 public void setVername (String vername) {
		this.vername=vername;
	 }

	 public int getVercode() {
		 return vercode;
	 }

	 public void setVercode(int vercode) {
		 this.vercode = vercode;
	 }

	 public String getApk_url() {
		 return apk_url;
	 }

	 public void setApk_url(String apk_url) {
		 this.apk_url = apk_url;
	 }

	public int getForce_flag() {
		return force_flag;
	}

	 public void setForce_flag(int force_flag) {
		this.force_flag =  force_flag;
	}
	 
	 public int getForce_vercode() {
		  return force_vercode;
	 }

	 public void setForce_vercode(int force_vercode) {
		  this.force_vercode =  force_vercode;
	 }
	 
}

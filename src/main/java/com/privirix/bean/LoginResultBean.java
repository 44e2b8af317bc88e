/*
 * User profile record with every field a string, including hm_token. Only hm_token, realname,
 * idcard and point have setters; the other fields can only be read.
 */
package com.privirix.bean;

public class LoginResultBean {
	private String id; // 用户id
	private String username; // 登录名
	private String hm_token;
	private String nickname; // 昵称
	private String realname; // 真实姓名
	private String idcard; // 身份证号
	private String mobile;
	private String email;
	private String sex;
	private String birthday;
	private String appFrom; // 第三方来源 qq/weibo/weixin
	/**
	 * Points are kept as a string, so any arithmetic needs parsing first.
	 */
	private String point; // 积分
	private String school; // 学校
	private String studentCard; // 学生证

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getHm_token() {
		return hm_token;
	}

	public void setHm_token(String hm_token) {
		this.hm_token = hm_token;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAppFrom() {
		return appFrom;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getSchool() {
		return school;
	}

	public String getStudentCard() {
		return studentCard;
	}
}

/*
 * Plain data holder for the user account. Every numeric field is a boxed type, so any of them is
 * null until set, and code that unboxes status, id, level or score must check first. The cloud
 * play screen uses the passport and the id's string form as its request keys.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 用户 (status: 0 已登录, 3 用户名或密码错误, 4 帐号未激活)
 */
public class User {
	/**
	 * Null until set; compare it against the codes in the class comment.
	 */
	private Integer status;
	/**
	 * Callers turn it into a string with toString, which needs it to be set first.
	 */
	private Long id;
	private String passPort;
	private String nickName;
	private Integer level;
	private Integer score;
	private String sex;
	private String birthday;
	private String mobile;
	private String mail;
	private String smallPhoto;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPassPort() {
		return passPort;
	}

	public void setPassPort(String passPort) {
		this.passPort = passPort;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSmallPhoto() {
		return smallPhoto;
	}

	public void setSmallPhoto(String smallPhoto) {
		this.smallPhoto = smallPhoto;
	}
}

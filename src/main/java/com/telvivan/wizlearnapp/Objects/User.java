/*
 * Plain holder for a user's name and avatar string, both null until set, with no parsing or
 * parceling.
 */
package com.telvivan.wizlearnapp.Objects;

public class User {
	private String UserName;
	private String UserAvatar;
	
	public String getUserName() {
		return UserName;
	}
	
	public void setUserName(String userName) {
		this.UserName = userName;
	}
	
	public String getUserAvatar() {
		return UserAvatar;
	}
	
	public void setUserAvatar(String userAvatar) {
		this.UserAvatar = userAvatar;
	}

}

/*
 * Holds a third-party account's platform, token, id, name, picture and gender in final fields set
 * once by the constructor, with getters for reading them. Being Serializable, it can be passed
 * whole between screens, for example in an Intent extra.
 */
package com.welretra.diafeel.bean;

import java.io.Serializable;

/**
 * A third-party account (platform, token, id, name, picture, gender) used to sign in or sign up.
 */
public class OAuthUserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so an instance cannot change after it is built.
	 */
	private final String platformName;
	private final String token;
	private final String userId;
	private final String userName;
	private final String userIcon;
	private final String userGender;

	public OAuthUserInfo(String platformName, String token, String userId, String userName, String userIcon,
			String userGender) {
		this.platformName = platformName;
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = userGender;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}

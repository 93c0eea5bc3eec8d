/*
 * Serializable bean of settings for a suspended window. It holds int values for the logo, account,
 * community, FAQ and hide images, the community and FAQ URLs, an app id and key, and two separate
 * VK invite values. Fields left unset stay 0, null or false. Since no serialVersionUID is
 * declared, adding or removing fields changes the default one that Java serialization computes.
 */
package com.jaldedex.jlsdk.base;

import java.io.Serializable;

public class SuspendedWindowBase implements Serializable{
	private int VKInvite;
	private int logoImage;
	private int accountImage;
	private int communityImage;
	private int faqImage;
	private int goneImage;
	private String communityUrl;
	private String faqUrl;
	/**
	 * Kept apart from the int VKInvite field: isVKInvite reads this one, and getVKInvite reads the
	 * int.
	 */
	private boolean IsVKInvite = false;
	private String appId;
	private String appKey;

	public boolean isVKInvite() {
		return IsVKInvite;
	}

	/**
	 * The boolean overload writes IsVKInvite only, so setVKInvite(true) and setVKInvite(1) change
	 * different fields.
	 */
	public void setVKInvite(boolean VKInvite) {
		IsVKInvite = VKInvite;
	}

	/**
	 * Lists every field, appId and appKey included.
	 */
	@Override
	public String toString() {
		return "SuspendedWindowBase{" +
				"logoImage=" + logoImage +
				", accountImage=" + accountImage +
				", communityImage=" + communityImage +
				", faqImage=" + faqImage +
				", goneImage=" + goneImage +
				", VKInvite=" + VKInvite +
				", communityUrl='" + communityUrl + '\'' +
				", faqUrl='" + faqUrl + '\'' +
				", appId='" + appId + '\'' +
				", appKey='" + appKey + '\'' +
				", IsVKInvite=" + IsVKInvite +
				'}';
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getLogoImage() {
		return logoImage;
	}
	public void setLogoImage(int logoImage) {
		this.logoImage = logoImage;
	}
	public int getAccountImage() {
		return accountImage;
	}
	public void setAccountImage(int accountImage) {
		this.accountImage = accountImage;
	}
	public int getCommunityImage() {
		return communityImage;
	}
	public void setCommunityImage(int communityImage) {
		this.communityImage = communityImage;
	}
	public int getFaqImage() {
		return faqImage;
	}
	public void setFaqImage(int faqImage) {
		this.faqImage = faqImage;
	}
	public int getGoneImage() {
		return goneImage;
	}
	public void setGoneImage(int goneImage) {
		this.goneImage = goneImage;
	}
	public String getCommunityUrl() {
		return communityUrl;
	}
	public void setCommunityUrl(String communityUrl) {
		this.communityUrl = communityUrl;
	}
	public String getFaqUrl() {
		return faqUrl;
	}
	public void setFaqUrl(String faqUrl) {
		this.faqUrl = faqUrl;
	}
	public int getVKInvite() {
		return VKInvite;
	}
	/**
	 * The int overload writes VKInvite only and leaves the IsVKInvite flag alone.
	 */
	public void setVKInvite(int VKInvite) {
		this.VKInvite = VKInvite;
	}

}

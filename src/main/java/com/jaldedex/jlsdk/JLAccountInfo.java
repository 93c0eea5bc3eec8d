/*
 * A mutable holder for one logged-in account: a private string field for each value, each with a
 * getter and a setter, and no checks, so any field may be null. MainBase.login reads every getter
 * in turn and sends each value to Lua under the field's own name. Adding, removing or renaming a
 * field therefore also means changing that list of puts.
 */
package com.jaldedex.jlsdk;

/**
 * 登录成功后交给游戏的账号信息 (OnLoginProcessListener.finishLoginProcess)。
 * Filled by SDKManager.LoginCallback from the server's "Content" object; every value is a string.
 */
public class JLAccountInfo {
	/**
	 * uid and token reach Lua as "uid" and "token". Nothing here requires them to be set, and a
	 * null one is left out of the login JSON.
	 */
	private String uid;
	private String token;
	private String nickName;
	private String birth;
	private String sex;
	/**
	 * partnerId, partnerUid and partnerToken are passed on unchanged, each under the JSON key of
	 * the same name.
	 */
	private String partnerId;
	private String partnerUid;
	private String partnerToken;
	private String phone;
	private String email;
	private String userName;
	private String imageUrl;
	/**
	 * isBind, isUpdate and isSecure are flags kept as strings rather than booleans, so anyone
	 * reading them compares text.
	 */
	private String isBind;
	private String isUpdate;
	private String isSecure;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerUid() {
		return partnerUid;
	}

	public void setPartnerUid(String partnerUid) {
		this.partnerUid = partnerUid;
	}

	public String getPartnerToken() {
		return partnerToken;
	}

	public void setPartnerToken(String partnerToken) {
		this.partnerToken = partnerToken;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getIsSecure() {
		return isSecure;
	}

	public void setIsSecure(String isSecure) {
		this.isSecure = isSecure;
	}
}

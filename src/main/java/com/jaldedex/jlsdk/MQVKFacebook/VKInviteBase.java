/*
 * A mutable record for one friend in a VK invite list, with plain getters and setters and no
 * checks. The first_name and last_name fields and their accessors keep the underscored names as
 * they stand.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

/**
 * VK 邀请列表的一行：好友 id、名字、头像，是否可邀请 (invite) 以及按钮文字。
 */
public class VKInviteBase {
    private String id;
    private String first_name;
    private String last_name;
    private String photo;
    /**
     * invite is a primitive boolean, so it reads false until setInvite is called. Its getter is
     * getInvite, not isInvite.
     */
    private boolean invite;
    private String btntext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean getInvite() {
        return invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public String getBtntext() {
        return btntext;
    }

    public void setBtntext(String btntext) {
        this.btntext = btntext;
    }
}

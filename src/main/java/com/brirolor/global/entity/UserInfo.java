package com.brirolor.global.entity;

/**
 * The logged-in user, as /api/app/login returns it.
 */
public class UserInfo {

    private String id;
    private String account;
    private String comId;
    private String communityName;
    /** "0": no tab pages for this user (login goes back to the login screen). */
    private String indexType;
    /** "0": no password set yet (MainActivity asks for one). */
    private String setPwd;
    private String isNewUser;
    private String headImage;
    private String nickName;
    /** "1": female. */
    private String gender;
    /** The user's house (room), sent with door unlock and calls. */
    private String houseId;
    /** "1": the room binding was approved (door access allowed). */
    private String isAudited;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getComId() {
        return comId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getIndexType() {
        return indexType;
    }

    public String getSetPwd() {
        return setPwd;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getIsAudited() {
        return isAudited;
    }
}

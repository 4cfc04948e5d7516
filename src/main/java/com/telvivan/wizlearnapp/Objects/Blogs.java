/*
 * Holds the listing data for one blog. The public fields keep server-style names, and the
 * accessors expose them under shorter names: getUserName reads BlogOwner_UserName, getBlogCount
 * reads BlogPost_Count, getPermission reads BlogPermission_Permission and getCreatedTime reads
 * BlogCreateDate. The private isMe flag is marked @FieldExclude, like isChecked in BlogPostTags,
 * and can be changed only through setMe.
 */
package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearn.annotation.FieldExclude;

public class Blogs {
    /**
     * Private, unlike the data fields, so only setMe changes it; it starts false.
     */
    @FieldExclude
    private boolean isMe;

    public String BlogOwner_UserName;
    public int BlogPost_Count;
    public int BlogPermission_Permission;
    public String BlogTitle;
    public int BlogID;
    public String BlogOwner;
    public int BlogType;
    /**
     * The creation date stays a raw String, and no date parsing happens in this class.
     */
    public String BlogCreateDate;
    public boolean IsParent;

    public Blogs() {

    }

    public String getUserName() {
        return BlogOwner_UserName;
    }

    public void setUserName(String userName) {
        BlogOwner_UserName = userName;
    }

    public int getBlogCount() {
        return BlogPost_Count;
    }

    public void setBlogCount(int blogCount) {
        BlogPost_Count = blogCount;
    }

    public int getPermission() {
        return BlogPermission_Permission;
    }

    public void setPermission(int permission) {
        BlogPermission_Permission = permission;
    }

    public String getTitle() {
        return BlogTitle;
    }

    public void setTitle(String title) {
        BlogTitle = title;
    }

    public int getBlogID() {
        return BlogID;
    }

    public void setBlogID(int blogID) {
        BlogID = blogID;
    }

    /**
     * Despite the accessor name, this returns BlogOwner exactly as stored, and nothing here
     * encodes or decodes it.
     */
    public String getEncryptedUserName() {
        return BlogOwner;
    }

    public void setEncryptedUserName(String encryptedUserName) {
        BlogOwner = encryptedUserName;
    }

    public int getType() {
        return BlogType;
    }

    public void setType(int type) {
        BlogType = type;
    }

    public String getCreatedTime() {
        return BlogCreateDate;
    }

    public void setCreatedTime(String createdTime) {
        BlogCreateDate = createdTime;
    }

    /**
     * The field IsParent is exposed through JavaBean boolean naming, so the pair is isParent and
     * setParent.
     */
    public boolean isParent() {
        return IsParent;
    }

    public void setParent(boolean parent) {
        IsParent = parent;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }
}

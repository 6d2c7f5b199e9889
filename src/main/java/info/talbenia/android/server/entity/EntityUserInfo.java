/*
 * The user profile: a display name, an avatar id, and an id and a name for each of two linked
 * social accounts. Every field has a getter and a setter.
 */
package info.talbenia.android.server.entity;

/**
 * The local user profile. avatarId 0 means none; an empty fbId or vkId means not connected.
 */
public class EntityUserInfo {

    /**
     * String fields start as "" rather than null, so callers can test isEmpty without a null
     * check, as long as no setter stores a null.
     */
    private String name = "";
    /**
     * Starts at 0, the value that means no avatar.
     */
    private int avatarId;
    private String fbId = "";
    private String fbName = "";
    private String vkId = "";
    private String vkName = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getVkId() {
        return vkId;
    }

    public void setVkId(String vkId) {
        this.vkId = vkId;
    }

    public String getVkName() {
        return vkName;
    }

    public void setVkName(String vkName) {
        this.vkName = vkName;
    }
}

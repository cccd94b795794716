/*
 * Serializable public fields for one user icon: position, self, gender and follower flags, avatar,
 * hat and profile types, id, image URL and nickname.
 */
package com.synoria.bean;

import java.io.Serializable;

public class MrBoobuzIconBean implements Serializable {
    public double x;
    public double y;
    public boolean bIsMe;
    public boolean bMale;
    public boolean bIsMyFollower;
    public int nAvatarType;
    public int nHatType;
    public int nProfileType;
    public long lBoobuzId;
    public String sImageUrl;
    public String sNickName;
}

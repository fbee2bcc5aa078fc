// Stand-in for the Baichuan sign-in SDK's Session: the signed-in user's nick, avatar and open id.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
    public String openId;

    public Session() {
    }
}

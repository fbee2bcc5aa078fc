// Stand-in for the Baichuan sign-in SDK's AlibcLogin: it never signs anyone in by itself.
// showLogin answers "not signed in" unless a test's own call to setSession gave it a session.
// Callbacks are called at once, on the caller's thread.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    public static final int NOT_SIGNED_IN = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** Only a test's own call gives a session; the app never calls this. Null signs out. */
    public void setSession(Session session) {
        this.session = session;
    }

    public void showLogin(AlibcLoginCallback callback) {
        Session s = session;
        if (s != null) {
            callback.onSuccess(0, s.openId, s.nick);
        } else {
            callback.onFailure(NOT_SIGNED_IN, "not signed in");
        }
    }

    /** The given session, or an empty one (fields null) when signed out; never null. */
    public Session getSession() {
        return session != null ? session : new Session();
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        callback.onSuccess(0, null, null);
    }
}

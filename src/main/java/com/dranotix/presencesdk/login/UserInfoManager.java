package com.dranotix.presencesdk.login;

/** Information on the signed-in members. */
public class UserInfoManager {

    /** A signed-in member, reported to {@link PresenceSimpleLoginListener#onMemberUpdated}. */
    public static class MemberInfo {
    }
}

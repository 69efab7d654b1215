package com.zenritor.android.utils;

import android.util.Base64;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The client nonce and SSO token that let Experience trust the fan's identity. */
public class ExpSecurityUtils {

    private static final String ALGORITHM = "HmacSHA256";

    public static String generateClientNonce() {
        return UUID.randomUUID().toString();
    }

    /** HMAC-SHA256 (base64) of email, account id, nonce and client nonce, keyed with the SDK's SSO signing key. */
    public static String generateSsoToken(UserInfo userInfo, String cnonce) {
        String message = userInfo.getEmail() + ":" + userInfo.getUserAccountId() + ":" + userInfo.getNonce() + ":" + cnonce;
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(ExperienceSDK.getSsoSigningKey().getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return Base64.encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

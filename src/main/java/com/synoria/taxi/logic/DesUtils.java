package com.synoria.taxi.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.synoria.utils.SynoriaApplication;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved login before it is written to the app's private folder. The key is made
 * once per installation and kept in the app's private preferences; each text gets its own IV,
 * stored in front of the cipher text (Base64).
 */
public class DesUtils {
    private static final String PREFS = "login_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final SecretKeySpec key;

    public DesUtils() {
        SharedPreferences prefs = SynoriaApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        byte[] raw;
        if (stored == null) {
            raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            prefs.edit().putString("key", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(raw, "AES");
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** "" for an empty text; throws for a text not made by encrypt with this installation's key. */
    public String decrypt(String text) throws Exception {
        if (text == null || text.trim().length() == 0) {
            return "";
        }
        byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}

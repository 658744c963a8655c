/*
 * Wraps one shared Encryptor that encrypts and decrypts byte arrays with InitController's random
 * key. The key is set again before every call, so a key change in InitController applies to the
 * next call. Any failure is printed and returned as null, so callers must check the result.
 */
package com.ixmebex.sdk.controller;

import com.ixmebex.sdk.utils.crypt.Encryptor;

public class CryptoManager {
    
    private static CryptoManager instance = null;
    private Encryptor cipher ;
    public CryptoManager() {
        cipher = new Encryptor();
    }
    public static CryptoManager getInstance() {
        // Lazy singleton without locking; the constructor is public too, so other instances with
        // their own Encryptor can exist.
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }
    
    /**
     * encrypt message with random-key; null when it cannot be encrypted
     */
    public byte[] encrypt(byte[] src) {
        try {
            byte[] ret = src;
            //set the random-key
            cipher.setKey(InitController.getInstance().getRandomKey());
            ret = cipher.encrypt(ret);
            
            return ret;
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
    }

    /**
     * decrypt message with random-key; null when it cannot be decrypted
     */
    public byte[] decrypt(byte[] src) {
        try {
            byte[] ret = src;
            //set the random-key
            cipher.setKey(InitController.getInstance().getRandomKey());
            ret = cipher.decrypt(ret);
            
            return ret;
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
    }
}

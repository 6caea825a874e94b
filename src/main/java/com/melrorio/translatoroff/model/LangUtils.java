/*
 * Mutable holder of two strings reached through getLang and getCode, an int and a further string,
 * with no validation or link between the values.
 */
package com.melrorio.translatoroff.model;

/**
 * getCode/setCode use mCode and getLang/setLang use mLang. downloaded starts at 0 and micCode at
 * null.
 */
public class LangUtils {
    private String mLang;
    private String mCode;
    /**
     * Any int is accepted here, including negatives, because setDownloaded stores its argument
     * unchecked.
     */
    private int downloaded;
    private String micCode;

    public String getCode() {
        return mCode;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public String getLang() {
        return mLang;
    }

    public String getMicCode() {
        return micCode;
    }


    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public void setMicCode(String micCode) {
        this.micCode = micCode;
    }

}

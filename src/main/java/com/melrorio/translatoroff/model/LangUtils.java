package com.melrorio.translatoroff.model;

/**
 * getCode/setCode use mCode and getLang/setLang use mLang. downed starts at 0 and micCode at null.
 */
public class LangUtils {
    private String mLang;
    private String mCode;
    private int downed;
    private String micCode;

    public String getCode() {
        return mCode;
    }

    public int getDowned() {
        return downed;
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

    public void setDowned(int downed) {
        this.downed = downed;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public void setMicCode(String micCode) {
        this.micCode = micCode;
    }

}

package com.melrorio.translatoroff.model;

/**
 * Mutable holder with no validation. Unset string fields stay null and regId stays 0 until its
 * setter runs, so readers must handle both.
 */
public class ConModel {
    private String translate;

    private int regId;

    private String speech;

    private String srcLang;

    private String tarLang;

    public int getRegId() {
        return regId;
    }

    public String getSpeech() {
        return speech;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getTarLang() {
        return tarLang;
    }

    public String getTranslate() {
        return translate;
    }


    public void setRegId(int regId) {
        this.regId = regId;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public void setTarLang(String tarLang) {
        this.tarLang = tarLang;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }


}

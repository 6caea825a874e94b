package com.melrorio.translatoroff.model;

/**
 * Mutable holder with no validation. Unset string fields stay null and speakerId stays 0 until its
 * setter runs, so readers must handle both.
 */
public class ConModel {
    private String translate;

    private int speakerId;

    private String speech;

    private String srcLang;

    private String tarLang;

    public int getSpeakerId() {
        return speakerId;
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


    public void setSpeakerId(int speakerId) {
        this.speakerId = speakerId;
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

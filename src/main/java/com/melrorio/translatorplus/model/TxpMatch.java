/*
 * Gson-mapped item holding the segment and translation strings read from JSON keys of the same
 * names.
 */
package com.melrorio.translatorplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TxpMatch {

    /**
     * When a JSON object lacks one of these keys, Gson leaves that field null.
     */
    @SerializedName("segment")
    @Expose

    private String segment;
    @SerializedName("translation")
    @Expose

    private String translation;

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}

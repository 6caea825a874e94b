/*
 * Mutable record of one text pair, holding two language strings, a source text, a target text and
 * an int id. Strings start null and the id 0 until set, and no setter checks its input.
 */
package com.melrorio.translatoroff.model;

public class DbModel {
    /**
     * Backs getId and setId despite the underscore in its name.
     */
    private int _id;

    private String srcLang;

    private String tarLang;

    private String srcText;

    private String tarText;

    public int getId() {
        return _id;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getTarLang() {
        return tarLang;
    }

    public String getTarText() {
        return tarText;
    }


    public void setId(int _id) {
        this._id = _id;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public void setTarLang(String tarLang) {
        this.tarLang = tarLang;
    }

    public void setTarText(String tarText) {
        this.tarText = tarText;
    }

}

/*
 * Mutable record for one dictionary entry. Gson fills extra, definition, id, term and pos from
 * JSON by their serialized names. favourite, history, pref and wid carry no annotations and are
 * set through the setters. When Gson is built to honour Expose, only the annotated fields take
 * part in parsing.
 */
package com.melrorio.urdulgovdict.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DictModel {
    /**
     * extra has no getter or setter, so its value can only come from parsing.
     */
    @SerializedName("Extra")
    @Expose
    private Object extra;

    @SerializedName("definition")
    @Expose
    private String description;

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("term")
    @Expose
    private String word;

    //pos
    @SerializedName("pos")
    @Expose
    private String pos;

    /**
     * These four are outside the serialized-name mapping and stay 0 until their setters run.
     */
    private int favourite;
    private int history;
    private int pref;
    private int wid;
    //=========================Getters
    public String getDescription() {
        return description;
    }

    public int getFavourite() {
        return favourite;
    }

    public int getHistory() {
        return history;
    }

    public int getId() {
        return id;
    }

    public String getPos() {
        return pos;
    }

    public int getPref() {
        return pref;
    }

    public int getWid() {
        return wid;
    }

    public String getWord() {
        return word;
    }

    //==================Setters
    public void setDescription(String description) {
        this.description = description;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setPref(int pref) {
        this.pref = pref;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public void setWord(String word) {
        this.word = word;
    }
}

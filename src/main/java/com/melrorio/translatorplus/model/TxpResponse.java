/*
 * Gson target for a response body whose matches array becomes a list of TxpMatch.
 */
package com.melrorio.translatorplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TxpResponse {

    /**
     * Stays null when the JSON has no matches key, so callers must check.
     */
    @SerializedName("matches")
    @Expose
    private List<TxpMatch> matches = null;

    public List<TxpMatch> getMatches() {
        return matches;
    }
}

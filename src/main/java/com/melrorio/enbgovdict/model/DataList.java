/*
 * Gson model for the search response: the JSON "data" array fills a list of DictModel entries,
 * which stays null when the key is missing.
 */
package com.melrorio.enbgovdict.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melrorio.urdulgovdict.model.DictModel;

import java.util.List;

public class DataList {

    @SerializedName("data")
    @Expose
    private List<DictModel> data = null;

    public List<DictModel> getData() {
        return data;
    }

    public void setData(List<DictModel> data) {
        this.data = data;
    }

}

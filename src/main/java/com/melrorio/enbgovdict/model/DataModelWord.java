package com.melrorio.enbgovdict.model;

/**
 * One English word from the offline word list. The first field is never read by the screens.
 */
public class DataModelWord {

    private final String id;
    private final String word;

    public DataModelWord(String id, String word) {
        this.id = id;
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}

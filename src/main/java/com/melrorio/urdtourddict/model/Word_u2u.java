/*
 * Immutable record pairing an id and a word with its equivalent word; id and word are public
 * fields, while equi_word is read only through its getter.
 */
package com.melrorio.urdtourddict.model;

public class Word_u2u {
    public final int id;
    public final String word;
    private final String equi_word;

    public Word_u2u(int id, String word, String equi_word) {
        this.id = id;
        this.word = word;
        this.equi_word = equi_word;
    }

    //=====================Getters
    public String getEqui_word() {
        return equi_word;
    }
    public String getWord() {
        return word;
    }
    public int getId() {
        return id;
    }
}

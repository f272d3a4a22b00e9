/*
 * Film details on an article, mapped from JSON, including year and runtime as integers and the
 * theaters showing it; originalTitle reads "original_title".
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Movie {
    @SerializedName("original_title")
    public String originalTitle;
    public int year;
    public ArrayList<String> genres;
    public int runtime;
    public String rating;
    public ArrayList<Theater> theaters;
    public ArrayList<String> actors;
    public ArrayList<String> writers;
    public ArrayList<String> producers;
}

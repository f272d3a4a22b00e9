/*
 * One theater showing a film, with its showtimes read from "showtimes" into schedule.
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Theater {
    public String name;
    public String address;
    public String phone;
    public String url;
    @SerializedName("showtimes")
    public ArrayList<String> schedule;
}

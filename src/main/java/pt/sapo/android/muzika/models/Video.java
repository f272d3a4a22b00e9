/*
 * Video attached to an article's media; directUrl and synopsis read the "direct_url" and "synopse"
 * keys.
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

public class Video {
    public String id;
    public String title;
    public String url;
    @SerializedName("direct_url")
    public String directUrl;
    public int time;
    public String thumbnail;
    @SerializedName("synopse")
    public String synopsis;
}

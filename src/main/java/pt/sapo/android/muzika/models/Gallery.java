/*
 * Photo gallery attached to an article's media, with its photo count read from "total_photos".
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Gallery {
    @SerializedName("total_photos")
    public int totalPhotos;

    public ArrayList<Image> photos;
}

/*
 * Holds one article as mapped from JSON by Gson, with SerializedName linking subTitle to
 * "subtitle" and usersGoing to "users_going". The has* checks guard the nested, nullable parts
 * before callers read them. hasVideo needs media, its video and a non-empty url, and
 * hasVideoThumbnail also needs a non-empty thumbnail. hasPhotos needs a gallery counting more than
 * one photo, and hasSeveralImages needs more than one image.
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Article {
    public String id;
    public String title;
    @SerializedName("subtitle")
    public String subTitle;
    public String author;
    public String date;
    public String text;
    public String terms;
    public String link;
    public ArrayList<String> types;
    public String tags;
    public ArrayList<Image> images;
    public Media media;
    public Movie movie;
    public Venue venue;
    public String schedule;
    @SerializedName("users_going")
    public ArrayList<String> usersGoing;
    public String winners;

    public boolean hasVideo(){
        return media != null && media.video != null && media.video.url != null && !media.video.url.isEmpty();
    }

    public boolean hasImages(){
        return images != null && !images.isEmpty();
    }

    public boolean hasPhotos(){
        return media != null &&
                media.gallery != null &&
                media.gallery.totalPhotos > 1;
    }

    public boolean hasSeveralImages(){
        return images != null && images.size() > 1;
    }

    public boolean hasVideoThumbnail(){
        return hasVideo() && media.video.thumbnail != null && !media.video.thumbnail.isEmpty();
    }

    public boolean hasUsersGoing() {
        return usersGoing != null && usersGoing.size() > 0;
    }
}

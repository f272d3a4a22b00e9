/*
 * Plain holder for one image's title, description, type and path.
 */
package pt.sapo.android.muzika.models;

public class Image {
    public String title;
    public String description;
    public String type;
    public String path;
}

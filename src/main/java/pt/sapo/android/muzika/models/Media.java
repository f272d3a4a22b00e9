/*
 * Optional video and photo gallery attached to an article.
 */
package pt.sapo.android.muzika.models;

public class Media {
    public Video video;

    public Gallery gallery;
}

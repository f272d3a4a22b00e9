/*
 * Paging data for an article list, with its JSON keys renamed; VideosFragment compares total
 * against its cache size to stop loading more.
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

public class Pagination {
    @SerializedName("limit")
    public int pageSize;
    @SerializedName("total_articles")
    public int total;

    @SerializedName("total_pages")
    public int pages;

    @SerializedName("current_page")
    public int page;
}

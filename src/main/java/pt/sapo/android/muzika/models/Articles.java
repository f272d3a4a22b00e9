/*
 * One page of articles, plus the pagination counts that come with it.
 */
package pt.sapo.android.muzika.models;

import java.util.ArrayList;

public class Articles {
	public Pagination pagination;
    public ArrayList<Article> articles;
}

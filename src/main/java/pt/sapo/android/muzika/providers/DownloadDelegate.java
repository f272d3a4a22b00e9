/*
 * Callback that receives the articles an ArticlesProvider fetched, on the main thread.
 */
package pt.sapo.android.muzika.providers;

import pt.sapo.android.muzika.models.Articles;

public interface DownloadDelegate 
{
	public void downloadComplete(Articles data);
}

/*
 * Fetches one page of articles for a given action off the main thread, then passes the result to a
 * delegate on the main thread. The delegate is held weakly, so a task that outlives its screen
 * drops the result instead of keeping that screen alive.
 */
package pt.sapo.android.muzika.providers;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pt.sapo.android.muzika.Constants;
import pt.sapo.android.muzika.models.Articles;
import pt.sapo.android.muzika.services.HttpBroker;
import pt.sapo.mobile.android.sapokit.common.Log;

public class ArticlesProvider extends AsyncTask<Void, Void, Void>
{
	private WeakReference<DownloadDelegate> delegate;
	private Constants.ACTION action;
	private int page;
	private int pageSize;
	
	private Articles data;
	
	public ArticlesProvider(DownloadDelegate delegate, Constants.ACTION action, int page, int pageSize) {
		super();
		this.delegate = new WeakReference<DownloadDelegate>(delegate);
		this.action = action;
		this.page = page;
		this.pageSize = pageSize;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) 
	{
		// Kept in a field because onPostExecute reads it; the task's own result type is Void.
		data = HttpBroker.getHttpGeneric(action, page, pageSize);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		
		if(isCancelled() || this.delegate == null)
		{
			Log.v("Muzika", "null delegate or cancelled");
			return;
		}
		
		DownloadDelegate t = this.delegate.get();
		if(t != null)
			t.downloadComplete(this.data);
		else
			Log.v("Muzika", "destroyed delegate");
		
	}

}

/*
 * Base class for the app's fragments that sets the activity title, drives the action bar's
 * indeterminate progress indicator and reports analytics. Subclasses fill titleResourceId,
 * section, subSection and content before onActivityCreated, which sets the title through
 * MainActivity and sends a page request. Subclasses then call trackPageView, which reports a
 * refresh after showErrorView and a plain view otherwise. hideActionBarProgress waits while
 * thumbnail tasks are running, or on its first call after onActivityCreated, and polls every half
 * second through CheckThreadsTask until it can hide the indicator and cancel the timer.
 */
package pt.sapo.android.muzika.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.models.AnalyticsContent;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.providers.AsyncBitmapProviderThumbs;
import pt.sapo.android.muzika.services.Analytics;
import pt.sapo.mobile.android.sapokit.annotation.SapoSherlockFragment;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;
import pt.sapo.mobile.android.sapokit.common.Log;

@SapoSherlockFragment
public abstract class BaseFragment extends pt.sapo.mobile.android.sapokit.activity.SapoSherlockFragment
{
	protected String section;
	protected String subSection;
	protected AnalyticsContent content = new AnalyticsContent();
	protected int titleResourceId;
	protected BaseFragment self;
	private Timer timer;
	/**
	 * Set by showErrorView and cleared by the next trackPageView, so only the first view after an
	 * error counts as a refresh.
	 */
	private boolean fromError;
	/**
	 * True from onActivityCreated until the first hideActionBarProgress call, so that first call
	 * starts polling even with zero running tasks.
	 */
	private boolean firstHideProgressTime;

	// Public methods
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		self = this;
	}
	
	@Timestamp
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
				
		// A value of 0 means the subclass never set a title resource.
		if(titleResourceId > 0)
		{
			((MainActivity)getActivity()).setTitleByResourceId(titleResourceId);
		}
		else
		{
			Log.v("Muzika", "Every Fragment should have the titleResourceId defined.");
		}
		
		firstHideProgressTime = true;
		
		trackPageRequest();		
	}
	
	// Protected methods
	
	protected void startUp()
	{
		
	}

	protected void showActionBarProgress()
	{
		if (getActivity() != null)
		{
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	protected void hideActionBarProgress()
	{
		int tasks = AsyncBitmapProviderThumbs.getTaskCount();

		// Example: on the first call with 0 tasks the timer starts; 500 ms later CheckThreadsTask
		// calls again with the flag cleared, still 0 tasks, so the indicator is hidden and the
		// timer cancelled.
		if (tasks != 0 || firstHideProgressTime)
		{
			// Only one timer exists at a time, so repeated calls while polling add no extra
			// schedules.
			if (timer == null)
			{
				timer = new Timer();
				timer.scheduleAtFixedRate(new CheckThreadsTask(), 500, 500);
			}
		}
		else
		{
			reallyHideActionBarProgress();
		}

		firstHideProgressTime = false;
	}

	private void reallyHideActionBarProgress()
	{
		if (getActivity() != null)
		{
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
		
		if (timer != null)
		{
			timer.cancel();
			// Cleared so a later hideActionBarProgress can create a new timer, because a cancelled
			// Timer cannot be scheduled again.
			timer = null;
		}
	}

	protected void showErrorView()
	{
		fromError = true;
		getActivity().setProgressBarIndeterminateVisibility(false);
		MainActivity.instance.addErrorFragment();
		Analytics.sendPageError(this);
	}
	
	// Inner classes
	
	public class CheckThreadsTask extends TimerTask
	{
		@Override
		public void run()
		{
			// TimerTask runs on the timer's own thread, so the check is posted to the UI thread
			// before it touches the activity.
			MainActivity.instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideActionBarProgress();
				}
			});
		}
	};
	
	// Analytics
	
	public String getSection()
	{
		return section;
	}

	public String getSubSection()
	{
		return subSection;
	}
	
	public AnalyticsContent getAnalyticsContent()
	{
		return content;
	}
	
	public void trackPageRequest()
	{
		Analytics.sendPageRequest(this);
	}

	public void trackPageView()
	{
		if (fromError)
		{
			Analytics.sendPageRefreshFromError(this);
			fromError = false;
		}
		else
		{
			Analytics.sendPageView(this);
		}
	}
	
	public void trackPageViewMoreData()
	{
		Analytics.sendPageRefreshMoreData(this);
	}
		
	public void trackClick(String actionDetail, String content, String subContent, AnalyticsContentType contentType)
	{
		// The content parameter hides the content field here; section and subSection come from
		// this fragment's fields.
		Analytics.sendClick(actionDetail, section, subSection, content, subContent, contentType, null);
	}
	
	public void trackVideo(String title, String url)
	{
		// A video play is reported as a click followed by a page request and a page view, each
		// with a new AnalyticsContent of type Video.
		trackClick(null, title, url, AnalyticsContentType.Video);
				
		Analytics.sendPageRequestWithContent(this, new AnalyticsContent(title, url, AnalyticsContentType.Video));
		Analytics.sendPageViewWithContent(this, new AnalyticsContent(title, url, AnalyticsContentType.Video));
	}
}

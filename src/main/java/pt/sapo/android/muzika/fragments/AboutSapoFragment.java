/*
 * Shows the about screen: onCreate sets the title, analytics section and a Null content type
 * before the base class runs, onActivityCreated builds an AboutCommons for the activity,
 * onCreateView inflates the about layout, onStart reports a page view, and onDestroyView clears
 * the AboutCommons web view.
 */
package pt.sapo.android.muzika.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.mobile.android.sapokit.about.AboutCommons;

public class AboutSapoFragment extends BaseFragment
{
	private AboutCommons aboutCommons;
	
	// Public methods	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These are set before super.onCreate so they are in place when
		// BaseFragment.onActivityCreated uses titleResourceId for the title and sends the page
		// request.
		titleResourceId = R.string.about;
		section = getString(titleResourceId);
		content.contentType = AnalyticsContentType.Null;
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		startUp();
	}
	
	// Overrides
	
	@Override
	protected void startUp()
	{		
		aboutCommons = new AboutCommons(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_about, container, false);
		
		return view;
	}
	
	@Override
	public void onStart()
	{
		trackPageView();
		super.onStart();
	}
	
	@Override
	public void onDestroyView() 
	{
		// aboutCommons is assigned only in startUp, so this check covers a view torn down before
		// startUp ran.
		if (aboutCommons != null)
		{
			aboutCommons.clearWebView();
		}
		super.onDestroyView();
	}	
}

/*
 * Error screen whose analytics section and sub-section are taken from the last event Analytics
 * sent, before the fragment sets itself up.
 */
package pt.sapo.android.muzika.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.services.Analytics;

/**
 * Shown when a download fails; its button goes back, so the failed screen starts again.
 */
public class ErrorFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so they are already in place while the base class creates the
		// fragment; lastSection is never null, but lastSubSection may be.
		section = Analytics.getLastSection();
		subSection = Analytics.getLastSubSection();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_error, container, false);
		view.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.goBack();
			}
		});
		return view;
	}
}

/*
 * A LinearLayout that carries advertising display options: the constructor reads them once from
 * the view's XML attributes, and afterwards other code reads or changes them through the getters
 * and setters, since the view itself does not act on any of them. Absent attributes leave every
 * flag false except allowOpenBrowser, which defaults to true, the display time at 5 seconds, and
 * parentalControl null.
 */
package pt.sapo.mobile.android.sapokit.ads.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import pt.sapo.mobile.android.sapokit.ads.R;

/**
 * Custom view that can be used to control the many types of advertising
 * inside SAPO applications
 */

public class AdLinearLayout extends LinearLayout {

	private boolean transparentFlag;

	private boolean temporalFlag;

	private boolean clickableFlag;

	private boolean hideableFlag;

	private String parentalControl;

	private boolean allowBackground;
	
	private int temporalValueInSeconds;
	
	private boolean allowOpenBrowser;

	/**
	 * Fallback display time, used only when the layout XML gives no seconds_ad_banner_displable
	 * attribute.
	 */
	private static final int TIME_IN_SECONDS_FOR_BANNER_VISIBILITY = 5; //Magic Number!

	public AdLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		// get the custom attributes and keep them in local variables
		TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.AdLinearLayout);
		this.transparentFlag = a.getBoolean(R.styleable.AdLinearLayout_transparent_flag, false);
		this.temporalFlag = a.getBoolean(R.styleable.AdLinearLayout_temporal_flag, false);
		this.clickableFlag = a.getBoolean(R.styleable.AdLinearLayout_clickable_flag, false);
		this.hideableFlag = a.getBoolean(R.styleable.AdLinearLayout_hideable_flag, false);
		this.allowBackground = a.getBoolean(R.styleable.AdLinearLayout_allow_background, false);
		this.allowOpenBrowser = a.getBoolean(R.styleable.AdLinearLayout_allow_open_browser, true);

		// getString yields null when the attribute is not set, so callers of getParentalControl
		// must handle a null value.
		this.parentalControl = a.getString(R.styleable.AdLinearLayout_parental_control);

		this.temporalValueInSeconds = a.getInteger(R.styleable.AdLinearLayout_seconds_ad_banner_displable, TIME_IN_SECONDS_FOR_BANNER_VISIBILITY);
		// Releases the styled attribute array back to the framework; every read must happen before
		// this, because the array may not be used afterwards.
		a.recycle();
	}

	public boolean isTransparent() {
		return transparentFlag;
	}
	
	public boolean isTemporal() {
		return temporalFlag;
	}

	/**
	 * Overrides View.isClickable, so any code asking this view whether it is clickable gets the
	 * XML clickable_flag value rather than the state set through View.setClickable.
	 */
	public boolean isClickable() {
		return clickableFlag;
	}
	
	public boolean isHideableFlag() {
		return hideableFlag;
	}
	
	public String getParentalControl() {
		return parentalControl;
	}



	public boolean allowBackground() {
		return allowBackground;
	}

	public int getTemporalValueInSeconds() {
		return temporalValueInSeconds;
	}

	public boolean allowOpenBrowser() {
		return allowOpenBrowser;
	}
	
	public void setTransparentFlag(boolean transparentFlag) {
		this.transparentFlag = transparentFlag;
	}

	public void setTemporalFlag(boolean temporalFlag) {
		this.temporalFlag = temporalFlag;
	}


	public void setClickableFlag(boolean clickableFlag) {
		this.clickableFlag = clickableFlag;
	}

	public void setHideableFlag(boolean hideableFlag) {
		this.hideableFlag = hideableFlag;
	}

	public void setAllowBackground(boolean allowBackground) {
		this.allowBackground = allowBackground;
	}

	/**
	 * No range check is made here, so zero or negative values are stored as given.
	 */
	public void setTemporalValueInSeconds(int temporalValueInSeconds) {
		this.temporalValueInSeconds = temporalValueInSeconds;
	}


	public void setAllowOpenBrowser(boolean allowOpenBrowser) {
		this.allowOpenBrowser = allowOpenBrowser;
	}
	
	public void setParentalControl(String parentalControl) {
		this.parentalControl = parentalControl;
	}
	
	
}

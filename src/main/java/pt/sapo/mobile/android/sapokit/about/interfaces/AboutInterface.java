package pt.sapo.mobile.android.sapokit.about.interfaces;

/**
 * Implemented by the activity that shows the about page, told while the page loads.
 */
public interface AboutInterface {

	/**
	 * Called as each page starts loading; stopLoading follows when it finishes or is cleared.
	 */
	public void startLoading();

	public void stopLoading();
}

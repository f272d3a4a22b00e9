package pt.sapo.mobile.android.sapokit.ads;

/**
 * An activity whose content can take the whole screen, when no banner may show.
 */
public interface IContentAware {

	/**
	 * Read at each back stack change and when the picture arrives; true hides the banner.
	 */
	public boolean isFullscreen();
}

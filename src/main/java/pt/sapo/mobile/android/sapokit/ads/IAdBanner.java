package pt.sapo.mobile.android.sapokit.ads;

/**
 * An activity that shows an ad banner gives the banner's address.
 */
public interface IAdBanner {

	/**
	 * Called once, in onPostCreate. The picture downloaded from it fills the banner.
	 */
	public String getAdUrl();
}

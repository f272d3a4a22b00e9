/*
 * Lists analytics content kinds, each carrying the attribute name that getAttributeName returns;
 * Null carries no name, so its getter returns null.
 */
package pt.sapo.android.muzika.models;

public enum AnalyticsContentType {
	Article("artigo"),
	PhotoGallery("fotogaleria"),
	Photo("foto"),
	Video("video"),
	PhotoEditor("editorfoto"),
	Null(null)
	;
	
	private String attributeName;

	private AnalyticsContentType(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}
	
}

/*
 * Groups the content name, the sub-content name and the AnalyticsContentType used to label
 * analytics; the no-argument form starts with the type Null.
 */
package pt.sapo.android.muzika.models;

public class AnalyticsContent {
	public String content;
	public String subContent;
	public AnalyticsContentType contentType;
	
	public AnalyticsContent() {
		contentType = AnalyticsContentType.Null;
	}
	
	public AnalyticsContent(String content, String subContent, AnalyticsContentType contentType) {
		super();
		this.content = content;
		this.subContent = subContent;
		this.contentType = contentType;
	}
}

/*
 * Checks sharing from the article and gallery screens. Setup installs three apps that take
 * ACTION_SEND with plain text, and one of them also takes mailto links. tapShare opens the
 * chooser, taps each row and records the intent each row starts. The tests compare the text each
 * app gets, and check that the app picked last is returned as sharePickedPackageName and that its
 * channel reaches analytics.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.services.HttpBroker;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends StandInTest {

	/** Installs an app, or adds to it, answering the action with the MIME type or the URI scheme. */
	static void install(String pkg, String action, String type, String scheme) throws Exception {
		// The label drops the package's first four characters, so com.example.mail is shown as
		// example.mail.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = pkg.substring(4);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents resolved to activities carry CATEGORY_DEFAULT, so the filter needs it
		// to match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null)
			filter.addDataType(type);
		if (scheme != null)
			filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(component, filter);
	}

	@Before
	public void installShareApps() throws Exception {
		install("com.twitter.android", Intent.ACTION_SEND, "text/plain", null);
		install("com.facebook.katana", Intent.ACTION_SEND, "text/plain", null);
		install("com.example.mail", Intent.ACTION_SEND, "text/plain", null);
		// This second call on the same package adds a filter to the existing activity, so the
		// chooser still lists three apps.
		install("com.example.mail", Intent.ACTION_SENDTO, null, "mailto");
	}

	static Article article(Constants.ACTION section, String id) {
		// Searches only the first page of 10 in the section and returns null when the id is not
		// there.
		for (Article article : HttpBroker.getHttpGeneric(section, 1, 10).articles)
			if (article.id.equals(id))
				return article;
		return null;
	}

	/** Taps the share icon, then each row of the chooser in turn: the label shown to the intent started. */
	static Map<String, Intent> tapShare(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// The action bar's share action: ActionBarSherlock's chooser view, with the app's icon.
		ImageView icon = (ImageView) activity.findViewById(com.actionbarsherlock.R.id.abs__image);
		assertTrue(icon.isShown());
		// The icon must be the app's own share drawable.
		assertEquals(R.drawable.bt_share, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = chooser.getListView();
		// LinkedHashMap keeps the chooser's row order, so the last entry is the last app tapped.
		Map<String, Intent> targets = new LinkedHashMap<String, Intent>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
			assertNotNull(row.getCompoundDrawables()[0]);
			shadowOf(chooser).clickOnItem(i);
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			// Every tap must start the app for a result with request code 3, and must record that
			// app's package as sharePickedPackageName.
			assertEquals(3, started.requestCode);
			assertEquals(started.intent.getPackage(), MainActivity.instance.sharePickedPackageName);
			targets.put(row.getText().toString(), started.intent);
		}
		return targets;
	}

	@Test
	public void sharingAnArticleOffersEachAppItsOwnText() {
		MainActivity activity = TestSupport.launch();
		Article news = article(Constants.ACTION.NEWS, "n2");
		// A 150-character title forces the shortened form below.
		assertEquals(150, news.title.length());
		activity.addDetailFragment(Constants.ACTION.NEWS, news);

		Map<String, Intent> targets = tapShare(activity);
		assertEquals(3, targets.size());
		String link = "http://localhost:8642/a/n2";
		// The first app gets the first 136 of the 150 characters, then "...", a newline and the
		// link.
		assertEquals(news.title.substring(0, 136) + "...\n" + link, targets.get("twitter.android").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(news.title + "\n\n" + link, targets.get("facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
		String[] lines = news.text.split("\n");
		// Mail gets the first two lines of the text followed by "...", then a fixed closing that
		// contains the link.
		assertEquals(lines[0] + "\n" + lines[1] + "...\n\nPara continuar a ler este artigo, clique em " + link
				+ "\n\nSAPO Muzika, nôs cultura, nôs morabeza!", targets.get("example.mail").getStringExtra(Intent.EXTRA_TEXT));

		// The app picked last comes back with its result.
		Intent picked = null;
		// Only the last intent is kept, which is the last chooser row tapped.
		for (Intent intent : targets.values())
			picked = intent;
		// A RESULT_OK result is handed back for that intent; the screen must stay on the news
		// title.
		shadowOf(activity).receiveResult(picked, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(picked.getPackage(), activity.sharePickedPackageName);
		assertEquals("Notícias", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		// the channel of the app picked reaches analytics
		String channel = picked.getPackage().equals("com.example.mail") ? "email" : picked.getPackage().equals("com.twitter.android") ? "twitter" : "facebook";
		assertTrue(TestSupport.waitFor(() -> server.analyticsEvents().stream().anyMatch(event -> event.has("action")
				&& event.get("action").getAsString().equals("share") && event.get("action_detail").getAsString().equals(channel)
				&& event.get("content").getAsString().equals(news.title))));
	}

	@Test
	public void galleryShareIconSharesItsArticle() {
		MainActivity activity = TestSupport.launch();
		// The gallery shares the article it shows, in the same title, blank line, link form.
		activity.addGalleryFragment(article(Constants.ACTION.NEWS, "n5"));

		assertEquals("Zeca Varela regressa aos palcos da Praia\n\nhttp://localhost:8642/a/n5",
				tapShare(activity).get("facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
	}
}

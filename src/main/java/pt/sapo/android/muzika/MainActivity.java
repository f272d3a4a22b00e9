/*
 * Hosts every screen of the app in one activity. Drawer-menu sections fill a single frame
 * container, and detail, gallery, full-screen image, editor and error screens go on the back stack
 * above them. The home button and the title act as "back" while that stack has entries, and open
 * the drawer otherwise; full-screen mode is switched on when entering the image and editor screens
 * and switched off on leaving them. Sharing, calendar, video and photo intents are started from
 * here, and onActivityResult sends their results on to analytics or to the photo editor. The photo
 * editor opens later, in onPostResume, using the image path and mode left in fields by
 * onActivityResult. Several fields carry state between these steps: the article being shared, the
 * article a user photo belongs to, and the camera file path.
 */
package pt.sapo.android.muzika;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import pt.sapo.android.muzika.Constants.ACTION;
import pt.sapo.android.muzika.fragments.AboutSapoFragment;
import pt.sapo.android.muzika.fragments.BaseFragment;
import pt.sapo.android.muzika.fragments.DetailFragment;
import pt.sapo.android.muzika.fragments.EditPhotoFragment;
import pt.sapo.android.muzika.fragments.ErrorFragment;
import pt.sapo.android.muzika.fragments.EventsFragment;
import pt.sapo.android.muzika.fragments.FullScreenImageFragment;
import pt.sapo.android.muzika.fragments.GalleryFragment;
import pt.sapo.android.muzika.fragments.HighlightsFragment;
import pt.sapo.android.muzika.fragments.NewsFragment;
import pt.sapo.android.muzika.fragments.PhotosFragment;
import pt.sapo.android.muzika.fragments.VideosFragment;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.services.Analytics;
import pt.sapo.android.muzika.services.CustomChooser;
import pt.sapo.android.muzika.utils.CleanUpTimerTask;
import pt.sapo.android.muzika.utils.Font;
import pt.sapo.android.muzika.utils.Helper;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.mediaplayer.ui.legacy.MediaPlayerFragmentActivity;
import pt.sapo.mobile.android.sapokit.about.interfaces.AboutInterface;
import pt.sapo.mobile.android.sapokit.ads.IAdBanner;
import pt.sapo.mobile.android.sapokit.ads.IContentAware;
import pt.sapo.mobile.android.sapokit.annotation.AdBanner;
import pt.sapo.mobile.android.sapokit.annotation.ContentAware;
import pt.sapo.mobile.android.sapokit.annotation.SapoSherlockFragmentActivity;
import pt.sapo.mobile.android.sapokit.common.Log;

@AdBanner
@ContentAware
@SapoSherlockFragmentActivity
public class MainActivity 
extends pt.sapo.mobile.android.sapokit.activity.SapoSherlockFragmentActivity
implements AboutInterface, IContentAware, IAdBanner {

	/**
	 * Every onCreate sets instance and context to the newest activity and its application context,
	 * giving code elsewhere static access to them; nothing here clears them.
	 */
	public static MainActivity instance;
	/**
	 * True only while clearBackStack is popping the whole back stack, and false at all other
	 * times.
	 */
	public static boolean POPING;
	public static Context context;
	/**
	 * Filled in asynchronously by the Graph API callback in onCreate; it stays null until that
	 * returns, and when no Facebook session is open.
	 */
	public static String FacebookUserId;
	
	private DrawerLayout drawerLayout;
	private SherlockActionBarDrawerToggle drawerToggle;
	private ListView menu;
	private int lastMenuPosition = -1;
	/**
	 * Text for the custom action bar title view; setTitle() writes it to the view again after
	 * partial screens.
	 */
	private CharSequence title;
	/**
	 * Tracks whether setFullScreen has hidden the action bar, so that removeFullScreen only undoes
	 * a full-screen state it actually entered.
	 */
	private boolean isFullscreen;
	private TextView actionBarTitle;
	/**
	 * Synthetic item that carries the home id, so a tap on the title can be sent through
	 * onOptionsItemSelected like a tap on the home icon.
	 */
	private ActionMenuItem logoNavItem;
	
	
	private String photoFilename; //for camera photo
	private String activityResultImagePath; //for results from onActivityResult 
	/**
	 * Holds the request code of the result, 0 for a gallery pick and 1 for the camera; editPhoto
	 * receives it as the editor's mode.
	 */
	private int activityResultMode; //for results from onActivityResult
	private Timer cleanUpTimer;
	
	/**
	 * Set by takePhoto and showUserImagesGallery, and passed to the editor by editPhoto. They are
	 * saved with the instance state because the camera or gallery app may run while this activity
	 * is recreated.
	 */
	private String auxArticleTitle;
	private String auxArticleLink;
	
	private static final int ID_HOME = android.R.id.home;
	
	/**
	 * Set by the detail, gallery and share methods. shareDetailArticle shares this article, and
	 * shareResultToAnalytics reports it for video shares.
	 */
	public Article shareArticle;
	/**
	 * Read by shareResultToAnalytics as the package name of the app chosen in the share chooser.
	 */
	public String sharePickedPackageName;
	/**
	 * Built on the first share from the apps that answer a mailto send intent, then reused by
	 * later shares and by the analytics channel mapping.
	 */
	public ArrayList<String> emailPackages = null;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Analytics is created before anything else, because later steps such as the drawer
        // callbacks and the share results report to it.
        Analytics.create(this);
        
        MainActivity.context = getApplicationContext();
        instance = this;
        
        // A window feature must be requested before setContentView. This one enables the
        // indeterminate spinner that startLoading and stopLoading show and hide.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // log the signing key hash
        try{
            // Computes a SHA digest of each signing certificate and logs it in Base64. Any failure
            // is caught with no effect, so startup goes on either way.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.v("Muzika", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
        } catch (Exception e) {

        }
        
        //FB USER
        Session.openActiveSession(this, false, new Session.StatusCallback() {
            // callback when session changes state
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // openActiveSession is called with login UI off, so only a cached session can
                // open. When it does open, a /me request runs asynchronously and stores the user's
                // id.
                if (session.isOpened()) {
                    // make request to the /me API
                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                      // callback after Graph API response with user object
                      @Override
                      public void onCompleted(GraphUser user, Response response) {
                        if (user != null) {
                        	FacebookUserId = user.getId();
                        }
                      }
                    }).executeAsync();
                  }
            }
          });
        
        
        
        //CREATE VIEW
        setView(R.layout.activity_main);
        
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        
        // Set the drawer shadow
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        menu = (ListView) findViewById(R.id.menu);
        // setMenu reads the static context for a dimension, so this call depends on context having
        // been set earlier in onCreate.
        setMenu();
        
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.actionbar_logo);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_centered);
        // The empty-titled item only needs the home id, which is the id onOptionsItemSelected and
        // the drawer toggle look at.
        logoNavItem = new ActionMenuItem(this, 0, ID_HOME, 0, 0, "");
        
        actionBarTitle = (TextView) findViewById(R.id.header_title);	
        
        actionBarTitle.setClickable(true);
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// A tap on the title acts like the home icon: it goes back when there is a back
        		// stack, and toggles the drawer otherwise.
        		onOptionsItemSelected(logoNavItem);
        	}
        });
        
        // Both description strings reuse the app name, and opening the drawer reports a menu-open
        // event to analytics.
        drawerToggle = new SherlockActionBarDrawerToggle(
        		this, 
        		drawerLayout, 
        		R.drawable.ic_navigation_drawer,
        		R.string.app_name,
        		R.string.app_name) {
        	
        	@Override
        	public void onDrawerOpened(View drawerView) {
        		
        		Analytics.sendMenuOpen();
        		
        	}
        	
        	@Override
        	public void onDrawerClosed(View view) {
        		
        	}
        	
        };
        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        
        // On a fresh start the highlights section is shown; after recreation the fragment manager
        // restores the screen itself, and only the fields below are read back.
        if(savedInstanceState == null) {
        	//default fragment
        	displayView(Constants.ACTION.HIGHLIGHTS);
        }
        else {
        	//restore the camera temp file path, and the article that the picture is for
        	photoFilename = savedInstanceState.getString("photoFilename");
        	auxArticleTitle = savedInstanceState.getString("auxArticleTitle");
        	auxArticleLink = savedInstanceState.getString("auxArticleLink");
        	// the photo viewer and the editor fill the screen again
        	Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        	if(shown instanceof FullScreenImageFragment || shown instanceof EditPhotoFragment)
        		setFullScreen();
        }
        
        // Runs CleanUpTimerTask every minute, starting one minute after creation, until the
        // activity is destroyed.
        cleanUpTimer = new Timer();
        cleanUpTimer.scheduleAtFixedRate(new CleanUpTimerTask(), 1000 * 60, 1000 * 60);
    }
    
    /**
     *  keeps the camera temp file path and the picture's article across recreation
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("photoFilename", photoFilename);
		bundle.putString("auxArticleTitle", auxArticleTitle);
		bundle.putString("auxArticleLink", auxArticleLink);
	}
	
    @SuppressLint("InlinedApi")
	private void setView(int layoutId) {
    	// The action bar feature is requested here, after the progress feature from onCreate, and
    	// both must come before setContentView on the next line.
    	requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(layoutId);
		// The font is applied to the whole decor view tree, so it covers every view inflated from
		// layoutId.
		Font.setOpenSansFont(this, getWindow().getDecorView());
	}
	
    private void showBackMenuButton(){
    	// With the drawer indicator off, the toggle shows the up arrow, which the back-stack
    	// screens use.
    	drawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	private void hideBackMenuButton(){
		drawerToggle.setDrawerIndicatorEnabled(true);
	}
	
	public void addDetailFragment(ACTION action, Article article) {
		// Shows the up arrow and keeps the article as the one shareDetailArticle will share. The
		// screen is added to the back stack under the fragment's class name.
		showBackMenuButton();
		shareArticle = article;
		DetailFragment fragment = new DetailFragment(action, article);
		FragmentTransaction ft = getFragmentTransitionAnimated();
		ft.replace(R.id.frame_container, fragment);
		ft.addToBackStack(DetailFragment.class.getName());
		ft.commit();
	}
	
	/**
	 * error fragment
	 **/
	public void addErrorFragment() {
		// A screen with several downloads reports each failure; one error screen is enough.
		getSupportFragmentManager().executePendingTransactions();
		// Running the pending transactions first lets this check also see an error screen that was
		// committed but had not run yet.
		if(getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ErrorFragment) return;
		ErrorFragment fragment = new ErrorFragment();
		FragmentTransaction ft = getFragmentTransitionAnimated();
		ft.replace(R.id.frame_container, fragment);
		ft.addToBackStack(ErrorFragment.class.getName());
		ft.commit();
	}
	
	/**
	 * gallery fragment
	 */
	public void addGalleryFragment(Article article) {
		showBackMenuButton();
		// Like addDetailFragment, but opens the article's gallery, which also becomes the article
		// to share.
		shareArticle = article;
		GalleryFragment fragment = new GalleryFragment(article);
		FragmentTransaction ft = getFragmentTransitionAnimated();
		ft.replace(R.id.frame_container, fragment);
		ft.addToBackStack(GalleryFragment.class.getName());
		ft.commit();
	}
	
	private void setFullScreen() {
		getSupportActionBar().hide();
		// Hides the action bar and swaps the force-not-fullscreen flag for the fullscreen flag;
		// removeFullScreen does the reverse in the opposite order.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		isFullscreen = true;
	}
	
	public void addFullscreenImageFragment(Article article, int imagePosition){
		setFullScreen();
		// Uses the standard fade transition instead of the custom animations, and does not touch
		// the back button state, because the action bar is hidden.
		FullScreenImageFragment fragment = new FullScreenImageFragment(article, imagePosition);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.frame_container, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(FullScreenImageFragment.class.getName());
		ft.commit();
	}
	
	/**
	 * open camera interface
	 */
	public void takePhoto(String auxArticleTitle, String auxArticleLink) {
		this.auxArticleTitle = auxArticleTitle;
		this.auxArticleLink = auxArticleLink;
		
		String action = MediaStore.ACTION_IMAGE_CAPTURE;
		Intent intent = new Intent();
		intent.setAction(action);
		
		//open camera temp file
		try {
			// The temp file goes in the root of external storage. Its path is kept in
			// photoFilename, which survives recreation, and EXTRA_OUTPUT asks the camera to write
			// the picture there.
			File file = File.createTempFile("image", ".jpg", Environment.getExternalStorageDirectory());
			photoFilename = file.getAbsolutePath();
			Log.v("Muzika", "created temp file " + photoFilename);
			
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Request code 1 sends the result to the camera branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * opens a gallery app to pick a image
	 */
	public void showUserImagesGallery(String auxArticleTitle, String auxArticleLink) {
		this.auxArticleTitle = auxArticleTitle;
		this.auxArticleLink = auxArticleLink;
		
		// Before KitKat a GET_CONTENT chooser is used. From KitKat on, ACTION_PICK on the media
		// store images table is used, so onActivityResult can read a file path from the DATA
		// column of the returned URI.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.userGalleryPickTitle)), 0);
		}else{
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, getString(R.string.userGalleryPickTitle)), 0);
		}
	}
	
	/**
	 * edit photo
	 * @param imagePath
	 */
	public void editPhoto(String imagePath, int fragmentMode){
		setFullScreen();
		// The editor gets the article fields stored by takePhoto or showUserImagesGallery together
		// with the image path, and goes on the back stack in full-screen mode.
		EditPhotoFragment fragment = new EditPhotoFragment(imagePath, auxArticleTitle, auxArticleLink, fragmentMode);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.frame_container, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(EditPhotoFragment.class.getName());
		ft.commit();
	}
	
	/**
	 * open MediaPlayerFragmentActivity externally
	 * @param article
	 */
	public void playVideo(Article article) {	
		// Does nothing for an article without video. Otherwise it starts the player on the direct
		// URL, and request code 4 makes onActivityResult track a page view on return.
		if(article.hasVideo()) {
			String url = article.media.video.directUrl;
			
			Intent mIntent = new Intent(this, MediaPlayerFragmentActivity.class);
			mIntent.putExtra("MediaPlayerVideoUrl", url);
			
			startActivityForResult(mIntent, 4);
		}
	}
	
	/**
	 * share article
	 */
	@SuppressLint("NewApi")
	public void shareDetailArticle() {
		// Shares whichever article was last set by a detail, gallery or share call.
		share(shareArticle);
	}
	
	/**
	 * dont show photos article body
	 * @param article
	 */
	public void share(Article article) {
		share(article, false);
	}
	
	/**
	 * open OS native intent chooser to share an article with social
	 * @param article
	 * @param isPhotos
	 */
	public void share(final Article article, boolean isPhotos) {
		// Keeping the article in shareArticle lets shareResultToAnalytics report it once the
		// chooser returns.
		if(shareArticle != article) {
			shareArticle = article;
		}
		
		final List<Intent> targetedShareIntents = new ArrayList<Intent>();

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		PackageManager pm = getBaseContext().getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		
		// The email apps are found by resolving a send-to intent with a mailto URI. The lookup
		// runs only once, while the list is still null.
		if(emailPackages == null) {
			Intent dummy = new Intent(Intent.ACTION_SENDTO);
			dummy.setData(Uri.parse("mailto:someone@mail.example"));
			List<ResolveInfo> emailApps = pm.queryIntentActivities(dummy, 0);
			
			emailPackages = new ArrayList<String>();
			
			for (ResolveInfo app : emailApps) {
				String atvPackageName = app.activityInfo.packageName;
				emailPackages.add(atvPackageName);
			}
		}
		

		// One ACTION_SEND intent is built for each app that accepts plain-text sends. setPackage
		// pins it to that app, so each app gets text suited to it.
		for (ResolveInfo app : activityList) {
			String packageName = app.activityInfo.packageName;

			Intent tempIntent = new Intent(android.content.Intent.ACTION_SEND);
			tempIntent.setType("text/plain");

			//** Set text, title, etc. depending on the app you are targeting **//

			tempIntent.putExtra(Intent.EXTRA_SUBJECT, article.title);
			
			if (TextUtils.equals(packageName, "com.facebook.katana")) {
				tempIntent.putExtra(Intent.EXTRA_TEXT, article.title +"\n\n"+ article.link);
			}else if (packageName.toLowerCase(Locale.ENGLISH).startsWith("com.twitter") ){
				String text = article.title;
				// Titles longer than 139 characters are cut to 136 plus "...". For example, a
				// 150-character title becomes 139 characters before the newline and link are
				// added.
				if(text.length() > 139)
					text = text.substring(0, 136) + "...";
				tempIntent.putExtra(Intent.EXTRA_TEXT, text +"\n"+ article.link);
			}else if(emailPackages != null && !emailPackages.isEmpty() && emailPackages.contains(packageName)) {
				String body = article.text;
				// Email gets a teaser: "A\nB\nC" becomes "A\nB...", and a single line "A" becomes
				// "A...". When the second line is empty, as in "A\n\nC", the whole text is kept.
				String[] lines = body.split("\n");
				
				if(lines.length > 1 && lines[1].length() > 0)
					body= lines[0] + "\n" + lines[1] + "...";
				else if(lines.length == 1 && lines[0].length() > 0){
					body= lines[0] + "...";
				}
				
				if (isPhotos){
					
					tempIntent.putExtra(Intent.EXTRA_TEXT, body +"\n\nVeja mais fotos em "+ article.link);
				
				}else{
					
					tempIntent.putExtra(Intent.EXTRA_TEXT, body +"\n\nPara continuar a ler este artigo, clique em "+ article.link +"\n\nSAPO Muzika, nôs cultura, nôs morabeza!");
				
				}
				
			}else{
				tempIntent.putExtra(Intent.EXTRA_TEXT, article.title +"\n\n"+ article.link);
			}

			tempIntent.setPackage(packageName); 
			targetedShareIntents.add(tempIntent);
		}
		
		// The chooser gets the resolved apps and their matching intents, and request code 3 sends
		// its result to the share analytics in onActivityResult.
		new CustomChooser(this, activityList, targetedShareIntents, 3);
	}
	
	/**
	 * add article to native calendar
	 * @param article
	 */
	public void addToCalendar(Article article) {

		// Opens the calendar's event editor filled with the article's title, text, venue and date,
		// and does not insert the event itself.
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra(CalendarContract.Events.TITLE, article.title);
		calIntent.putExtra(CalendarContract.Events.DESCRIPTION, article.text);
		
		if (article.venue != null) {
			// The location is the venue name, then the address and the phone, each added only when
			// present, one per line.
			String eventLocation = article.venue.name +"\n";
			if (article.venue.address != null && !article.venue.address.isEmpty()) {
				eventLocation += article.venue.address +"\n";
			}
			if (article.venue.phone != null && !article.venue.phone.isEmpty()) {
				eventLocation += article.venue.phone;
			}
			calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
		}
		
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		
		if (article.date != null && !article.date.isEmpty()) {
			// A date of three dash-separated parts is read as year, month and day. The month is
			// reduced by one because GregorianCalendar counts months from zero, so a month part of
			// 12 becomes 11. A non-empty date that does not have three parts sets no begin time,
			// while a missing or empty date uses the current time.
			String[] dateElements = TextUtils.split(article.date, "-");
			if (dateElements.length == 3) {
				GregorianCalendar gc = new GregorianCalendar(Integer.valueOf(dateElements[0]), Integer.valueOf(dateElements[1])-1, Integer.valueOf(dateElements[2]));
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, gc.getTimeInMillis());
			}
		}
		else
			calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, new Date().getTime());
		
		
		startActivity(calIntent);
	}
	
	public void setTitleByResourceId(int resourceId) {
		// The resource string is capitalised and stored, and setTitle shows it right away.
		title = Helper.Capitalize( getString(resourceId) );
		setTitle();
	}
	
	public void setTitle() {
		actionBarTitle.setText(title);
	}
	
	private void clearBackStack() {
		if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// popBackStackImmediate pops every entry synchronously, so POPING is reset only after
			// all of them are gone.
			POPING = true;
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			POPING = false;
		}
	}
	
	public void addView(ACTION action){
		displayViewInternal(action, true);
	}
	
	/**
	 * display a menu section, clearing the back stack
	 */
	public void displayView(ACTION action) {
		displayViewInternal(action, false);
	}
	
	/**
	 * Display the fragment view in main container
	 * @param action - section to display
	 * @param isPartial - add to the back stack instead of clearing it
	 */
	private void displayViewInternal(ACTION action, boolean isPartial) {

        Fragment fragment = null;
        int position = 0;
        // The positions here match the order of the items added in setMenu and the cases in
        // MenuClickListener.
        switch (action) {
        case HIGHLIGHTS:
            fragment = new HighlightsFragment();
            position = 0;
            break;
        case NEWS:
            fragment = new NewsFragment();
            position = 1;
            break;
        case EVENTS:
            fragment = new EventsFragment();
            position = 2;
            break;
        case VIDEOS_ALL:
            fragment = new VideosFragment();
            position = 3;
            break;
        case PHOTOS:
        	fragment = new PhotosFragment();
            position = 4;
        	break;
        case ABOUT:
        	fragment = new AboutSapoFragment();
            position = 5;
        	break;
        default:
            break;
        }
        
        // A drawer section becomes the new root, so the back stack is emptied first; a partial
        // screen keeps it.
        if(!isPartial) clearBackStack();
        
        FragmentManager fragmentManager = getSupportFragmentManager();

        //replace fragment for first open otherwise animate transition
        if (fragment != null) {
        	// lastMenuPosition is -1 only before the first section is shown, so the first screen
        	// appears without animation; a partial screen always goes on the back stack, also
        	// when it is the first one shown by a recreated activity.
        	if(lastMenuPosition == -1 && !isPartial){
        		fragmentManager.beginTransaction()
            				.replace(R.id.frame_container, fragment)
            				.commit();
        	}
        	else{
        		// A partial screen is pushed under its class name, so back returns to the screen
        		// it covered.
        		if(isPartial) {
        			getFragmentTransitionAnimated()
	        				.replace(R.id.frame_container, fragment)
	        				.addToBackStack(fragment.getClass().getName())
	        				.commit();
        		}
        		else {
		        	getFragmentTransitionAnimated()
		        				.replace(R.id.frame_container, fragment)
		        				.commit();
        		}
        		// Every screen shown after the first one leaves full-screen mode, since sections
        		// and partial screens need the action bar.
        		removeFullScreen();
        	}
        } 
        
        // Only sections update the checked drawer item and the drawer indicator; partial screens
        // reapply the stored title and show the up arrow.
        if(!isPartial) {
	        lastMenuPosition = position;
	        menu.setItemChecked(position, true);
	        hideBackMenuButton();
        }
        else {
        	setTitle();
        	showBackMenuButton();
        }
        
        // The drawer is closed whether the view came from a menu tap or from code.
        drawerLayout.closeDrawer(menu);
	}
	
	@SuppressLint("NewApi")
	private FragmentTransaction getFragmentTransitionAnimated() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The same fade pair is used for entering and for popping, so going back animates the same
		// way as going forward.
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
								android.R.anim.fade_in, android.R.anim.fade_out);
		return ft;
	}
	
	@SuppressWarnings("deprecation")
	private void setMenu(){
		RelativeLayout rL = new RelativeLayout(this);
		ImageView menuLogo = new ImageView(this);
		menuLogo.setPadding(0, (int)context.getResources().getDimension(R.dimen.paddingNormal), 0, 0);
		menuLogo.setImageResource(R.drawable.menu_logo_banda);
		menuLogo.setBackgroundResource(R.color.menuBackground);
		rL.addView(menuLogo);
		// The logo footer is added before setAdapter. It sits at position 6, after the six items,
		// so tapping it reaches the default case of MenuClickListener and does nothing.
		menu.addFooterView(rL, null, true);
		menu.setFooterDividersEnabled(false);
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SimpleAdapter sAdap;
        sAdap = new SimpleAdapter(getBaseContext(), list,
                R.layout.menu_item, new String[] {
                        "icon", "text"}, new int[] {
                        R.id.icon, R.id.text});
        // The adapter holds the same list object, so the items added below, after setAdapter,
        // still appear in the menu.
        menu.setAdapter(sAdap);
        menu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menu.setCacheColorHint(Color.TRANSPARENT);
        menu.setScrollingCacheEnabled(false);
        menu.setScrollContainer(false);
        menu.setFastScrollEnabled(true);
        menu.setSmoothScrollbarEnabled(true);
        
        // The order of these items sets the drawer positions 0 to 5 used by displayViewInternal
        // and MenuClickListener.
        list.add(addItemToMenu(R.drawable.main_menu_1, R.string.highlights));
        list.add(addItemToMenu(R.drawable.main_menu_2, R.string.news));
        list.add(addItemToMenu(R.drawable.main_menu_3, R.string.agenda));
        list.add(addItemToMenu(R.drawable.main_menu_5, R.string.videos));
        list.add(addItemToMenu(R.drawable.main_menu_6, R.string.photos)); 
        list.add(addItemToMenu(R.drawable.main_menu_7, R.string.about));
        
        // Listener for menu click
        MenuClickListener mMenuClickListener = new MenuClickListener();
        menu.setOnItemClickListener(mMenuClickListener);
	}
	
	protected HashMap<String, String> addItemToMenu(int icon, int text) {
		HashMap<String, String> map;
        map = new HashMap<String, String>();
        // The icon is stored as its resource id in text form, which SimpleAdapter binds to the
        // ImageView as an image resource.
        map.put("icon", String.valueOf(icon));
        map.put("text", Helper.Capitalize(getString(text)));
        return map;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While screens are stacked, the home action goes back and returns false, so the drawer
		// toggle never sees it.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
			onBackPressed();
			return false;
		}
		else {
			if (drawerToggle.onOptionsItemSelected(item)) {
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
		}
    }
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is a gallery pick and 1 is the camera. Only successful results of either
		// kind are handled here, and they return early after storing a path for onPostResume.
		if(resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)){
			if(data != null && data.getData() != null){ // from picked image insertion
				Uri _uri = data.getData();

				//User had pick an image.
				Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);

				//Link to the image; a provider that answers with no cursor, no row or no DATA
				//column gives none, and no editor opens
				final String imageFilePath = cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0 ? cursor.getString(0) : null;
				// Committing a fragment from here risks losing state, so the path and mode are
				// stored and onPostResume opens the editor.
				activityResultImagePath = imageFilePath;
				activityResultMode = requestCode;
				
				if(cursor != null)
					cursor.close();
				
				//continue at onPostResume()
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			else if(requestCode == 1 && photoFilename != null && photoFilename.length() > 0){
				
				// A camera that wrote to EXTRA_OUTPUT returns no data URI, so the temp file from
				// takePhoto is used if it exists.
				File file = new File(photoFilename);
				
				if(file.exists()){
					activityResultImagePath = photoFilename;
					activityResultMode = requestCode;
					
					// Clearing the path means a later result cannot open the same file again.
					photoFilename = null;
					
					//continue at onPostResume()
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
			}
		}
		else if(requestCode == 2) { //from sharing                                                                                                              
			
			// Codes 2 and 3 both mean a share chooser returned: the share is reported, then the
			// visible screen's page view is tracked again.
			shareResultToAnalytics();
			fragmentRefreshPageForAnalytics();
			
		}
		else if(requestCode == 3) { //from sharing                                                                                                              
		
			shareResultToAnalytics();
			fragmentRefreshPageForAnalytics();
			
		}
		else if(requestCode == 4){
			//back from MediaPlayerFragmentActivity
			fragmentRefreshPageForAnalytics();
		}
		
        // Every result, including gallery or camera cancels and unknown codes, is also passed to
        // the Facebook session. Any exception from that call is caught and ignored.
        super.onActivityResult(requestCode, resultCode, data);
        try {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} catch(Exception e) {}
        
	}
	
	/**
    * additional analytics
    */
    private void fragmentRefreshPageForAnalytics() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Only the first visible fragment is tracked, and the loop stops after it.
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment currentFragment : fragments) {
			
			if (currentFragment != null && currentFragment.isVisible()) {

				((BaseFragment) currentFragment).trackPageRequest();
				((BaseFragment) currentFragment).trackPageView();
				break;
			}

		} //for fragments
	}
	
	/**
	 * track share action
	 */
	private void shareResultToAnalytics() {
        // By default the share reports what analytics last recorded as the content.
        String contentName = Analytics.getLastContent();
        String content = Analytics.getLastSubContent();
        AnalyticsContentType contentType = Analytics.getLastContentType();
        
        //override for video share
        if (Analytics.getLastSection().equals(getString(R.string.videos))){
        	contentName = shareArticle.title;
        	content = shareArticle.media.video.directUrl;
        	contentType = AnalyticsContentType.Video; 
        }
        
        String sharingChannel = sharePickedPackageName;
        // The checks run in order, from an exact package match to prefix and substring matches,
        // and email last. A package that matches none is reported under its own name.
        if (TextUtils.equals(sharingChannel, "com.facebook.katana")) {
			sharingChannel = "facebook";
        }
        else if(sharingChannel.toLowerCase(Locale.ENGLISH).startsWith("com.twitter")){
        	sharingChannel = "twitter";
        }
        else if(sharingChannel.toLowerCase(Locale.ENGLISH).contains("flickr")) {
        	sharingChannel = "flickr";
        }
        else if(sharingChannel.toLowerCase(Locale.ENGLISH).contains("com.android.mms")) {
        	sharingChannel = "mensagem";
        }
        else if(emailPackages.contains(sharingChannel)) {
        	sharingChannel = "email";
        }
        
        Analytics.sendAction(
        		AnalyticsMetrics.ActionType.Share, 
        		sharingChannel,
        		Analytics.getLastSection(),
        		Analytics.getLastSubSection(),
        		contentName,
        		content,
        		contentType, null);
	}
	
	@Override
    protected void onPostResume() {
		super.onPostResume();
		
		// Runs the editor request left by onActivityResult once the activity has resumed. The path
		// is cleared so the editor opens only once.
		if(activityResultImagePath != null && !TextUtils.isEmpty(activityResultImagePath)) {
			editPhoto(activityResultImagePath, activityResultMode);
			activityResultImagePath = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void removeFullScreen() {
		// Only undoes full screen if setFullScreen turned it on, so calling it on a normal screen
		// changes nothing.
		if(isFullscreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getSupportActionBar().show();
			isFullscreen = false;
		}
	}
	
	/**
	 * Leaves fullscreen, pops the back stack and restores the drawer indicator when it is empty.
	 */ 
	public void goBack(){
		// Full screen is left before popping, so leaving the image or the editor brings back the
		// action bar. When the stack is empty afterwards, the drawer indicator comes back.
		removeFullScreen();
		super.onBackPressed();
		if(getSupportFragmentManager().getBackStackEntryCount() == 0)
			hideBackMenuButton();
	}
	
	private class MenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
        	
        	// Positions 0 to 5 map to the sections in menu order; any other position, such as the
        	// footer logo, returns without a click event.
        	ACTION action = Constants.ACTION.HIGHLIGHTS;
        	
        	switch (position) {
			
        	case 0: 
        		action = Constants.ACTION.HIGHLIGHTS;
        		break;
        		
        	case 1:
        		action = Constants.ACTION.NEWS;
        		break;
        		
        	case 2:
        		action = Constants.ACTION.EVENTS;
        		break;
        		
        	case 3:
        		action = Constants.ACTION.VIDEOS_ALL;
        		break;
        		
        	case 4:
        		action = Constants.ACTION.PHOTOS;
        		break;
        		
        	case 5:
        		action = Constants.ACTION.ABOUT;
        		break;

			default:
				return;
			}
        	
        	Analytics.sendMenuClick();
        	displayView(action);
        }
	}
	
	@Override
	public void startLoading() {
        // Uses the progress window feature requested in onCreate.
        setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void stopLoading() {
        setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public boolean activateIndeterminateProgress() {
	    // Returns false to the base activity.
	    return false;
	}
	
	@Override
	public void initializeCustomTitleBar(){
	}

	@Override
	public boolean isFullscreen() {
		// Reports the same flag that setFullScreen and removeFullScreen maintain.
		return isFullscreen;
	}
	
	@Override
	public String getAdUrl() {
		// The ad service address comes from a string resource.
		return getString(R.string.service_ads);
	}
	
	@Override
	public void onStop() {
		// Hands this activity to Analytics.destroy before the superclass stops, as onCreate handed
		// it to Analytics.create.
		Analytics.destroy(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// a recreated activity starts its own clean-up timer
		cleanUpTimer.cancel();
		// The timer is cancelled before the superclass tears the activity down.
		super.onDestroy();
	}
	
}

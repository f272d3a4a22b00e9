/*
 * Shows one article as a news or party, event or movie detail, choosing the title and layout from
 * the action. The two-argument constructor stores the action, the article as Gson JSON and the
 * title in the arguments, and onCreate rebuilds them from there after the system recreates the
 * fragment through the no-argument constructor. startUp binds the article to the view and marks
 * the schedule button if the article id is stored. For events it also wires a Facebook "going"
 * button that logs in when no user id is known and then posts attendance in the background.
 * onClick dispatches on the first dash-separated part of the clicked view's tag to the gallery,
 * video, schedule or photo actions.
 */
package pt.sapo.android.muzika.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.PopupMenu;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;

import pt.sapo.android.muzika.Constants;
import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.providers.SharedStorage;
import pt.sapo.android.muzika.services.Analytics;
import pt.sapo.android.muzika.services.HttpBroker;
import pt.sapo.android.muzika.ui.ArticleBinder;
import pt.sapo.android.muzika.utils.Helper;
import pt.sapo.mobile.android.sapokit.common.Log;

public class DetailFragment extends BaseFragment implements View.OnClickListener
{
	private Article article;
	private Constants.ACTION action;
	/**
	 * Holds the same object as BaseFragment.self; postImGoing passes it to ArticleBinder from
	 * inside the AsyncTask, where this is the task.
	 */
	private DetailFragment self;
	private Button sayYouGoButton;
	private Button scheduleButton;
	
	// Public methods
	
	/**
	 * The system recreates a fragment through this constructor; onCreate then takes the action,
	 * the article and the title back from the arguments that the other constructor stored.
	 */
	public DetailFragment()
	{
		self = this;
	}
	
	public DetailFragment(Constants.ACTION action, Article article)
	{
		this.action = action;
		this.article = article;
		
		self = this;
		
		// MOVIES shares the agenda title with EVENTS; any other action leaves titleResourceId at
		// 0.
		switch (action)
		{
			case NEWS:
			{
				titleResourceId = R.string.news;
				break;
			}
			case PARTIES:
			{
				titleResourceId = R.string.parties;
				break;
			}
			case EVENTS:
			{
				titleResourceId = R.string.agenda;
				break;
			}
			case MOVIES:
			{
				titleResourceId = R.string.agenda;
				break;
			}
			default:
			{
				break;
			}
		}		
		
		Bundle arguments = new Bundle();
		arguments.putSerializable("action", action);
		// The article travels as a JSON string, so onCreate parses it back with Gson into a new
		// Article object.
		arguments.putString("article", new Gson().toJson(article));
		arguments.putInt("title", titleResourceId);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// article is null only when the no-argument constructor built this fragment.
		if (article == null)
		{
			action = (Constants.ACTION) getArguments().getSerializable("action");
			article = new Gson().fromJson(getArguments().getString("article"), Article.class);
			titleResourceId = getArguments().getInt("title");
		}
		section = getString(titleResourceId);
		// The sub-section is whatever the analytics service last recorded.
		subSection = Analytics.getLastSubSection();
		
		content.content = article.title;
		content.contentType = AnalyticsContentType.Article;
		
		super.onCreate(savedInstanceState);
	}
	
	public Article getArticle()
	{
		return article;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// While MainActivity.POPING is set, startUp is skipped, so the view is not bound and no
		// page view is sent.
		if (!MainActivity.POPING)
		{
			startUp();
		}
	}
	
	// Overrides
	
	@Override
	protected void startUp()
	{
		ArticleBinder.Bind(article, getView(), this);
		// the share action shares this article again after a recreation or after the photo
		// editor shared its own picture
		((MainActivity) getActivity()).shareArticle = article;
		
		scheduleButton = (Button) getView().findViewById(R.id.scheduleButton);
		
		// The scheduled label survives across visits because the id is kept in SharedStorage by
		// the schedule click.
		if (SharedStorage.ScheduledIdExists(article.id))
		{
			scheduleButton.setText(R.string.scheduled);
		}
		
		if (action == Constants.ACTION.EVENTS)
		{
			sayYouGoButton = (Button) getView().findViewById(R.id.sayYouGoButton);
			
			// The button is hidden when the known Facebook user already appears in the article's
			// going list.
			if (MainActivity.FacebookUserId != null && article.usersGoing.contains(MainActivity.FacebookUserId))
			{
				sayYouGoButton.setVisibility(View.INVISIBLE);
			}
						
			sayYouGoButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					// With no known user id, a new read session is opened; the callback can run
					// for several session states, and only an opened session triggers the request
					// for the user's profile.
					if (MainActivity.FacebookUserId == null)
					{
						Session session = new Session(getActivity());
					    Session.setActiveSession(session);					    

					    Session.OpenRequest request = new Session.OpenRequest(getActivity());
					    						
					    request.setCallback(new Session.StatusCallback()
					    {							
							@Override
							public void call(Session session, SessionState state, Exception exception)
							{									
								if (session.isOpened())
								{												
									Request.newMeRequest(session, new Request.GraphUserCallback()
									{
										@Override
										public void onCompleted(GraphUser user, Response response)
										{
											if (user != null)
											{
												// The id is stored statically, so later clicks go
												// straight to postImGoing without logging in.
												MainActivity.FacebookUserId = user.getId();
												postImGoing();
											}
											else
											{
												Helper.ShowAlert(getActivity(), R.string.going_not_ok);
											}
										}
									}).executeAsync();
								}
							}
					    });
					    
					    session.openForRead(request);
					}
					else
					{
						postImGoing();
					}
				}
			});
		}
				
		trackPageView();
	}
	
	// Private methods

	private void postImGoing()
	{
		new AsyncTask<Void, Void, Void>()
		{
			private boolean result;
							
			@Override
			protected Void doInBackground(Void... params)
			{
				// The network call runs off the UI thread; its result is read back in
				// onPostExecute on the UI thread.
				result = HttpBroker.PostImGoing(article.id, MainActivity.FacebookUserId);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void results)
			{
				super.onPostExecute(results);

				// Only a post that succeeded adds the user to the going list and rebinds the view.
				if (result)
				{
					sayYouGoButton.setVisibility(View.INVISIBLE);
					article.usersGoing.add(MainActivity.FacebookUserId);
					ArticleBinder.Bind(article, getView(), self);
				}
				
				Helper.ShowAlert(getActivity(), result ? R.string.going_ok : R.string.going_not_ok);
				
				// The click is reported whatever the result, using the last analytics section and
				// sub-section rather than this fragment's fields.
				Analytics.sendClick("Eu vou - Facebook", Analytics.getLastSection(), Analytics.getLastSubSection(), article.title, null, AnalyticsContentType.Article, null);
			}
		}.execute();
	}	
	
	// Overrides

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this, onCreateOptionsMenu is not called and the share menu does not appear.
		setHasOptionsMenu(true);
		
		int layoutId;
		
		switch (action)
		{
			case NEWS:
			case PARTIES:
			{
				layoutId = R.layout.detail_party_and_news;
				break;
			}
			case EVENTS:
			{
				layoutId = R.layout.detail_event;
				break;
			}
			case MOVIES:
			{
				layoutId = R.layout.detail_movie;
				break;
			}
			default:
			{
				// An action without a detail layout yields no view.
				return null;
			}
		}

		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onClick(View v)
	{
		// Example: a tag of "schedule-1" gives "schedule". The checks below use contains, so the
		// first matching branch in this order wins.
		String[] arr = TextUtils.split((String) v.getTag(), "-");
		String action = arr[0];
		
		if (action.contains("photos"))
		{
			trackClick(action, article.title, article.link, AnalyticsContentType.PhotoGallery);
			MainActivity.instance.addGalleryFragment(article);
		}
        else if (action.contains("video"))
        {
            // hasVideo is checked before media.video.directUrl is read.
            if(article.hasVideo())
            {
            trackVideo(article.title, article.media.video.directUrl);
            MainActivity.instance.playVideo(article);
            }
            else
            {
            	Helper.ShowAlert(getActivity(), R.string.no_video);
            }
        }
        else if (action.contains("schedule"))
        {
        	// Storing the id lets startUp show the scheduled label the next time this article is
        	// opened.
        	SharedStorage.AddScheduledId(article.id);
        	trackClick("Agendar", article.title, null, AnalyticsContentType.Article);
        	MainActivity.instance.addToCalendar(article);
        	scheduleButton.setText(R.string.scheduled);
        }
        else if (action.contains("takePhoto"))
        {
        	takePhotoDialog();
        }
		else
		{
			Log.v("Muzika", "Click with no action from " + action);
		}
	}
	
	public void takePhotoDialog()
	{
		PopupMenu popup = new PopupMenu(getActivity(), getView().findViewById(R.id.takePhotoButton));

		popup.getMenu().add(Menu.NONE, 0, 0, getString(R.string.pickPhotoMenuItem));

		// The camera entry (id 1) is offered only if some activity can handle
		// ACTION_IMAGE_CAPTURE; picking a photo (id 0) is always offered.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
		{
			popup.getMenu().add(Menu.NONE, 1, 1, getString(R.string.takePhotoMenuItem));
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Any id other than 0 can only be the camera entry, the only other item added.
				if (item.getItemId() == 0)
				{
					trackClick("Escolher Foto", article.title, null, AnalyticsContentType.PhotoEditor);
					MainActivity.instance.showUserImagesGallery(article.title, article.link);
				}
				else
				{
					trackClick("Tirar Foto", article.title, null, AnalyticsContentType.PhotoEditor);
					MainActivity.instance.takePhoto(article.title, article.link);
				}
				return true;
			}
		});
		
		popup.show();
	}
				
	@SuppressLint("NewApi") @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The share items come from this menu; the article they share is the shareArticle set in
		// startUp.
		inflater.inflate(R.layout.action_bar_share_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}

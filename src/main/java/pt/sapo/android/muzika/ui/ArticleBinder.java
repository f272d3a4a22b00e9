/*
 * Fills an article's row or detail view with that article's data, from titles, schedule and venue
 * to movie details, theater sessions, video length, date, images and the list of users going. The
 * three Bind overloads all end in the five-argument one, which looks up each known child by id and
 * skips most ids the layout lacks. It then sets text and visibility and starts asynchronous
 * thumbnail loads. Tappable children share one listener and get a tag built by setListener from
 * prefix, control name and article index, so the listener can tell which control of which article
 * was tapped.
 */
package pt.sapo.android.muzika.ui;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pt.sapo.android.muzika.Constants;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.adapters.UsersGoingListAdapter;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.models.Theater;
import pt.sapo.android.muzika.providers.AsyncBitmapProviderThumbs;

/**
 * Has only static methods and no fields; each call works only on the view passed in.
 */
public class ArticleBinder
{
    /**
     * Binds with no tag prefix and index -1, so the image gets the tag "image--1".
     */
    public static void Bind(final Article article, final View view, final View.OnClickListener onClickListener)
    {
        Bind(article, view, onClickListener, null);
    }

    /**
     * Keeps the prefix but uses index -1, so prefix "hdr" gives the "more" control the tag
     * "hdrmore--1".
     */
    public static void Bind(final Article article, final View view, final View.OnClickListener onClickListener,
                            final String tagPrefix)
    {
        Bind(article, view, onClickListener, tagPrefix, -1);
    }

    /**
     * A null article or view returns at once with nothing bound. Every child is looked up once up
     * front; a null result means the layout lacks that id. The layout must contain R.id.title,
     * because it is used without a null check.
     */
    public static void Bind(final Article article, final View view, final View.OnClickListener onClickListener,
                            final String tagPrefix, final int articleIndex)
    {
        if(article == null | view == null)
            return;

        final TextView titleTextView = (TextView)view.findViewById(R.id.title);
        final TextView originalTitleTextView = (TextView)view.findViewById(R.id.originalTitle);
        final TextView scheduleTextView = (TextView)view.findViewById(R.id.schedule);
        final TextView scheduleAndSubTitleTextView = (TextView)view.findViewById(R.id.scheduleAndSubTitle);
        final TextView textTextView = (TextView)view.findViewById(R.id.text);
        final TextView dateTextView = (TextView)view.findViewById(R.id.date);
        final TextView dayTextView = (TextView)view.findViewById(R.id.day);
        final TextView monthTextView = (TextView)view.findViewById(R.id.month);
        final TextView venueTextView = (TextView)view.findViewById(R.id.venue);
        final TextView venueNameTextView = (TextView)view.findViewById(R.id.venueName);
        final TextView genresTextView = (TextView)view.findViewById(R.id.genres);
        final TextView durationTextView = (TextView)view.findViewById(R.id.duration);
        final ImageView imageImageView = (ImageView)view.findViewById(R.id.image);
        final ImageView photoImageView = (ImageView)view.findViewById(R.id.photo);
        final ImageView videoThumbnailImageView = (ImageView)view.findViewById(R.id.videoThumbnail);
        final ImageView photosImageView = (ImageView)view.findViewById(R.id.photos);
        final ImageView videoImageView = (ImageView)view.findViewById(R.id.video);
        final Button takePhotoButton = (Button)view.findViewById(R.id.takePhotoButton);
        final Button photosButton = (Button)view.findViewById(R.id.photosButton);
        final Button videoButton = (Button)view.findViewById(R.id.videoButton);
        final Button scheduleButton = (Button)view.findViewById(R.id.scheduleButton);
        final ImageView moreImageView = (ImageView)view.findViewById(R.id.more);
        final ImageView playImageView = (ImageView)view.findViewById(R.id.play);
        final ImageView shareImageView = (ImageView)view.findViewById(R.id.share);
        final TextView venueAddressTextView = (TextView)view.findViewById(R.id.venueAddress);
        final TextView venueProvinceTextView = (TextView)view.findViewById(R.id.venueProvince);
        final TextView venuePhoneTextView = (TextView)view.findViewById(R.id.venuePhone);
        final TextView venueEmailTextView = (TextView)view.findViewById(R.id.venueEmail);
        final TextView movieYearTextView = (TextView)view.findViewById(R.id.movieYear);
        final TextView movieRatingTextView = (TextView)view.findViewById(R.id.movieRating);
        final TextView movieDurationTextView = (TextView)view.findViewById(R.id.movieDurationMinutes);
        final TextView directorTextView = (TextView)view.findViewById(R.id.director);
        final TextView actorsTextView = (TextView)view.findViewById(R.id.actors);
        final TextView sessionsTextView = (TextView)view.findViewById(R.id.sessions);
        final View detailButtonsHolder = view.findViewById(R.id.detailButtonsHolder);

        // Action controls get the listener only when one is passed. Some controls share a tag
        // name: the photos image and photos button both use "photos", and play and video use
        // "video". The listener therefore handles them the same way.
        if(onClickListener != null) {
            if (imageImageView != null)
                setListener(imageImageView, onClickListener, tagPrefix, "image", articleIndex);
            if (moreImageView != null)
                setListener(moreImageView, onClickListener, tagPrefix, "more", articleIndex);
            if (photosImageView != null)
                setListener(photosImageView, onClickListener, tagPrefix, "photos", articleIndex);
            if (videoImageView != null)
                setListener(videoImageView, onClickListener, tagPrefix, "video", articleIndex);
            if (photoImageView != null)
                setListener(photoImageView, onClickListener, tagPrefix, "photo", articleIndex);
            if (photosButton != null)
                setListener(photosButton, onClickListener, tagPrefix, "photos", articleIndex);
            if (videoButton != null)
                setListener(videoButton, onClickListener, tagPrefix, "video", articleIndex);
            if(takePhotoButton != null)
                setListener(takePhotoButton, onClickListener, tagPrefix, "takePhoto", articleIndex);
            // Play and share also darken while pressed; see setImageHighlight.
            if (playImageView != null) {
                setListener(playImageView, onClickListener, tagPrefix, "video", articleIndex);
                setImageHighlight(playImageView);
            }
            if(shareImageView != null) {
                setListener(shareImageView, onClickListener, tagPrefix, "share", articleIndex);
                setImageHighlight(shareImageView);
            }
            if(scheduleButton != null)
                setListener(scheduleButton, onClickListener, tagPrefix, "schedule", articleIndex);

        }

        titleTextView.setText(article.title);
        // Text fields are wired only when the layout already marks them clickable. The listener
        // passed may be null here.
        if(titleTextView.isClickable())
            setListener(titleTextView, onClickListener, tagPrefix, "title", articleIndex);

        if(originalTitleTextView != null) {
            // article.movie must be non-null whenever the layout has originalTitle.
            originalTitleTextView.setText(article.movie.originalTitle);
            if (originalTitleTextView.isClickable())
                setListener(originalTitleTextView, onClickListener, tagPrefix, "originalTitle", articleIndex);
        }

        if(scheduleTextView != null) {
            // Shown again when rebinding a view that an empty schedule had hidden.
            if(!article.schedule.isEmpty()) {
                scheduleTextView.setText(article.schedule);
                scheduleTextView.setVisibility(View.VISIBLE);
            }
            else
                scheduleTextView.setVisibility(View.GONE);

            if(scheduleTextView.isClickable())
                setListener(scheduleTextView, onClickListener, tagPrefix, "schedule", articleIndex);
        }

        if(scheduleAndSubTitleTextView != null) {
            // An empty schedule also clears the text that an earlier binding left.
            scheduleAndSubTitleTextView.setText(article.schedule);
            // For example, schedule "21:00" and subtitle "Live" give "21:00 - Live". An empty
            // schedule gives just "Live" with no separator, and both empty hide the view.
            if(!article.subTitle.isEmpty())
                scheduleAndSubTitleTextView.setText(scheduleAndSubTitleTextView.getText()
                        + (scheduleAndSubTitleTextView.getText().length() > 0 ? " - " : "") + article.subTitle);
            scheduleAndSubTitleTextView.setVisibility(scheduleAndSubTitleTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);

            if(scheduleAndSubTitleTextView.isClickable())
                setListener(scheduleAndSubTitleTextView, onClickListener, tagPrefix, "scheduleAndSubTitle", articleIndex);
        }

        if(textTextView != null)
            textTextView.setText(article.text);

        // Visibility follows the text just set, so empty text hides the view and non-empty text
        // shows it again.
        if(textTextView != null)
            textTextView.setVisibility(textTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);

        if(genresTextView != null) {
            // Genres are joined with ", ", so Drama and Comedy show as "Drama, Comedy". A missing
            // movie or genre list falls back to the empty string resource.
            genresTextView.setText(
                    article.movie != null && article.movie.genres != null ?
                            TextUtils.join(", ", article.movie.genres) :
                            view.getContext().getString(R.string.empty));
            if(genresTextView.isClickable())
                setListener(genresTextView, onClickListener, tagPrefix, "genres", articleIndex);
        }

        if(venueTextView != null) {
            // The same venue name fills both venue and venueName when present; otherwise each view
            // is hidden.
            if(article.venue != null && article.venue.name != null && !article.venue.name.isEmpty()) {
                venueTextView.setText(article.venue.name);
            }
            else
                venueTextView.setVisibility(View.GONE);
            if(venueTextView.isClickable())
                setListener(venueTextView, onClickListener, tagPrefix, "venue", articleIndex);
        }

        if(venueNameTextView != null) {
            if(article.venue != null && article.venue.name != null && !article.venue.name.isEmpty()) {
                venueNameTextView.setText(article.venue.name);
            }
            else
                venueNameTextView.setVisibility(View.GONE);
        }

        // Address, province, phone and email follow one pattern. A missing or empty value hides
        // the field, and also its label when the layout has one. The label is looked up only in
        // that case.
        if(venueAddressTextView != null) {
            if(article.venue != null && article.venue.address != null && !article.venue.address.isEmpty()) {
                venueAddressTextView.setText(article.venue.address);
            }
            else {
                TextView label = (TextView)view.findViewById(R.id.venueAddressLabel);
                if(label != null)
                    label.setVisibility(View.GONE);
                venueAddressTextView.setVisibility(View.GONE);
            }
        }
        if(venueProvinceTextView != null) {
            if(article.venue != null && article.venue.province != null && !article.venue.province.isEmpty())
                venueProvinceTextView.setText(article.venue.province);
            else {
                TextView label = (TextView)view.findViewById(R.id.venueProvinceLabel);
                if(label != null)
                    label.setVisibility(View.GONE);

                venueProvinceTextView.setVisibility(View.GONE);
            }
        }
        if(venuePhoneTextView != null) {
            if(article.venue != null && article.venue.phone != null && !article.venue.phone.isEmpty())
                venuePhoneTextView.setText(article.venue.phone);
            else {
                TextView label = (TextView)view.findViewById(R.id.venuePhoneLabel);
                if(label != null)
                    label.setVisibility(View.GONE);

                venuePhoneTextView.setVisibility(View.GONE);
            }
        }
        if(venueEmailTextView != null) {
            if(article.venue != null && article.venue.contactEmail != null && !article.venue.contactEmail.isEmpty())
                venueEmailTextView.setText(article.venue.contactEmail);
            else {
                TextView label = (TextView)view.findViewById(R.id.venueEmailLabel);
                if(label != null)
                    label.setVisibility(View.GONE);

                venueEmailTextView.setVisibility(View.GONE);
            }
        }

        if(movieYearTextView != null) {
            // A year of zero or below counts as unknown and hides the field.
            if(article.movie != null && article.movie.year > 0)
            {
                movieYearTextView.setText(String.valueOf(article.movie.year));
            }
            else
                movieYearTextView.setVisibility(View.GONE);
        }
        if(movieRatingTextView != null) {
            if(article.movie != null && article.movie.rating != null && !article.movie.rating.isEmpty()) {
                movieRatingTextView.setText(article.movie.rating);
            }
            else
                movieRatingTextView.setVisibility(View.GONE);
        }
        if(movieDurationTextView != null) {
            // Runtime is in minutes, so 95 shows as "95" followed by the movieMinutesSuffix
            // string.
            if(article.movie != null && article.movie.runtime > 0) {
                movieDurationTextView.setText(
                        new StringBuilder(String.valueOf(article.movie.runtime)).append(
                                view.getContext().getString(R.string.movieMinutesSuffix)).toString());
            }
            else
                movieDurationTextView.setVisibility(View.GONE);
        }

        if(directorTextView != null) {
            // Only the first producer is shown as director. A layout with a director field must
            // also have directorLabel, since it is hidden without a null check.
            if(article.movie != null && article.movie.producers != null && article.movie.producers.size() > 0)
                directorTextView.setText(article.movie.producers.get(0));
            else {
                View directorLabel = view.findViewById(R.id.directorLabel);
                directorLabel.setVisibility(View.GONE);
                directorTextView.setVisibility(View.GONE);
            }
        }

        if(actorsTextView != null) {
            // Actors are listed one per line. A layout with an actors field must also have
            // actorsLabel.
            if(article.movie != null && article.movie.actors != null && article.movie.actors.size() > 0)
                actorsTextView.setText(TextUtils.join("\n", article.movie.actors));
            else {
                View actorsLabel = view.findViewById(R.id.actorsLabel);
                actorsLabel.setVisibility(View.GONE);
                actorsTextView.setVisibility(View.GONE);
            }
        }

        if(sessionsTextView != null)
        {
            // Builds HTML per theater: bold name, then optional address, phone and url lines, a
            // blank line, then schedule entries one per line and another blank line.
            // String.valueOf turns a null name into the text "null".
            if(article.movie != null && article.movie.theaters != null && article.movie.theaters.size() > 0) {
                String text = view.getContext().getString(R.string.empty);
                for (Theater theater : article.movie.theaters) {
                    text += "<b>" + TextUtils.htmlEncode(String.valueOf(theater.name)) + "</b><br/>";
                    if (theater.address != null && !theater.address.isEmpty())
                        text += TextUtils.htmlEncode(theater.address) + "<br/>";
                    if (theater.phone != null && !theater.phone.isEmpty())
                        text += TextUtils.htmlEncode(theater.phone) + "<br/>";
                    if (theater.url != null && !theater.url.isEmpty())
                        text += TextUtils.htmlEncode(theater.url) + "<br/>";
                    text += "<br/>";

                    if (theater.schedule != null && !theater.schedule.isEmpty())
                        text += TextUtils.htmlEncode(TextUtils.join("\n", theater.schedule)).replace("\n", "<br/>") + "<br/>";

                    text += "<br/>";
                }
                // Field values are escaped, so a '<' or '&' in a name or schedule shows as itself.
                sessionsTextView.setText(Html.fromHtml(text));
            }
            else
                sessionsTextView.setText(view.getContext().getString(R.string.nosessions));
        }

        if(durationTextView != null && article.hasVideo()) {
            // Video time is in seconds. For example, 125 gives minutes 2 and remainder 5, shown as
            // "2:05". Minutes are not capped, so 3725 shows "62:05". Locale.ENGLISH keeps ASCII
            // digits on any device locale.
            long minutes = TimeUnit.SECONDS.toMinutes(article.media.video.time);
            String duration = String.format(Locale.ENGLISH, "%d:%02d", minutes,
                    article.media.video.time - (minutes * 60));
            durationTextView.setText(duration);
        }

        if(article.date != null && (dayTextView != null || monthTextView != null || dateTextView != null)) {
            // The date must split on "-" into exactly three parts, read as year, month and day;
            // any other shape leaves the date views untouched. With month "07" and day "04", the
            // day view shows "04" and the month view shows MONTHS_SHORT[6]. The long form is 4 +
            // ofMonth + MONTHS_LONG[6], since Integer.valueOf drops the leading zero. The month
            // part must be numeric and from 1 to 12 to index the arrays.
            String[] date = TextUtils.split(article.date, "-");
            if(date.length == 3) {
                if(dayTextView != null)
                    dayTextView.setText(date[2]);
                if(monthTextView != null)
                    monthTextView.setText(Constants.MONTHS_SHORT[Integer.valueOf(date[1]) - 1]);
                if(dateTextView != null) {
                    dateTextView.setText(
                            Integer.valueOf(date[2]) + view.getContext().getString(R.string.ofMonth) +
                                    Constants.MONTHS_LONG[Integer.valueOf(date[1]) - 1]);
                    if(dateTextView.isClickable())
                        setListener(dateTextView, onClickListener, tagPrefix, "date", articleIndex);
                }
            }
        }

        // Video and photo controls are hidden when the article has no such media; this block never
        // sets them visible.
        if(!article.hasVideo() && videoImageView != null)
            videoImageView.setVisibility(View.GONE);

        if(!article.hasVideo() && videoButton != null)
            videoButton.setVisibility(View.GONE);

        if(photosImageView != null && !article.hasPhotos())
            photosImageView.setVisibility(View.GONE);

        if(photosButton != null && !article.hasPhotos())
            photosButton.setVisibility(View.GONE);

        // Only the first image is loaded. A missing image uses INVISIBLE rather than GONE, so the
        // image keeps its space in the layout.
        if(article.hasImages() && imageImageView != null) {
            final String imageUrl = article.images.get(0).path;
            imageImageView.setVisibility(View.VISIBLE);
            AsyncBitmapProviderThumbs.exec(imageImageView, imageUrl);
        }
        else if(imageImageView != null)
            imageImageView.setVisibility(View.INVISIBLE);

        if(article.hasPhotos() && photoImageView != null) {
            final String imageUrl = article.media.gallery.photos.get(0).path;
            photoImageView.setVisibility(View.VISIBLE);
            AsyncBitmapProviderThumbs.exec(photoImageView, imageUrl);
        }
        else if(photoImageView != null)
            photoImageView.setVisibility(View.INVISIBLE);

        // The thumbnail is wired to the "video" tag and the press highlight only when the layout
        // marks it clickable.
        if(article.hasVideoThumbnail() && videoThumbnailImageView != null) {
            final String imageUrl = article.media.video.thumbnail;
            videoThumbnailImageView.setVisibility(View.VISIBLE);
            AsyncBitmapProviderThumbs.exec(videoThumbnailImageView, imageUrl);
            if(videoThumbnailImageView.isClickable()) {
                setListener(videoThumbnailImageView, onClickListener, tagPrefix, "video", articleIndex);
                setImageHighlight(videoThumbnailImageView);
            }
        }
        else if(videoThumbnailImageView != null)
            videoThumbnailImageView.setVisibility(View.INVISIBLE);

        // The holder is hidden once both its buttons are gone. The second check does the same for
        // layouts that use image views instead of buttons. Both checks read visibility set above,
        // so they must stay after those steps.
        if(photosButton != null && videoButton != null && detailButtonsHolder != null
                && photosButton.getVisibility() == View.GONE && videoButton.getVisibility() == View.GONE)
            detailButtonsHolder.setVisibility(View.GONE);

        if(photosImageView != null && videoImageView != null && detailButtonsHolder != null
                && photosImageView.getVisibility() == View.GONE && videoImageView.getVisibility() == View.GONE)
            detailButtonsHolder.setVisibility(View.GONE);

        // When usersGoing exists, the layout must also have usersGoingLabel, usersGoingBeTheFirst
        // and listUsersGoing, since they are used without null checks.
        TextView usersGoingTextView = (TextView)view.findViewById(R.id.usersGoing);
        if(usersGoingTextView != null) {
            TextView usersGoingLabelTextView = (TextView) view.findViewById(R.id.usersGoingLabel);
            TextView usersGoingBeTheFirstTextView = (TextView)view.findViewById(R.id.usersGoingBeTheFirst);
            HorizontalListView usersGoingList = (HorizontalListView)view.findViewById(R.id.listUsersGoing);

            if (!article.hasUsersGoing()) {
                usersGoingTextView.setVisibility(View.GONE);
                usersGoingList.setVisibility(View.GONE);
                usersGoingLabelTextView.setText(R.string.usersGoingNoOne);
                usersGoingBeTheFirstTextView.setVisibility(View.VISIBLE);
            }
            else {
                usersGoingTextView.setVisibility(View.VISIBLE);
                usersGoingList.setVisibility(View.VISIBLE);
                usersGoingBeTheFirstTextView.setVisibility(View.GONE);

                // The count is shown on its own, and the label picks the singular form for exactly
                // one: 1 uses oneUserGoing and 3 uses xUsersGoing.
                usersGoingTextView.setText(String.valueOf(article.usersGoing.size()));

                if (article.usersGoing.size() == 1)
                    usersGoingLabelTextView.setText(R.string.oneUserGoing);
                else
                    usersGoingLabelTextView.setText(R.string.xUsersGoing);

                // Each bind sets a new adapter over the article's list.
                usersGoingList.setAdapter(new UsersGoingListAdapter(view.getContext(), article.usersGoing));
            }
        }

    }

    /**
     * The tag joins prefix, control name and index. Prefix "list", name "video" and index 3 give
     * "listvideo-3"; a null or empty prefix gives "video-3". The view is made clickable even if
     * the layout did not mark it.
     */
    private static void setListener(View view, View.OnClickListener listener, String tagPrefix, String tagSuffix, int index)
    {
        if(tagPrefix != null && !tagPrefix.isEmpty())
            tagSuffix = tagPrefix + tagSuffix;

        view.setClickable(true);
        view.setTag(tagSuffix + "-" + String.valueOf(index));
        view.setOnClickListener(listener);
    }

    /**
     * On press, the image's drawable gets a half-transparent black overlay via SRC_ATOP, so only
     * its opaque pixels darken. The overlay is cleared on release or cancel. Returning false lets
     * the click listener still get the events. The image must have a drawable, because getDrawable
     * is used without a null check.
     */
    private static void setImageHighlight(final ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

    }
}

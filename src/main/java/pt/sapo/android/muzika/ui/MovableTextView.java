/*
 * A label that can be dragged, edited and restyled, placed inside a MovableTextViews container
 * that it reports clicks and removal to through setParent. Tapping the text opens an edit dialog
 * when the close icon is showing, and otherwise asks the container to make this label current.
 * changeFont, changeColor and the two size methods each step the text one place along a fixed
 * cycle or ladder. The typeface list is static, so every label shares it.
 */
package pt.sapo.android.muzika.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.android.muzika.R;

public class MovableTextView extends RelativeLayout {

	private MovableTextViews parent;
	public TextView text;
	public ImageView close;
	public ImageView move;
	/**
	 * Holds this label for use inside the anonymous listeners.
	 */
	private MovableTextView self;
	/**
	 * Filled once, by whichever label is built first; a label's font is found by its index in this
	 * list.
	 */
	private static List<Typeface> availableFonts;

	public MovableTextView(Context context) {
		super(context);
		initView(context);
	}

	public MovableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MovableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Must be called before the text or close icon is tapped, since both listeners call into the
	 * parent.
	 */
	public void setParent(MovableTextViews parent)
	{
		this.parent = parent;
	}

	private void initView(final Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.movable_text_view, this, true);
		self = this;

		// The lazy fill has no locking and relies on every construction running on the UI thread.
		if (MovableTextView.availableFonts == null) {
			MovableTextView.availableFonts = new ArrayList<Typeface>();
			MovableTextView.availableFonts.add(Typeface.SANS_SERIF);
			MovableTextView.availableFonts.add(Typeface.MONOSPACE);
			MovableTextView.availableFonts.add(Typeface.SERIF);
		}

		close = (ImageView) findViewById(R.id.close);
		move = (ImageView) findViewById(R.id.move);
		text = (TextView) findViewById(R.id.text);
		text.setTextColor(getResources().getColor(android.R.color.black));
		text.setTypeface(MovableTextView.availableFonts.get(0));
		text.setTextSize(getResources().getDimension(R.dimen.textSizeS));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon is only visible in edit mode (see setInEditMode), so its
				// visibility tells whether a tap edits the text or selects the label.
				if (close.getVisibility() == View.VISIBLE) {
					final EditText input = new EditText(self.getContext());
					// The placeholder given to new labels is not offered for editing; the box
					// starts empty instead.
					if (context.getString(R.string.editPhotoDefaultNewText)
							.equals(text.getText().toString()))
						input.setText(context.getString(R.string.empty));
					else
						input.setText(text.getText());

					// Puts the cursor after the existing text.
					input.setSelection(input.getText().length());

					AlertDialog editTextDialog = new AlertDialog.Builder(
							self.getContext())
							.setTitle(context.getString(R.string.app_name))
							.setMessage(context.getString(R.string.editTextMessage))
							.setView(input)
							.setPositiveButton(context.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											String value = input.getText()
													.toString();
											// An empty answer brings the placeholder back, so a
											// label never ends up with no text.
											if (value.length() == 0)
												value = context
														.getString(R.string.editPhotoDefaultNewText);
											text.setText(value);
										}
									})
							.setNegativeButton(context.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					// Asks for the keyboard to be shown along with the dialog.
					editTextDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				} else
					parent.setCurrent(self);
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container removes this view and clears it as current if it was.
				parent.removeText(self);
			}
		});
	}

	/**
	 * If the current typeface is not in the list, indexOf gives -1 and the step lands on index 0.
	 * For example SANS_SERIF (0) goes to MONOSPACE (1), and SERIF (2) becomes 3, which equals the
	 * size, so it wraps to 0.
	 */
	public void changeFont() {
		int currentFont = MovableTextView.availableFonts.indexOf(text
				.getTypeface());
		currentFont += 1;
		if (currentFont == MovableTextView.availableFonts.size())
			currentFont = 0;
		text.setTypeface(MovableTextView.availableFonts.get(currentFont));
	}

	/**
	 * Cycles black, white, orange, blue, then black again; any other colour is left as it is.
	 */
	public void changeColor() {
		int color = text.getCurrentTextColor();

		if (color == getResources().getColor(android.R.color.black))
			text.setTextColor(getResources().getColor(android.R.color.white));
		else if (color == getResources().getColor(android.R.color.white))
			text.setTextColor(getResources().getColor(R.color.textOrange));
		else if (color == getResources().getColor(R.color.textOrange))
			text.setTextColor(getResources().getColor(R.color.textBlue));
		else if (color == getResources().getColor(R.color.textBlue))
			text.setTextColor(getResources().getColor(android.R.color.black));
	}

	/**
	 * Steps one size up the ladder XS, S, N, L, XL, XXL. The size in pixels is compared with what
	 * each step gives, at the user's font scale. At XXL, or at a size that is not on the
	 * ladder, nothing changes.
	 */
	public void increaseSize() {
		float textSize = text.getTextSize();
		if (textSize == ladderSize(R.dimen.textSizeXS))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeS));
		else if (textSize == ladderSize(R.dimen.textSizeS))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeN));
		else if (textSize == ladderSize(R.dimen.textSizeN))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeL));
		else if (textSize == ladderSize(R.dimen.textSizeL))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeXL));
		else if (textSize == ladderSize(R.dimen.textSizeXL))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeXXL));
	}

	/**
	 * Mirror of increaseSize, stepping one place down from XXL toward XS, compared the same way
	 * through ladderSize; at XS, or at a size off the ladder, nothing changes.
	 */
	public void decreaseSize() {
		float textSize = text.getTextSize();
		if (textSize == ladderSize(R.dimen.textSizeXXL))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeXL));
		else if (textSize == ladderSize(R.dimen.textSizeXL))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeL));
		else if (textSize == ladderSize(R.dimen.textSizeL))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeN));
		else if (textSize == ladderSize(R.dimen.textSizeN))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeS));
		else if (textSize == ladderSize(R.dimen.textSizeS))
			text.setTextSize(getResources().getDimension(R.dimen.textSizeXS));
	}

	/**
	 * The size in pixels that setTextSize gives the text for a step of the ladder.
	 */
	private float ladderSize(int dimension) {
		// Converts the dimension again as sp, the same way setTextSize treats its argument. Sizes
		// read back from the view then compare equal to this value.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(dimension),
				getResources().getDisplayMetrics());
	}

	public void setText(String textContent) {
		text.setText(textContent);
	}

	@SuppressLint("NewApi")
	public void setInEditMode() {
		// The guard makes repeated calls cheap and leaves the views alone if they are already in
		// edit mode.
		if (close.getVisibility() != ImageView.VISIBLE) {
			close.setVisibility(ImageView.VISIBLE);
			move.setVisibility(ImageView.VISIBLE);
			// setBackground exists only from Jelly Bean on; older releases use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				text.setBackground(getResources().getDrawable(
						R.drawable.custom_border));
			else
				text.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.custom_border));
		}
	}

	@SuppressLint("NewApi")
	public void removeEditMode() {
		// As in setInEditMode, only acts when the icons are not already hidden.
		if (close.getVisibility() != ImageView.GONE) {
			close.setVisibility(ImageView.GONE);
			move.setVisibility(ImageView.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				text.setBackground(null);
			else
				text.setBackgroundDrawable(null);
		}
	}
}

/*
 * Customises the action-bar share button. It keeps the ShareActionProvider's view but swaps its
 * icon, sends taps to the main activity's article sharing, and tints the icon while pressed. No
 * submenu is offered, and menu-item clicks are consumed with no action.
 */
package pt.sapo.android.muzika.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.widget.ShareActionProvider;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.utils.Helper;

public class ShareProvider extends ShareActionProvider implements MenuItem.OnMenuItemClickListener
{
    Context mContext;

    public ShareProvider(Context context) 
    {
        super(context);
        mContext = context;
    }

    @Override
    public boolean hasSubMenu() 
    {
        // Returning false means the menu builds no submenu of share targets.
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) 
    {
    	return true;
    }
    
    @Override
    public View onCreateActionView() 
    {
    	
    	View expandButton  = super.onCreateActionView();  
    	
    	// If no image view is found, shareImage is null and the default button is returned
    	// unchanged.
    	final ImageView shareImage = (ImageView)expandButton.findViewById(Helper.getImageViewHierarchy((ViewGroup) expandButton));
    	
       	if(shareImage  != null)
       	{
       		shareImage.setImageResource(R.drawable.bt_share);
       		shareImage.setOnClickListener(new View.OnClickListener() {

       			@Override
       			public void onClick(View v) {
       				MainActivity.instance.shareDetailArticle();   
       			};

       		});

       		shareImage.setOnTouchListener(new View.OnTouchListener() {

       			@SuppressLint("ClickableViewAccessibility")
       			@Override
       			public boolean onTouch(View v, MotionEvent event) {
       				switch(event.getAction()) {
       				case MotionEvent.ACTION_DOWN:
       					// Applies the given colour filter over the icon while pressed. It is
       					// cleared on release or cancel, so the icon is restored even when the
       					// touch leaves the view.
       					shareImage.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
       					
       					shareImage.invalidate(); 
       					break;                          
       				case MotionEvent.ACTION_UP:
       				case MotionEvent.ACTION_CANCEL: {
       					shareImage.getDrawable().clearColorFilter();
       					
       					shareImage.invalidate();
       					break;
       				}

       				}

       				// Returning false lets the touch reach the click listener, so tinting does not
       				// swallow the tap.
       				return false;
       			}
       		});

       	}	
       	
        return expandButton;
    }
}

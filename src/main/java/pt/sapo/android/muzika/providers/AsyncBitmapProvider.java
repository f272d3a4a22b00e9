/*
 * Loads one image from a URL into an ImageView in the background. The constructor runs on the
 * caller's thread. It clears the view and, if the image is not cached yet, shows a spinning
 * placeholder. onPostExecute then shows the bitmap with the view's first scale type, or stops the
 * spinner and blanks the view if no bitmap came back.
 */
package pt.sapo.android.muzika.providers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.services.HttpBroker;

public class AsyncBitmapProvider extends AsyncTask<Void, Void, Void>
{
	private Bitmap bitmap;
	
	private String url;
	
	private final WeakReference<ImageView> imageViewReference;
	private ImageView.ScaleType scaleType;
    
    public AsyncBitmapProvider(ImageView imageView, String url) 
    {    	
        imageViewReference = new WeakReference<ImageView>(imageView);
        // Saved before the spinner switches the view to CENTER, so onPostExecute can put the
        // original scale type back.
        scaleType = imageView.getScaleType();        
        this.url = url;
        
        imageView.setBackgroundColor(imageView.getContext().getResources().getColor(android.R.color.transparent));
        imageView.setImageBitmap(null);
        
        // A cached image gets no spinner, and the view just stays blank until onPostExecute.
        if(!HttpBroker.hasCachedImage(this.url))
        {
        	imageView.setScaleType(ImageView.ScaleType.CENTER);
        	imageView.setImageResource(R.drawable.spinner_black_16);
        	
        	// Turns a full circle around the view's centre (pivots at 0.5 of its own size) every
        	// 1000 ms. It repeats until clearAnimation is called.
        	Animation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        	rotateAnimation.setRepeatCount(Animation.INFINITE);
        	rotateAnimation.setRepeatMode(Animation.RESTART);
        	rotateAnimation.setDuration(1000);
        	
        	imageView.setAnimation(rotateAnimation);
        }        
    }
    
    @Override
    protected Void doInBackground(Void... params) 
    {
    	if (imageViewReference != null) 
        {
            ImageView imageView = imageViewReference.get();
            // If the view was collected before the task ran, no download happens and bitmap stays
            // null.
            if (imageView != null) 
            {
            	this.bitmap = HttpBroker.getHttpImage(url);
            }
        }    	
    	
    	return null;
	}    
    
    @Override
    protected void onPostExecute(Void result) 
    {
        super.onPostExecute(result);

        if (imageViewReference != null && this.bitmap != null) 
        {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) 
            {
                imageView.setImageBitmap(null);
                imageView.clearAnimation();
                imageView.setScaleType(scaleType);
                imageView.setImageBitmap(this.bitmap);
                imageView.setBackgroundColor(imageView.getContext().getResources().getColor(android.R.color.black));
            }
        }
        else if(imageViewReference != null)
        {
        	ImageView imageView = imageViewReference.get();
        	if (imageView != null) 
            {
        		imageView.clearAnimation();
        		imageView.setBackgroundColor(imageView.getContext().getResources().getColor(android.R.color.black));
                imageView.setImageBitmap(null);
            }
        }
    }

}

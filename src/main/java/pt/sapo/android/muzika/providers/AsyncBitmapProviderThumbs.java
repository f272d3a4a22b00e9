/*
 * Loads thumbnails, sized to each ImageView, in the background. On Honeycomb and later there is at
 * most one live load per view. exec cancels an unfinished task for the same view, starts a new one
 * on the shared thread pool, and records it in the static tasks list that getTaskCount reads. Each
 * task waits briefly for its view to be measured, then requests a thumbnail of that size. If the
 * size is not cached, it shows a spinner through the main activity. onPostExecute shows the bitmap
 * or blanks the view.
 */
package pt.sapo.android.muzika.providers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.RejectedExecutionException;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.services.HttpBroker;
import pt.sapo.mobile.android.sapokit.common.Log;

public class AsyncBitmapProviderThumbs extends AsyncTask<Void, Void, Void>
{
	/**
	 * Filled only by exec on Honeycomb and later and pruned there; tasks started on older
	 * platforms never appear here.
	 */
	public static final ArrayList<AsyncBitmapProviderThumbs> tasks = new ArrayList<AsyncBitmapProviderThumbs>();

	private Bitmap bitmap;
	
	private String url;
	
	private final WeakReference<ImageView> imageViewReference;
	private ImageView.ScaleType scaleType;
	
	/**
	 * Each view's own scale type, taken before a first task shows the spinner in it, so a reused
	 * view whose last load was cut short or failed gets its own scale type back.
	 */
	private static final WeakHashMap<ImageView, ImageView.ScaleType> scaleTypes = new WeakHashMap<ImageView, ImageView.ScaleType>();
    	
    @SuppressLint("NewApi")
	public static void exec(ImageView imageView, String url) 
    {
    	// Below Honeycomb the task uses plain execute and is not tracked, so no earlier load for
    	// the view gets cancelled.
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
	    	// Walks backwards so that remove(i) does not shift entries still to be visited.
	    	// Cancelled or finished tasks are dropped; live ones are cancelled only when they
	    	// target this same view.
	    	for(int i = tasks.size() - 1; i >= 0; i--)
	    	{
	    		AsyncBitmapProviderThumbs cur = tasks.get(i);
	    		if(cur != null && !cur.isCancelled() && cur.getStatus() != AsyncTask.Status.FINISHED)
	    		{
	    			if(cur.imageViewReference.get() == imageView)
	    			{
	    				cur.cancel(true);
	    				tasks.remove(i);
	    			}
	    		}
	    		else
	    		{
	    			tasks.remove(i);
	    		}
	    	}
	    	
	    	try
	    	{
		    	AsyncBitmapProviderThumbs task = new AsyncBitmapProviderThumbs(imageView, url);
		    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	// Added only after executeOnExecutor returns, so a rejected task never enters the
		    	// list.
		    	tasks.add(task);
	    	}
	    	catch(RejectedExecutionException e)
	    	{
	    		Log.v("Muzika", "RejectedExecutionException happening");
	    	}
    	}
    	else
    	{
    		AsyncBitmapProviderThumbs task = new AsyncBitmapProviderThumbs(imageView, url);
    		task.execute();
    	}
    }
    
    /**
     * Counts tracked tasks that are neither cancelled nor finished, without removing any. For
     * example, three entries with one finished give 2.
     */
    public static int getTaskCount()
    {
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
	    	int count = tasks.size();
	    	
	    	for(int i = tasks.size() - 1; i >= 0; i--)
	    	{
	    		AsyncBitmapProviderThumbs cur = tasks.get(i);
	    		if(cur == null || cur.isCancelled() || cur.getStatus() == AsyncTask.Status.FINISHED)
	    		{
	    			count --;
	    		}
	    	}
	    	
	    	return count;
    	}
    	
    	return 0;
    }
    
    public AsyncBitmapProviderThumbs(ImageView imageView, String url) 
    {    	
        imageViewReference = new WeakReference<ImageView>(imageView);
        if (!scaleTypes.containsKey(imageView))
        	scaleTypes.put(imageView, imageView.getScaleType());
        scaleType = scaleTypes.get(imageView);
        this.url = url;
        
        imageView.setBackgroundColor(imageView.getContext().getResources().getColor(android.R.color.transparent));
        imageView.setImageBitmap(null);
    }
    
    @Override
    protected Void doInBackground(Void... params) 
    {
    	if (imageViewReference != null) 
        {            
            ImageView imageView = imageViewReference.get();
            if (imageView != null) 
            {     
            	if(imageView.getMeasuredWidth() == 0)
            	{
            		// wait for the view to be measured before requesting a sized thumbnail
            		int maxCount = 8;
            		try 
            		{
            			// Polls up to 8 times at 100 ms, about 800 ms at most. It stops early once
            			// the view has a width or the task is cancelled; an interrupt from
            			// cancel(true) also ends the wait.
            			while(imageView.getMeasuredWidth() == 0 && !this.isCancelled() && maxCount > 0)
            			{
							Thread.sleep(100);
							Log.v("Muzika", "sleeping " + this.url);
            				
            				maxCount --;
            			}
            		} catch (InterruptedException e) { }
            	}
            	
            	// A task cancelled during the wait makes no request. If the width is still 0 after
            	// the wait, the request goes out with 0 sizes.
            	if(!this.isCancelled())
            		getImage(imageView);
            }
        }
    	
    	return null;
	}
    
    private void getImage(final ImageView imageView)
    {
    	// The size is read once and used for both the cache check and the request, so both refer
    	// to the same thumbnail.
    	final int imageWidth = imageView.getMeasuredWidth();
        final int imageHeight = imageView.getMeasuredHeight();
        
        if(!HttpBroker.hasCachedSapoThumbsImage(this.url, imageWidth, imageHeight))
        {
        	// Posted through the main activity because this code runs on the background thread.
        	MainActivity.instance.runOnUiThread(new Runnable() 
        	{			
				@Override
				public void run() 
				{
					imageView.setBackgroundColor(imageView.getContext().getResources().getColor(android.R.color.transparent));
					imageView.setScaleType(ImageView.ScaleType.CENTER);
		        	imageView.setImageResource(R.drawable.spinner_black_16);
		        	
		        	Animation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		        	rotateAnimation.setRepeatCount(Animation.INFINITE);
		        	rotateAnimation.setRepeatMode(Animation.RESTART);
		        	rotateAnimation.setDuration(1000);
		        	
		        	imageView.setAnimation(rotateAnimation);
				}
			});
        }
        
        // Runs even when the size is cached; the cache check only decides whether the spinner
        // appears.
        this.bitmap = HttpBroker.getHttpSapoThumbsImage(url, imageWidth, imageHeight);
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
                ImageView.ScaleType scale = scaleType;
            	
            	// FIT_XY becomes a uniform matrix scale matched to the view's height. A 200 px
            	// view and a 100 px bitmap give a factor of 2.0 on both axes, so the aspect ratio
            	// is kept.
            	if(scale == ImageView.ScaleType.FIT_XY)
                {
                	Matrix matrix = imageView.getImageMatrix();
                	float scaleFactor = (float) imageView.getMeasuredHeight() / (float) bitmap.getHeight();
                	matrix.setScale(scaleFactor, scaleFactor, 0, 0);
                	scale = ImageView.ScaleType.MATRIX;
                	imageView.setImageMatrix(matrix);
                	
                	Log.v("Muzika", "ScaleFactor - " + scaleFactor);
                }
            	
                imageView.setImageBitmap(null);
                imageView.clearAnimation();
                imageView.setScaleType(scale);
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

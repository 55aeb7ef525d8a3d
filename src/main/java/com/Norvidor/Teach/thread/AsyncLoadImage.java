/*
 * Downloads a bitmap on a background thread, scaled by ImageDownUtil to fit maxWidth, and shows it
 * as an icon on the left or right of a TextView. The constructor fixes the view, the width limit
 * and the side. execute takes the file path as its first argument. doInBackground fetches the
 * image, and onPostExecute places it on the UI thread.
 */
package com.Norvidor.Teach.thread;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.Norvidor.Teach.utils.ImageDownUtil;

/**
 * 异步加载图片，按最大宽度下载合适大小的图片，并设置为TextView左侧或右侧的图标
 * TextView:setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom)
 */
public class AsyncLoadImage extends AsyncTask<String, Integer, Bitmap>
{
    
    /**
     * Side selectors compared with lOR in onPostExecute; any other value leaves the TextView
     * unchanged.
     */
    public static final int DRAWABLELEFT = 65536;
    
    public static final int DRAWABRIGHT = 65537;
    
    TextView textView;
    
    int maxWidth;
    
    int lOR;
    
    public AsyncLoadImage(TextView textView, int maxWidth, int lOR)
    {
        this.textView = textView;
        this.maxWidth = maxWidth;
        this.lOR = lOR;
    }
    
    @Override
    protected Bitmap doInBackground(String... params)
    {
        // Only the first argument is read, so execute must be given at least one.
        String filePath = params[0];
        ImageDownUtil imageDownUtil = new ImageDownUtil();
        
        return imageDownUtil.getSuitableBitmap(filePath, maxWidth);
    }
    
    @Override
    protected void onPostExecute(Bitmap result)
    {
        // A null bitmap leaves whatever drawables the TextView already had.
        if (result != null)
        {
            BitmapDrawable drawable = new BitmapDrawable(result);
            
            if (lOR == DRAWABLELEFT)
            {
                // Setting all four sides at once clears any icon that was previously set on the
                // other sides.
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        null, null, null);
            }
            if (lOR == DRAWABRIGHT)
            {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawable, null);
            }
        }
        super.onPostExecute(result);
    }
}

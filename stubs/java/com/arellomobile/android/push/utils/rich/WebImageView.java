package com.arellomobile.android.push.utils.rich;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.arellomobile.android.push.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the push SDK's WebImageView (com.arellomobile.android.push.utils.rich; the push SDK
 * on the registry has other package names): an image view that shows the picture at a URL.
 */
public class WebImageView extends ImageView
{
	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Downloads on a thread of its own and shows the picture on the UI thread.
	 */
	public void setImageUrl(final String url)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable()
					{
						@Override
						public void run()
						{
							setImageBitmap(bitmap);
						}
					});
				}
				catch (IOException e)
				{
					Log.exception(e);
				}
			}
		}).start();
	}
}

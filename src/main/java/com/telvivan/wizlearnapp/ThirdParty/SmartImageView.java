package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL on its own thread; the fallback image shows
 * when the picture can't be had.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    public void setImageUrl(final String url, final Integer fallbackResource) {
        setTag(url);
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // the fallback shows instead
                }
                final Bitmap loaded = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // a recycled row may ask for another picture meanwhile
                        if (!url.equals(getTag())) {
                            return;
                        }
                        if (loaded != null) {
                            setImageBitmap(loaded);
                        } else if (fallbackResource != null) {
                            setImageResource(fallbackResource);
                        }
                    }
                });
            }
        }.start();
    }
}

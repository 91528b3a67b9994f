/*
 * The constructor picks the image by the current orientation, scales it to the screen width and
 * fills the window; being non-cancelable, it stays until code dismisses it.
 */
package com.sydelix.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.sydelix.alliance.utils.Utils;

/**
 * Full-screen splash of the game's baidu_splash_l (landscape) or baidu_splash_p (portrait) image.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // getIdentifier yields 0 when the drawable is missing; getImageFromRes then returns null
        // and the dialog shows no image.
        int resId = activity.getResources().getIdentifier(landscape ? "baidu_splash_l" : "baidu_splash_p", "drawable", activity.getPackageName());
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(Utils.getImageFromRes(activity, resId, activity.getResources().getDisplayMetrics().widthPixels));
        setContentView(image);
        setCancelable(false);
    }
}

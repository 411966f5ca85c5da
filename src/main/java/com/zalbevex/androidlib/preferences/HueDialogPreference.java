/*
 * Lets the user pick a hue in a dialog and stores it as an int preference. onCreateDialogView
 * builds a HueSelectView seeded with the stored hue, or 183 when none is stored. Every change the
 * view reports is persisted at once, and onClick writes the view's final hue again on the positive
 * button.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.view.HueSelectView;

public class HueDialogPreference extends DialogPreference {
  private Drawable mPreviewDrawable;
  /**
   * Null until the dialog view is first created; onClick reads it, and that only happens after the
   * dialog exists.
   */
  private HueSelectView mHueSelectView = null;

  public HueDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.HueDialogPreference);
    mPreviewDrawable = styleArray.getDrawable(0);
    styleArray.recycle();

    // An empty label leaves the dialog without a negative button, so closing it keeps whatever hue
    // was last persisted.
    setNegativeButtonText("");
  }

  @Override
  protected View onCreateDialogView() {
    Context context = getContext();
    
    mHueSelectView = new HueSelectView(context, mPreviewDrawable);
    mHueSelectView.setHue(getPersistedInt(183));
    mHueSelectView.setOnHueChangedListener(new HueSelectView.OnHueChangedListener() {
      @Override
      public void OnHueChanged(int hue) {
        persistInt(hue);
      }
    });

    return mHueSelectView;
  }

  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if ((which == DialogInterface.BUTTON_POSITIVE) && shouldPersist())
      persistInt(mHueSelectView.getHue());
    super.onClick(dialog, which);
  }
}

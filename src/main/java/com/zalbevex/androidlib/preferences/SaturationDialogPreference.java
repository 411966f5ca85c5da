/*
 * Lets the user pick a saturation for a given hue in a dialog and stores it as an int preference.
 * The hue comes from the XML attribute or from setHue, which also updates a view that is already
 * built. onCreateDialogView seeds a SaturationSelectView with the stored saturation (100 if none)
 * and the current hue. Every reported change is persisted at once, and the positive button writes
 * the view's final value again.
 */
package com.zalbevex.androidlib.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.view.SaturationSelectView;

public class SaturationDialogPreference extends DialogPreference {
  private SaturationSelectView mSaturationSelectView = null;
  private int mHue;

  public SaturationDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    // The hue is read from index 0 of the SaturationDialogPreference styleable. getInt returns -1
    // when the attribute is absent, and mHue then keeps 0.
    TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.SaturationDialogPreference);
    int val = styleArray.getInt(0, -1);
    if (val != -1)
      mHue = val;
    styleArray.recycle();

    // An empty negative label leaves no negative button, so dismissing the dialog keeps the last
    // persisted saturation.
    setNegativeButtonText("");
  }

  @Override
  protected View onCreateDialogView() {
    Context context = getContext();
    
    mSaturationSelectView = new SaturationSelectView(context, getPersistedInt(100), /* Default saturation */ mHue);
    mSaturationSelectView.setOnSaturationChangedListener(new SaturationSelectView.OnSaturationChangedListener() {
      @Override
      public void OnSaturationChanged(int sat) {
        persistInt(sat);
      }
    });

    return mSaturationSelectView;
  }

  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if ((which == DialogInterface.BUTTON_POSITIVE) && shouldPersist())
      persistInt(mSaturationSelectView.getSaturation());
    super.onClick(dialog, which);
  }
  
  public void setHue(int hue) {
    // Stored even before the dialog exists, so a later onCreateDialogView passes the newest hue to
    // the view.
    mHue = hue;
    // the view only exists once the dialog has been opened
    if (mSaturationSelectView != null)
      mSaturationSelectView.setHue(hue);
  }
}

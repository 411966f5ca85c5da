/*
 * Shows a grid of animation themes in place of the ListPreference list and stores the chosen
 * package name as the preference value. A DownloadTracker, built from XML attributes and the entry
 * values, reports for each package whether it is included or premium, and how far its download has
 * got. CustomAdapter turns that into one tile per entry with a border, badge, icon and click
 * action. Tile clicks and small confirmation dialogs persist the choice, start downloads or delete
 * packages, while tracker status changes re-check the selection and refresh the grid. While the
 * dialog is open, a background thread can step animated thumbnails one frame at a time on the UI
 * thread.
 */
package com.zalbevex.androidlib.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.network.DownloadTracker;
import com.zalbevex.androidlib.wallpaper.WallpaperSettings;

// Settings for the animation
public class SelectAnimationPreference extends ListPreference implements DownloadTracker.OnPackageStatusChangedListener {
  private static final String TAG = "SelectAnimationPreference";
  
  private GridView mList;
  /**
   * Shared-preferences key whose value checkSelectionValid falls back to when the stored package
   * can't be used.
   */
  private String mActualKey = "anim";
  private DownloadTracker mDownloadTracker;
  private CustomAdapter mAdapter;
  /**
   * Set from outside through setPremium and read when tiles are bound and when the download prompt
   * is worded.
   */
  private boolean mPremium;
  /**
   * Created in showDialog only when thumbnails are animated; stopped and cleared in
   * onDialogClosed.
   */
  Thread mAnimUpdater;
	/**
	 * Volatile because the animation thread polls it while the UI thread clears it on close.
	 */
	volatile boolean mAnimUpdaterRunning = false;
  /**
   * Created in onPrepareDialogBuilder on the thread building the dialog; the animation thread
   * posts its frame steps through it.
   */
  private Handler mHandler;
  private boolean mThumbsAnimated;
  
  public SelectAnimationPreference (Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    
    // Indices 0 to 4 hold app name, package URL, included array, premium array and the
    // animated-thumbnails flag; a missing one among the first four aborts construction with a
    // RuntimeException.
    TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.SelectAnimationPreference, 0, 0);
    String packageUrl = styleArray.getString(1);
    if (packageUrl == null)
      throw new RuntimeException("packageUrl not defined in preference xml");
    String appName = styleArray.getString(0);
    if (appName == null)
      throw new RuntimeException("appName not defined in preference xml");
    int includedId = styleArray.getResourceId(2, 0);
    if (includedId == 0)
      throw new RuntimeException("'included array' reference not defined");
    int premiumId = styleArray.getResourceId(3, 0);
    if (premiumId == 0)
      throw new RuntimeException("'premium array' reference not defined");
    
    // CharSequence[] -> String[]
    CharSequence[] entryValuesCast = getEntryValues();
    // The entry values are the package names that tiles and the persisted value use;
    // DownloadTracker takes them as plain strings.
    String[] entryValues = new String[entryValuesCast.length];
    for (int i = 0; i < entryValues.length; i++)
  		entryValues[i] = entryValuesCast[i].toString();

    mDownloadTracker = new DownloadTracker(appName, context, packageUrl, entryValues,
        context.getResources().getIntArray(includedId),
        context.getResources().getIntArray(premiumId));
  	
    // Package status changes come back to this preference through onPackageStatusChangedListener.
    mDownloadTracker.setOnPackageStatusChangedListener(this);
  
    mThumbsAnimated = styleArray.getBoolean(4, false);
    styleArray.recycle();
    
  }
  
  public SelectAnimationPreference(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
  }
  
  /**
   * Builds one tile per entry: the adapter holds getEntries(), and each row's package name comes
   * from getEntryValues() at the same index, so both arrays must have the same length and order.
   */
  private class CustomAdapter extends ArrayAdapter<CharSequence> {
    public CustomAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
      super(context, resource, textViewResourceId, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      LinearLayout tile = (LinearLayout) convertView;

      if (convertView == null) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.selectanimation_gridtile, parent, false);
      } else {
        view = convertView;
      }
      
      tile = (LinearLayout) view;
      // ArrayAdapter's getItemId returns the position itself, so pos equals position.
      int pos = (int) getItemId(position); 

      final String packageName = String.valueOf(
          getEntryValues()[pos]); // == entry value
      
      // Looks for a drawable named after the package, e.g. "pkg" → "pkg_thumb". When none exists,
      // a recycled tile loses its earlier background.
      int id = ResourceManager.getIdentifier(packageName + "_thumb", "drawable");
      if (id != 0) {
        Log.i(TAG, "created animdrawable for " + packageName);
        Drawable thumb = getContext().getResources().getDrawable(id);
        tile.setBackgroundDrawable(thumb);
      } else
        tile.setBackgroundDrawable(null);
      
      final RelativeLayout frame = (RelativeLayout) tile.findViewById(R.id.frame);
      String selectedTheme = getPersistedString("");
      // Only the tile whose package equals the stored value gets the selected border.
      if (selectedTheme.equals(packageName))
        frame.setBackgroundResource(R.drawable.tileborder_selected);
      else
        frame.setBackgroundResource(R.drawable.tileborder_unselected);

      final ImageView icon = (ImageView) tile.findViewById(R.id.icon);
      ImageView premium = (ImageView) tile.findViewById(R.id.premium);

      // downloaded themes can be selected directly
      if (mDownloadTracker.getPackageStatus(packageName) == 3) {
        // Tapping highlights the tile, stores the package as the new value and dismisses the grid
        // dialog.
        tile.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            frame.setBackgroundResource(R.drawable.tileborder_selected);
            persistString(packageName);
        		getDialog().dismiss();
          }
        });
      }

      if (!mDownloadTracker.isPremium(packageName))
        premium.setVisibility(View.INVISIBLE);
      else
        premium.setVisibility(View.VISIBLE);
      
      // For packages not bundled with the app, the icon's image and action follow the download
      // status. The tile click follows it too, except when the package is downloaded: there the
      // tile keeps the select listener set above, and only the icon deletes.
      if (!mDownloadTracker.isIncluded(packageName)) {
        // A recycled tile may come from an included package, which hid the icon.
        icon.setVisibility(View.VISIBLE);
        switch (mDownloadTracker.getPackageStatus(packageName)) {
          case 0: // not downloaded
            icon.setImageResource(R.drawable.ic_action_download);
            View.OnClickListener downloadListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                showDialogDownload(packageName);
              }
            };
            icon.setOnClickListener(downloadListener);
            tile.setOnClickListener(downloadListener);
            break;
          case 1:
          case 2: // in progress
            icon.setImageResource(android.R.drawable.ic_menu_recent_history);
            View.OnClickListener downloadingListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                showDialogDownloading(packageName);
              }
            };
            icon.setOnClickListener(downloadingListener);
            tile.setOnClickListener(downloadingListener);
            break;
          case 3: // downloaded
            icon.setImageResource(R.drawable.ic_action_delete);
            icon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                showDialogDelete(packageName);
              }
            });
            break;
        }
      } else { // included
        // Included packages need no download, so the icon is hidden; while mPremium is false, a
        // premium one routes tile clicks to the premium prompt.
        icon.setVisibility(View.INVISIBLE);
        if (!mPremium) { // not purchased premium pack

          if (mDownloadTracker.isPremium(packageName)) { // premium theme
        		View.OnClickListener clickListener = new View.OnClickListener() {
  						@Override
  						public void onClick(View v) {
  						 	showDialogIncludedPremiumTheme(packageName);
  						}
        		};
        		
        		tile.setOnClickListener(clickListener);
          }
        }
      }

      return view;
    }
  };
  
  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    // create dialog layout with custom list
    LayoutInflater inflater = (LayoutInflater)
        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the builder attaches it as the dialog content.
    View list = inflater.inflate(R.layout.selectanimation, null);

    // setup custom list
    mList = (GridView) list.findViewById(R.id.grid);
    
    // create a list of items
    mAdapter = new CustomAdapter(
    	getContext(), R.layout.selectanimation_gridtile, R.id.icon,
    	getEntries()
    	);

    mList.setAdapter(mAdapter);
    
    // use the custom grid as dialog content
    builder.setView(list);
    // With no positive button, tile clicks and the sub-dialogs are the only ways to choose.
    builder.setPositiveButton(null, null);
    
    // this will eventually call packageStatusChanged
    mDownloadTracker.queryDownloadStatus(false);
    // Checked at once with the status known now; onPackageStatusChangedListener repeats the check
    // when a status changes.
    checkSelectionValid();
    // DialogPreference calls this method inside super.showDialog, so the handler exists before
    // showDialog starts the thread that posts through it.
    mHandler = new Handler();
  }
  
  @Override
  protected void showDialog(Bundle state) {
  	// super.showDialog runs onPrepareDialogBuilder, so mList and mHandler are set before the
  	// thread below uses them.
  	super.showDialog(state);
  	
  	if (!mThumbsAnimated)
  		return;
  	
    // advances the frame of every animated thumbnail periodically
    mAnimUpdater = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mAnimUpdaterRunning) {
					try {
						// One step every 125 ms gives about eight frames per second.
						Thread.sleep(125);
					} catch (InterruptedException e) {
						
					}

					// Views may only be touched on the UI thread, so each step is posted through
					// the handler instead of being run here.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Only tiles currently attached to the grid are stepped.
								for (int i = 0; i < mList.getChildCount(); i++) {
									View tile = mList.getChildAt(i);
									// A background that is not an AnimationDrawable is skipped.
									AnimationDrawable animDrawable = tile.getBackground() instanceof AnimationDrawable
											? (AnimationDrawable) tile.getBackground() : null;
									
									if (animDrawable != null) {
										// Finds the index of the frame now shown by matching
										// getCurrent against each frame; with 4 frames while frame
										// 3 is showing, c is 3 and cc is (3+1)%4 = 0, so it wraps
										// to the first frame.
										int c = 0;
										int frames = animDrawable.getNumberOfFrames();  
										for (int j = 0; j < frames; j++) {
											if (animDrawable.getCurrent().equals(animDrawable.getFrame(j))) {
												c = j;
											}
										}
										
										int cc = (c + 1) % frames;
										animDrawable.selectDrawable(cc);
									}
								}
							} catch (Exception e) {
							}
						}
					});
				}
			}
    });
    
		// The flag is set before start so the loop's first check sees true.
		mAnimUpdaterRunning = true;
		mAnimUpdater.start();
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
  	super.onDialogClosed(positiveResult);
  	Log.i(TAG, "onDialogClosed");
  	
  	// kill animation update thread
		if (mAnimUpdater != null) {
			try {
				// Clearing the flag ends the loop after its current sleep, and join blocks the UI
				// thread for up to about one step until that happens. Clearing the field lets a
				// later showDialog build a fresh thread.
				mAnimUpdaterRunning = false;
				mAnimUpdater.join();
				mAnimUpdater = null;
        Log.i(TAG, "anim starter thread stopped");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
  }
  
  // to be called when we know the package status
  private void checkSelectionValid() {
    String defaultVal = getContext().getString(R.string.theme_default);
    String pkgName = getPersistedString(defaultVal);
    // An empty stored value, or a package with status 0, is replaced by the value stored under
    // mActualKey, or by theme_default when that key holds nothing. For example, a stored "x" with
    // status 0 becomes whatever "anim" holds.
    if (pkgName.equals("") || mDownloadTracker.getPackageStatus(pkgName) == 0) {
      persistString(getSharedPreferences().getString(mActualKey, defaultVal));
    }
  }
  
  /**
   * Offered for included premium themes while premium isn't bought. Both accept buttons start the
   * download, store the package and close the grid; Get Premium also asks the hosting settings
   * screen to start a purchase.
   */
  private void showDialogIncludedPremiumTheme(final String packageName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(getContext().getString(R.string.theme_included_premium));
    builder.setCancelable(true);
    builder.setPositiveButton("Free Trial", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        getDownloadTracker().startDownload(packageName);
        persistString(packageName);
    		getDialog().dismiss();
      }
    });
    builder.setNeutralButton("Get Premium", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      		getDownloadTracker().startDownload(packageName);
          persistString(packageName);
        
      		// The preference's context must be a WallpaperSettings for this cast to succeed.
      		WallpaperSettings ctx = (WallpaperSettings) getContext();
      		ctx.requestPremiumPurchase();
      		getDialog().dismiss();
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    AlertDialog alert = builder.create();
    // Rebinds every tile each time this prompt is shown.
    alert.setOnShowListener(new DialogInterface.OnShowListener() {
      public void onShow(DialogInterface dialog) {
        mAdapter.notifyDataSetChanged();
      }
    });
    alert.show();
  }
  
  /**
   * Asked for packages not yet downloaded. The wording and the positive label depend on mPremium,
   * and Get Premium is offered only without premium. The prompt isn't cancelable, so one of its
   * buttons must close it.
   */
  private void showDialogDownload(final String packageName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    if (mPremium)
      builder.setMessage(getContext().getString(R.string.theme_download_warning));
    else
     builder.setMessage(getContext().getString(R.string.theme_download_warning_premium));
    builder.setCancelable(false);
    builder.setPositiveButton((mPremium) ? "Download" : "Free Trial",
    new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        getDownloadTracker().startDownload(packageName);
        persistString(packageName);
      		getDialog().dismiss();
      }
    });
      
    if (!mPremium) {
      builder.setNeutralButton("Get Premium", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            getDownloadTracker().startDownload(packageName);
            persistString(packageName);
          
        		WallpaperSettings ctx = (WallpaperSettings) getContext();
        		ctx.requestPremiumPurchase();
        		getDialog().dismiss();
          
        }
      });
      
      
    }
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    AlertDialog alert = builder.create();
    alert.setOnShowListener(new DialogInterface.OnShowListener() {
      public void onShow(DialogInterface dialog) {
        mAdapter.notifyDataSetChanged();
      }
    });
    alert.show();
  }
  
  /**
   * OK deletes the package through the tracker and leaves the grid dialog open.
   */
  private void showDialogDelete(final String packageName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(getContext().getString(R.string.theme_delete_warning))
    .setCancelable(false)
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
      	mDownloadTracker.deletePackage(packageName);
      }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  /**
   * Shown for a package whose download is under way; OK selects it anyway and closes the grid.
   */
  private void showDialogDownloading(final String packageName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(getContext().getResources().getString(R.string.theme_downloading))
    .setCancelable(false)
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
      	persistString(packageName);
    		getDialog().dismiss();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  public DownloadTracker getDownloadTracker() {
    return mDownloadTracker;
  }

  // from DownloadTracker.OnPackageStatusChangedListener
  @Override
  public void onPackageStatusChangedListener(String packageName, int newStatus) {
    Log.i(TAG, "status of package " + packageName + " changed to " + String.valueOf(newStatus));

    // A status change may make the stored choice invalid, so the selection is re-checked before
    // the grid is redrawn.
    checkSelectionValid();

    // mAdapter is null until the dialog has been prepared once, so status changes before that only
    // re-check the selection.
    if (mAdapter != null) {
      Log.i(TAG, "notifying adapter");
      mAdapter.notifyDataSetChanged();
    }
  }
  
  public void setPremium(boolean premium) {
    // Not pushed to an open grid; tiles pick it up on their next bind.
    mPremium = premium;
  }
}

package com.zalbevex.androidlib.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.CountryLanguageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton to manage billing. Only create one instance of this class in an activity.
 */
public class PurchaseHandler
{
	private static final String TAG = "PurchaseHandler";

	private static final String DB_INITIALIZED = "db_initialized";

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

	private static final String PREFS_NAME = "billing";

	// The authorization payload (i.e. a nonce) to use with purchases. This
	// payload will be returned with all purchase-status updates and can thus be
	// used to tie purchases to the accounts of users in your app.
	private String mPayloadContents = "";

	private Handler mHandler;
	private OnBillingNotSupportedListener mOnBillingNotSupportedListener;
	private Context mContext;
	private PurchaseDatabase mPurchaseDatabase;
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private BillingService mBillingService;
	
	// A list of the ids of any items which have been purchased
	private Set<String> mOwnedItems = new HashSet<String>();
	
	// Singleton implementation details
	private static PurchaseHandler mSingleton;
	/**
	 * Counts getInstance calls. Each one needs a matching destroy, and only the last destroy
	 * releases the database and the billing service.
	 */
	private static int mClientCount;
	// List of listeners which are interested in updates
	private List<OnItemAddedListener> mOnItemAddedListeners = new ArrayList<PurchaseHandler.OnItemAddedListener>();

	private PurchaseHandler(Context context)
	{
		mContext = context;
		// The Handler binds to the looper of the thread that builds the singleton, so owned-item
		// updates posted through it run on that thread.
		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(mContext);
		mPurchaseDatabase = new PurchaseDatabase(mContext);
	
		// Register the observer to receive callbacks for billing service
		ResponseHandler.register(mDungeonsPurchaseObserver);
	    // Check if billing is supported.
	    mBillingService.checkBillingSupported("inapp");
	}
	
	//
	//	Singleton Implementation
	//
	/**
	 * 
	 * Get the singleton instance of this object. Create one if necessary.
	 */
	public static synchronized PurchaseHandler getInstance(Context context)
	{
		if (mSingleton==null)
		{
			// Only the first caller's context is kept. Contexts passed while an instance exists
			// are ignored.
			mSingleton = new PurchaseHandler(context);
			Log.i(TAG, "singleton instance created");
		} else
		{
			Log.i(TAG, "using existing instance");
		}
		mClientCount++;
		return mSingleton;
	}

	/**
	 * Register a new listener
	 */
	public synchronized void registerListener(OnItemAddedListener listener)
	{
		// If the list is currently empty, we know we need to register
		// an observer with the observer-model. This prevents multiple
		// observers for multiple listeners in the same client
		if (mOnItemAddedListeners.size()==0)
		{
			ResponseHandler.register(mDungeonsPurchaseObserver);
			Log.i(TAG, "first listener registered");
		} else
		{
			Log.i(TAG, "additional listener registered");
		}
		mOnItemAddedListeners.add(listener);
		
		// Singleton w/ multiple clients complicates startup of the class.
		// There are two cases:
		// 1. No previous client requested the check. In this case the singleton
		//    will get started anyway. Reinitializing is cheap and no problems 
		//    with the processes overlapping.
		// 2. Another client had previously requested initialization. In this case we
		//    get a full list of the items so far and return them immediately so any client
		//    which registers after initialization receives updates.
		initializeOwnedItems();
	}
	
	/**
	 * Unregister an existing listener
	 */
	public synchronized void unregisterListener(OnItemAddedListener listener)
	{
		// Removing a listener that was never added still unregisters the observer if the list ends
		// up empty.
		mOnItemAddedListeners.remove(listener);
		if (mOnItemAddedListeners.size()==0)
		{
			// If there are no clients left, we must remove the observer
			ResponseHandler.unregister(mDungeonsPurchaseObserver);
			Log.i(TAG, "last listener unregistered");
		} else
		{
			Log.i(TAG, "listener unregistered, more left");
		}
	}
	
	/**
	 * Destroys the instance if this is the last client
	 */
	public synchronized void destroy()
	{
		// Pre-decrement: teardown runs on the call that takes the count from 1 to 0.
		if (--mClientCount == 0)
		{
			mPurchaseDatabase.close();
			mBillingService.unbind();
			// With the singleton cleared, the next getInstance builds a fresh instance around its
			// own context.
			mSingleton = null;
			Log.i(TAG, "no clients left, destroying");
		} else
		{
			Log.i(TAG, "destroy call ignored, still clients left");
		}
	}
	
	/**
	 * Request purchase of a named item
	 */
	public boolean requestPurchase(String productId)
	{
		// On failure the not-supported listener, if set, is notified before false is returned.
		if (!mBillingService.requestPurchase(productId, 
								 "inapp", mPayloadContents)) {
			if (mOnBillingNotSupportedListener!=null)
			{
				mOnBillingNotSupportedListener.onBillingNotSupported();
			}
			Log.i(TAG, "Billing not supported");
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the shared preferences info. to track whether the local
	 * DB has been populated with info from Android Market
	 */
	private void restoreDatabase()
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The flag is set only after a RESULT_OK restore response, so a failed or unanswered
		// restore is requested again on the next supported check.
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	//
	// These functions initialize and populate the owned items set from
	// the purchase DB.
	// 
	private void initializeOwnedItems()
	{
		// The database query runs off the calling thread, and results come back through mHandler.
		new Thread(new Runnable()
		{
			public void run()
			{
				doInitializeOwnedItems();
			}
		}).start();
	}

	private void addOwnedItem(String itemName)
	{
		mOwnedItems.add(itemName);
		// Listeners get onItemAdded with no argument and must call checkItemOwned to learn what
		// they own.
		for (OnItemAddedListener listener : mOnItemAddedListeners)
		{
			listener.onItemAdded();
		}
	}

	private void addOwnedItems(Set<String> newItems)
	{
		mOwnedItems.addAll(newItems);
		// Listeners are notified once per batch, even when the set adds nothing new.
		for (OnItemAddedListener listener : mOnItemAddedListeners)
		{
			listener.onItemAdded();
		}
	}
	
	public boolean checkItemOwned(String itemName)
	{
		return mOwnedItems.contains(itemName);
	}

	/** Retrieves a list of items the user already owns along with 
	 *  other data from the DB
	 */
	private void doInitializeOwnedItems() {
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		// With no cursor, listeners are not notified.
		if (cursor == null) {
			
			// None found
			return;
		}
	
		final Set<String> ownedItems = new HashSet<String>();
		try {
			// The _id column holds the product id. A missing column throws, and the finally still
			// closes the cursor.
			int productIdCol = cursor.getColumnIndexOrThrow("_id");
					
			while (cursor.moveToNext()) {
				String productId = cursor.getString(productIdCol);
				ownedItems.add(productId);
			}
		} finally {
			cursor.close();
		}
		
		// We will add any owned items on the UI thread.
		mHandler.post(new Runnable() {
			public void run(){
				addOwnedItems(ownedItems);
			}
		});
	}

	protected void showDialog(int id) {
		// Ids other than the three constants show nothing.
		switch (id) {
			case DIALOG_CANNOT_CONNECT_ID:
				createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message).show();
				break;
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message).show();
				break;
			case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
				createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message).show();
				break;
		}
	}

	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = CountryLanguageUtils.replaceLanguageAndRegion(mContext.getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(titleId)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(messageId)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, helpUri); 
					mContext.startActivity(intent);
				}
			});
		return builder.create();
	}
	
	public interface OnBillingNotSupportedListener
	{
		void onBillingNotSupported();
	}
	
	public void setOnBillingNotSupportedListener(OnBillingNotSupportedListener listener)
	{
		mOnBillingNotSupportedListener = listener;
	}
	
	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
	 * messages to this application so that we can update the UI.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			super(mContext, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null type is handled as "inapp", and "subs" and other types are ignored.
			if (type == null || type.equals("inapp")) {
				if (supported) {
					restoreDatabase();
				}
			} else if (type.equals("subs")) {
			} else {
			}
		}

		private void logProductActivity(String product, String activity) {
			Log.i(TAG, product + ": " + activity);
		}
		
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
			if (developerPayload == null) {
				logProductActivity(itemId, purchaseState.toString());
			} else {
				logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
			}
			
			// Only PURCHASED adds an item. Other states are only logged, and nothing is removed
			// from mOwnedItems here.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				addOwnedItem(itemId);
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				logProductActivity(request.mProductId, "sending purchase request");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				logProductActivity(request.mProductId, "dismissed purchase dialog");
			} else {
				logProductActivity(request.mProductId, "request purchase returned " + responseCode);
			}
		}


		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = mContext.getSharedPreferences(
						PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				// commit writes synchronously before this callback returns.
				edit.commit();
			}
		}
	}

	/**
	 * Interface which marks classes interested in receiving notification on
	 * the changing state of the initialization data
	 */
	public interface OnItemAddedListener
	{
		public void onItemAdded();
	};

}

/*
 * Robolectric tests of the shared PurchaseHandler. Purchases written to the database beforehand
 * reach registered listeners and checkItemOwned. getInstance returns one instance until every
 * client has called destroy. A refused purchase fires the not-supported listener. Dialog ids 2 and
 * 3 show titled dialogs, and 2 links a help page, while id 4 shows none. The help URL takes the
 * default locale's language and region. Every test that calls getInstance ends with destroy, so
 * later tests start with a fresh instance.
 */
package com.zalbevex.androidlib.billing;

import static com.zalbevex.androidlib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalbevex.androidlib.general.CountryLanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 8: the shared purchase handler against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHandlerTest {
	/**
	 * JUnit makes a new test object for each test, so each test gets a freshly created and set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void listenersLearnOwnedItemsFromThePurchaseDatabase() {
		// The purchase is written before the handler exists, so the handler's first load of owned
		// items already includes it.
		Purchases.record(activity, "premium");
		PurchaseHandler handler = PurchaseHandler.getInstance(activity);
		AtomicInteger added = new AtomicInteger();
		handler.registerListener(added::incrementAndGet);

		// The listener fires only after work posted to the main looper has run, so the test keeps
		// idling the looper until the counter moves, for at most five seconds.
		idleUntil(() -> added.get() > 0);
		assertTrue(handler.checkItemOwned("premium"));
		assertFalse(handler.checkItemOwned("other"));
		handler.destroy();
	}

	@Test
	public void oneInstanceIsSharedUntilTheLastClientDestroysIt() {
		PurchaseHandler first = PurchaseHandler.getInstance(activity);
		assertSame(first, PurchaseHandler.getInstance(activity));
		// Two getInstance calls so far, so this destroy leaves one client and the instance
		// survives. The next getInstance brings the count back to two, and both destroys below are
		// needed to drop it to zero.
		first.destroy();
		PurchaseHandler still = PurchaseHandler.getInstance(activity);
		assertSame(first, still);
		still.destroy();
		first.destroy();

		// Only after the count has reached zero does getInstance build a new object.
		PurchaseHandler fresh = PurchaseHandler.getInstance(activity);
		assertNotSame(first, fresh);
		fresh.destroy();
	}

	@Test
	public void refusedPurchaseCallsTheNotSupportedListener() {
		PurchaseHandler handler = PurchaseHandler.getInstance(activity);
		AtomicInteger notSupported = new AtomicInteger();
		handler.setOnBillingNotSupportedListener(notSupported::incrementAndGet);
		// The listener count is checked straight away with no looper idle, so the refusal has to
		// call the listener before requestPurchase returns false.
		assertFalse(handler.requestPurchase("premium"));
		assertEquals(1, notSupported.get());
		handler.destroy();
	}

	@Test
	public void dialogsLinkTheLocalizedHelpPage() {
		PurchaseHandler handler = PurchaseHandler.getInstance(activity);
		handler.showDialog(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchases not supported", shadowOf(dialog).getTitle().toString());
		// The negative button starts the help activity through the main looper, which is why the
		// looper is idled before reading the next started activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent help = shadowOf(activity).getNextStartedActivity();
		// The "en/us" parts come from Robolectric's default en_US locale, lower-cased.
		assertEquals("https://wallpapers.example/help/en/us/billing.html", help.getDataString());

		handler.showDialog(3);
		assertEquals("Subscriptions not supported", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the reset, the null result shows that dialog id 4 created no dialog at all; it
		// does not just mean an earlier dialog was found.
		ShadowAlertDialog.reset();
		handler.showDialog(4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		handler.destroy();
	}

	@Test
	public void helpUrlTakesTheDevicesLanguageAndRegion() {
		Locale before = Locale.getDefault();
		try {
			// Locale.GERMANY has language "de" and country "DE"; both are lower-cased, giving
			// "de/de".
			Locale.setDefault(Locale.GERMANY);
			assertEquals("https://h/de/de/x", CountryLanguageUtils.replaceLanguageAndRegion("https://h/%lang%/%region%/x"));
			assertEquals("https://h/x", CountryLanguageUtils.replaceLanguageAndRegion("https://h/x"));
		} finally {
			// The default locale is shared by the whole JVM, so it is restored even when an
			// assertion fails.
			Locale.setDefault(before);
		}
	}
}

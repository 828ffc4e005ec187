package com.bravevo.bravevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bravevo.bravevo.activity.LoadingActivity;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.util.ImageManager;
import com.bravevo.bravevo.util.PurchaseCompletionManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts the app as the host would: the singletons that outlive a test in the sandbox are made
 * anew, Picasso's provider is created (Robolectric creates no manifest provider), and the
 * launcher runs until it opens the main screen.
 */
public final class AppDriver {

    private AppDriver() {}

    public static void reset() throws Exception {
        setField(FactManager.class, null, "sharedInstance", null);
        Constructor<PurchaseCompletionManager> c = PurchaseCompletionManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        PurchaseCompletionManager.instance = c.newInstance();
        setField(ImageManager.class, ImageManager.sharedInstance, "appStorage", null);
        setField(Picasso.class, null, "singleton", null);
        BillingClient.setPaidForTests(false);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bravevo.bravevo.com.squareup.picasso");
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Runs the launcher until its facts are loaded and returns the intent it starts next. */
    public static Intent launch() throws InterruptedException {
        final CountDownLatch loaded = new CountDownLatch(1);
        FactManager.getInstance().addObserver((o, arg) -> {
            if (arg instanceof FactManager) {
                loaded.countDown();
            }
        });
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        if (!loaded.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("facts did not load");
        }
        idle();
        return shadowOf(loading).getNextStartedActivity();
    }

    /** Opens the main screen the way the launcher does. */
    public static InconvenientMainActivity startMain() throws InterruptedException {
        Intent next = launch();
        return Robolectric.buildActivity(InconvenientMainActivity.class, next).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that other threads post. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

package com.welretra.diafeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretra.diafeel.util.Contents;
import com.welretra.widget.TitleEditView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts a freshly seeded StubServer on a free port before each test, points the app at it, stops it after.
 * Also holds the small helpers the tests share (click, type, awaitToast, awaitStarted, open, awaitOpened).
 */
public class ServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        Contents.setBaseUrl(server.url());
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public StubServer server() {
        return server;
    }

    /** Points the app at a path the server doesn't serve, so every request fails (what 0) until up(). */
    public void down() {
        Contents.setBaseUrl(server.url() + "/down");
    }

    public void up() {
        Contents.setBaseUrl(server.url());
    }

    /** Drags the pull view up from the end of its list (scrolled there first) past its threshold. */
    public static void pullUp(PullToRefreshBase<? extends AbsListView> v) {
        AbsListView list = v.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Runs the main looper until cond holds (requests answered, screens updated); fails after about 10 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** Clicks and lets the click settle (ButterKnife's listeners take one click per looper turn). */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the text of a TextView or a TitleEditView. */
    public static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        if (v instanceof TitleEditView) {
            ((TitleEditView) v).setText(text);
        } else {
            ((TextView) v).setText(text);
        }
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void awaitToast(int resId) {
        awaitToast(RuntimeEnvironment.getApplication().getString(resId));
    }

    /** Waits for the next screen started (from any context of the app) and checks its class. */
    public static Intent awaitStarted(Class<?> screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Builds the screen from the intent and takes it through create, start, resume. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next screen started, checks its class and opens it. */
    public static <T extends Activity> T awaitOpened(Class<T> screen) {
        return open(screen, awaitStarted(screen));
    }
}

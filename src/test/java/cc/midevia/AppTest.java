package cc.midevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.midevia.ofxaddons.ofxandroidviews.OFXAndroidViews;

import com.nitragames.football.taso2016.TasoActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Starts the app as a new process would, and plays the native side's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<TasoActivity> controller;
    protected TasoActivity activity;

    @Before
    public void startApp() throws Exception {
        // Robolectric keeps static fields from test to test; a new process starts without them.
        OFAndroidObject.ofAndroidObjects.clear();
        Field initialized = OFXAndroidViews.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        controller = Robolectric.buildActivity(TasoActivity.class).setup();
        activity = controller.get();
    }

    /** Runs call on a thread of its own, as the native side does, while this thread runs the UI. */
    public static <T> T onNativeThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Calls a method by name, private ones too, as JNI does; target is the Class for a static one. */
    public static Object callNative(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** What the native app has received, in order. */
    public static List<String> nativeLog() {
        List<String> received = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeApp")) {
            received.add(item.msg);
        }
        return received;
    }

    /** Whether any log line holds text. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}

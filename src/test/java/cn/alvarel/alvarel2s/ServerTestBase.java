package cn.alvarel.alvarel2s;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import cn.alvarel.alvarel2s.utils.HttpHelper;
import okhttp3.OkHttpClient;
import schoolserver.SchoolServer;
import signin.SignIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh replacement server on the address the app is set to, and a signed-in
 * student.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTestBase {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Another test run on this machine may hold the port for a moment.
        long end = System.currentTimeMillis() + 120000;
        while (server == null) {
            try {
                server = SchoolServer.start(SchoolServer.DEFAULT_PORT);
            } catch (BindException e) {
                assertTrue("port busy", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
        final boolean[] signedIn = {false};
        SignIn.signIn(App.getInstance(), new Runnable() {
            @Override
            public void run() {
                signedIn[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signedIn[0];
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until no request is under way and every answer is handled. */
    public static void waitForRequests() throws Exception {
        Field field = HttpHelper.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        final OkHttpClient client = (OkHttpClient) field.get(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Runs the main thread until the condition holds, as the answers come in. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Checks ApiClientImpl end to end against a StandInServer on a free port, through the api_url
 * preference of a Robolectric activity. Each test sends a UserAuthRequest with a callback that
 * records into an AtomicReference, and send pumps the main looper until that reference is set. One
 * test checks that the finish hook runs before onSuccess, and the other that a failed login
 * reaches handleError on the main thread with its code.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elralix.android.client.app.api.ApiError;
import com.elralix.android.client.app.api.user.AuthResponse;
import com.elralix.android.client.app.api.user.UserAuthRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; apiUrl then reports the one it got.
        server = StandInServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the URL is stored before the test sends anything.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("api_url", server.apiUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a fresh one.
        server.stop();
    }

    /** The finish hook comes first: screens clear their loading state there before the result is applied. */
    @Test
    public void loginWithTheRightPasswordGivesASessionHashAfterTheFinishHook() {
        AtomicReference<String> hash = new AtomicReference<>();
        AtomicBoolean finished = new AtomicBoolean();
        send(new UserAuthRequest("demo@example.com", "secret", null), new ApiCallback<AuthResponse>(activity) {
            @Override
            protected void onRequestFinish() {
                finished.set(true);
            }

            @Override
            protected void onSuccess(AuthResponse response) {
                // If onSuccess ran before onRequestFinish, a 23-character marker is stored instead
                // of the hash, and the length check below fails.
                hash.set(finished.get() ? response.getHash() : "finish hook not run yet");
            }
        }, hash);
        // The session hash from the server is 32 characters long, which the marker can never
        // match.
        assertEquals(32, hash.get().length());
    }

    @Test
    public void loginWithAWrongPasswordHandsCode102ToTheCallback() {
        AtomicReference<ApiError> error = new AtomicReference<>();
        send(new UserAuthRequest("demo@example.com", "wrong", null), new ApiCallback<AuthResponse>(activity) {
            @Override
            protected boolean handleError(ApiError apiError) {
                // The callback must run on the main looper, which only the idle() calls in send
                // drive.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                error.set(apiError);
                return true;
            }
        }, error);
        // code is an Integer, so the expected value is boxed for an object comparison.
        assertEquals(Integer.valueOf(102), error.get().code);
    }

    private void send(UserAuthRequest request, ApiCallback<AuthResponse> callback, AtomicReference<?> result) {
        new ApiClientImpl(activity).send(request, callback);
        // The request completes on another thread and its callback is posted to the main looper.
        // The loop runs that looper and yields for up to 10 seconds until the callback has stored
        // something.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A result still null at the deadline means the callback never ran.
        assertNotNull(result.get());
    }
}

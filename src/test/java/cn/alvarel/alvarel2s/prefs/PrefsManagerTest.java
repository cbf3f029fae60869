/*
 * Runs under Robolectric against the App instance and checks that PrefsManager.INSTANCE reads back
 * an object equal to the one stored, gives null for a stored plain Object, and gives null once
 * remove2 drops a key.
 */
package cn.alvarel.alvarel2s.prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import cn.alvarel.alvarel2s.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void storesAndReadsBackAnObject() {
        App app = App.getInstance();
        ArrayList<String> answers = new ArrayList<>(Arrays.asList("A", "C"));
        // All three round trips use the same app context, and two of them use the same "answers"
        // key, so each check reads what the put or remove2 just before it left.
        PrefsManager.INSTANCE.putObject(app, "answers", answers);
        assertEquals(answers, PrefsManager.INSTANCE.getObject(app, "answers"));

        PrefsManager.INSTANCE.putObject(app, "broken", new Object());
        assertNull(PrefsManager.INSTANCE.getObject(app, "broken"));
        PrefsManager.INSTANCE.remove2(app, "answers");
        assertNull(PrefsManager.INSTANCE.getObject(app, "answers"));
    }
}

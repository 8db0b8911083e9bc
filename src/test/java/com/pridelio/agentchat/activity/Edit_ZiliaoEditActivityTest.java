/*
 * Logs in a seeded account whose real-name data is already verified and opens the profile editor.
 * Once the server's name has been filled in, the name and ID fields must be disabled and the
 * real-name section invisible.
 */
package com.pridelio.agentchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Edit_ZiliaoEditActivityTest {

    /** A verified user's real-name data comes locked, with the real-name section hidden. */
    @Test
    public void verifiedDataIsLocked() {
        TestApp.login("13800000001", "123456");
        Edit_ZiliaoEditActivity edit = Robolectric.buildActivity(Edit_ZiliaoEditActivity.class).setup().get();
        TextView name = edit.findViewById(R.id.set_name);
        // The name is filled only after the server replies, so waiting for it ensures the reply
        // has been applied before the locked state is checked.
        TestApp.waitFor(() -> name.getText().length() > 0);
        assertFalse(name.isEnabled());
        assertFalse(edit.findViewById(R.id.set_md).isEnabled());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.lin_shiming).getVisibility());
    }
}

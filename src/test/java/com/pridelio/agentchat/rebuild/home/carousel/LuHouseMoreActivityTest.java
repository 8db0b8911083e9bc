/*
 * Opens the more-house screen with an empty BeanSecondhouse passed as the "0X107" extra. It checks
 * that the comment counter shows the edit's current length out of 300, whether the text is set,
 * inserted at the start or partly deleted, so the counter must follow every change to the editable
 * and not only setText.
 */
package com.pridelio.agentchat.rebuild.home.carousel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest;
import com.pridelio.agentchat.request.bean.BeanSecondhouse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuHouseMoreActivityTest {

    @After
    public void closeScreens() {
        HomePhotoActivityTest.closeAll();
    }

    @Test
    public void commentCounterShowsTheLengthWhereverTheEditIs() {
        Intent intent = new Intent().putExtra("0X107", new BeanSecondhouse());
        LuHouseMoreActivity more = Robolectric.buildActivity(LuHouseMoreActivity.class, intent).setup().get();
        EditText comment = more.findViewById(R.id.morehouse_comment);
        TextView counter = more.findViewById(R.id.morehouse_comment_count);
        comment.setText("业主出售");
        // Four characters set plus two inserted at the start make six, so the counter reads 6/300.
        // Deleting indices 2 to 4 then removes two, which leaves 4/300.
        comment.getText().insert(0, "诚心");
        assertEquals("6/300", counter.getText().toString());
        comment.getText().delete(2, 4);
        assertEquals("4/300", counter.getText().toString());
    }
}

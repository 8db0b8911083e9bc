package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest.find;
import static com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.rebuild.home.HomePhotoActivityTest;
import com.pridelio.agentchat.request.bean.BeanSecondhouse;
import com.pridelio.agentchat.TestApp;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsearchadressActivityTest {

    @After
    public void closeScreens() {
        HomePhotoActivityTest.closeAll();
    }

    /** The title of the first place the list shows, once the list shows the place. */
    private static String firstAfter(ListView list, String place) {
        TestApp.waitFor(() -> list.getAdapter() != null && row(list, place) != null);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.searchmapaddress_name)).getText().toString();
    }

    @Test
    public void nearbyPlacesSuggestionsAndAPickBackOnTheAddressScreen() {
        Intent intent = new Intent().putExtra("msecondhouse", new BeanSecondhouse());
        CheckhouseadressActivity address = Robolectric.buildActivity(CheckhouseadressActivity.class, intent).setup().get();
        address.findViewById(R.id.houseadress_zhoubian).performClick();
        MapsearchadressActivity map = Robolectric.buildActivity(MapsearchadressActivity.class,
                shadowOf(address).getNextStartedActivity()).setup().get();
        ListView nearby = map.findViewById(R.id.houseadress_list);
        assertEquals("天安门", firstAfter(nearby, "天安门"));

        ((MapView) map.findViewById(R.id.houseadress_mapview)).getMap().setCenter(new LatLng(39.9254, 116.3893));
        assertEquals("北海公园", firstAfter(nearby, "北海公园"));

        map.findViewById(R.id.iv_title_right_search).performClick();
        ((EditText) map.findViewById(R.id.houseadress_llsecahmap_ed)).setText("公园");
        ListView suggestions = map.findViewById(R.id.houseadress_llsecahmap_lv);
        TestApp.waitFor(() -> suggestions.getAdapter().getCount() == 3);
        row(suggestions, "天坛公园").performClick();
        assertEquals("天坛公园", firstAfter(nearby, "天坛公园"));

        row(nearby, "天坛公园").performClick();
        map.findViewById(R.id.houseadress_save).performClick();
        assertTrue(map.isFinishing());
        assertEquals("天坛公园", ((TextView) address.findViewById(R.id.houseadress_zhoubian)).getText().toString());
        assertEquals("北京市东城区天坛东里甲1号",
                ((TextView) address.findViewById(R.id.houseadress_xiangxidizhi)).getText().toString());
        assertTrue(find(map.getWindow().getDecorView(), "天坛公园") != null);
    }
}

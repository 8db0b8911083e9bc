/*
 * Works in three phases. onPreExecute shows a progress dialog, doInBackground parses the raw file
 * into a province tree, and onPostExecute, on the UI thread, builds three cascading wheels in a
 * dialog. The fields province, city and district hold the current selection. Each wheel's listener
 * updates its own field and resets the wheels below it, and the confirm button reads the fields at
 * click time.
 */
package com.pridelio.agentchat.wheelview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridelio.agentchat.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the province/city/district list from res/raw/widget_regions (lines "code name"; a 2-digit
 * code starts a province, 4 digits a city, 6 digits a district) and shows a three-wheel picker that
 * starts at the names given to execute(province, city, district). Confirming passes the chosen
 * names and the district's 6-digit code to the CallBack.
 */
public class AddressInitTask extends AsyncTask<String, Void, List<AddressInitTask.Region>> {

    private final Activity activity;
    private CallBack callBack;
    private ProgressDialog progressDialog;
    private String[] startNames;
    private Region province;
    private Region city;
    private Region district;

    public AddressInitTask(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        // The final false makes the dialog non-cancelable, so the user waits until onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(activity, null, "正在初始化数据...", true, false);
    }

    @Override
    protected List<Region> doInBackground(String... names) {
        // Saved for onPostExecute; AsyncTask makes values written here visible on the UI thread
        // afterwards.
        startNames = names;
        List<Region> provinces = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    activity.getResources().openRawResource(R.raw.widget_regions), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int space = line.indexOf(' ');
                if (line.startsWith("#") || space < 0) {
                    continue;
                }
                Region region = new Region(line.substring(0, space), line.substring(space + 1));
                // The space index gives the level. For example, the line "3301 Name" has its space
                // at 4 and joins the last province's children; any index other than 2 or 4 counts
                // as a district.
                if (space == 2) {
                    provinces.add(region);
                } else if (space == 4) {
                    // The file must list each province before its cities and each city before its
                    // districts; otherwise last() on an empty list throws and the catch discards
                    // everything.
                    last(provinces).children.add(region);
                } else {
                    last(last(provinces).children).children.add(region);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing on any error means a partly read file is never shown; onPostExecute then
            // reports failure with a toast.
            provinces.clear();
        }
        return provinces;
    }

    @Override
    protected void onPostExecute(final List<Region> provinces) {
        progressDialog.dismiss();
        if (provinces.isEmpty()) {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final WheelView provinceWheel = new WheelView(activity);
        final WheelView cityWheel = new WheelView(activity);
        final WheelView districtWheel = new WheelView(activity);
        // A missing start name becomes null, which matches no region, so that wheel starts at its
        // first entry.
        province = select(provinceWheel, provinces, startNames.length > 0 ? startNames[0] : null);
        city = select(cityWheel, province.children, startNames.length > 1 ? startNames[1] : null);
        district = select(districtWheel, city.children, startNames.length > 2 ? startNames[2] : null);
        // Changing province reselects the first city and district, because the old ones belong to
        // another branch.
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean ahead, int index, String item) {
                province = provinces.get(index);
                city = select(cityWheel, province.children, null);
                district = select(districtWheel, city.children, null);
            }
        });
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean ahead, int index, String item) {
                city = province.children.get(index);
                district = select(districtWheel, city.children, null);
            }
        });
        districtWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean ahead, int index, String item) {
                district = city.children.get(index);
            }
        });

        LinearLayout wheels = new LinearLayout(activity);
        // Width 0 with weight 1 gives the three wheels equal shares of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(provinceWheel, params);
        wheels.addView(cityWheel, params);
        wheels.addView(districtWheel, params);
        new AlertDialog.Builder(activity)
                .setTitle("选择地区")
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is read when the button is clicked, so it may be set at any
                        // time before confirmation; cancelling never calls it.
                        if (callBack != null) {
                            callBack.work(province.name, city.name, district.name, district.code);
                        }
                    }
                })
                .show();
    }

    /**
     * Fills the wheel with the regions' names and selects the one named, else the first.
     */
    private static Region select(WheelView wheel, List<Region> regions, String name) {
        // regions.get(0) throws on an empty list, so every province needs at least one city and
        // every city at least one district. If names repeat, the last match wins because the loop
        // keeps going.
        List<String> names = new ArrayList<>();
        Region selected = regions.get(0);
        for (Region region : regions) {
            names.add(region.name);
            if (region.name.equals(name)) {
                selected = region;
            }
        }
        // The listeners use the index they receive directly as a list index, which holds only
        // because names go into the wheel in list order.
        wheel.setItems(names);
        wheel.setSelectedItem(selected.name);
        return selected;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    static class Region {
        final String code;
        final String name;
        final List<Region> children = new ArrayList<>();

        Region(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    public interface CallBack {
        void work(String province, String city, String district, String code);
    }
}

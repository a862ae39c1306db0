/*
 * Lets the user pick a city, either the one reported by location lookup or one from a
 * server-supplied list, and returns it to the caller. onCreate requests the city list through
 * CityInfoApi and, if the application holds no located city name yet, starts a location request.
 * Both replies arrive on mHandler. The list reply fills cityList and the letter bar. Location
 * replies set the shared city field and the static viewOrVisiable state, which changeViewStatus
 * turns into the current-location row's look. Either pick path saves name, code, centre and time
 * through SharePrefenceUtil, then finishes with result 200 and a boolean "load" extra.
 */
package com.galvirel.kuanterauto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.api.CityInfoApi;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.CityInfo;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.galvirel.kuanterauto.view.MyLetterSortView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current-location row state read by changeViewStatus: -1 shows the progress bar, 1 shows the
     * located name and the relocate button. Being static, it keeps its last value across
     * instances.
     */
    public static int viewOrVisiable = -1;
    private ImageButton backToHomeBtn;
    /** 当前位置定位城市 */
    private TextView current_city;
    /** 当前位置文字 */
    private TextView current_city_text;
    /** 当前位置进度条 */
    private LinearLayout progress_location;
    /** 重新定位按钮 */
    private Button commonOptBtn;
    /** 标题 */
    private TextView commonTitle;
    private CityListAdapter adapter;
    private LayoutInflater factory;
    private DataLoader dataLoader;
    private RelativeLayout re_current_city;
    private List<CityInfo> cityList;

    /** 城市listview */
    ListView list_city;

    /** 右侧字母栏 */
    private MyLetterSortView right_letter;
    /** 中间显示选中字母 */
    private TextView tv_mid_letter;

    /**
     * Located city name. changeViewStatus copies it into current_city when viewOrVisiable is 1.
     */
    private String city = "";

    private boolean closeGPS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_choose_activity);
        factory = getLayoutInflater();
        getIntent();
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        backToHomeBtn = (ImageButton) findViewById(R.id.backToHomeBtn);
        backToHomeBtn.setOnClickListener(this);
        /** 当前位置 */
        re_current_city = (RelativeLayout) findViewById(R.id.re_current_city);
        re_current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityInfo mCity = null;
                String cityName;
                String cityCode;
                String center;
                // The row is matched by the displayed name, so the located text must equal a list
                // entry's name exactly. The empty text and the "定位失败" text are skipped, and with
                // no match the tap does nothing.
                String currentCity = current_city.getText().toString();
                if (cityList != null) {
                    for (int i = 0; i < cityList.size(); i++) {
                        mCity = cityList.get(i);
                        cityName = mCity.getName();
                        if (!currentCity.equals("") && cityName.equals(currentCity)) {
                            cityCode = mCity.getCode();
                            center = mCity.getBaiduLocation();
                            boolean load = true;
                            // load is false only when the chosen code equals the stored city ID,
                            // so the caller can tell whether the city actually changed. For
                            // example, stored ID "X" and tapped code "X" give load=false.
                            if (SharePrefenceUtil.getCityID(ChooseCityActivity.this).equals(cityCode)) {
                                load = false;
                            }
                            SharePrefenceUtil.setCity(ChooseCityActivity.this, currentCity);
                            SharePrefenceUtil.setCityID(ChooseCityActivity.this, cityCode);
                            SharePrefenceUtil.setCenter(ChooseCityActivity.this, center);
                            // The update time is stored as a string of epoch milliseconds.
                            SharePrefenceUtil.setUpdateTime(ChooseCityActivity.this, "" + System.currentTimeMillis());
                            closeGPS = false;
                            Intent intent = new Intent();
                            intent.putExtra("load", load);
                            ChooseCityActivity.this.setResult(200, intent);
                            finish();
                            return;
                        }
                    }
                }
            }
        });

        list_city = (ListView) findViewById(R.id.list_city);
        /** 右侧字母栏 */
        right_letter = (MyLetterSortView) findViewById(R.id.right_letter);
        tv_mid_letter = (TextView) findViewById(R.id.tv_mid_letter);
        right_letter.setTextView(tv_mid_letter);
        // The list starts empty, so getCount returns 0 and the citys_list_load empty view stays
        // visible until the first successful list reply.
        cityList = new ArrayList<CityInfo>();
        adapter = new CityListAdapter();
        list_city.setAdapter(adapter);
        list_city.setEmptyView(findViewById(R.id.citys_list_load));
        /** 字母栏事件监听 */
        right_letter.setOnTouchingLetterChangedListener(new MyLetterSortView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's first character is the section key. getPositionForSection
                // returns the first row whose initial starts with it, or -1 when no city has that
                // letter, in which case the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list_city.setSelection(position);
                }
            }
        });
        dataLoader = new DataLoader(this);
        // The reply is handled in mHandler: what 1 carries the JSON body string, what -1 signals a
        // failed request.
        CityInfoApi.getAllCityList(dataLoader, mHandler, this);
        /** 城市列表事件 */
        list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeGPS = false;
                // getItem returns the cityList entry at the tapped position. This is the same
                // save-and-return sequence as the current-location row, but driven by the list
                // item rather than a name match.
                CityInfo city = (CityInfo) parent.getAdapter().getItem(position);
                String str_city_name = city.getName();
                String str_city_ID = city.getCode();
                String str_city_center = city.getBaiduLocation();
                boolean load = true;
                if (SharePrefenceUtil.getCityID(ChooseCityActivity.this).equals(str_city_ID)) {
                    load = false;
                }
                SharePrefenceUtil.setCity(ChooseCityActivity.this, str_city_name);
                SharePrefenceUtil.setCityID(ChooseCityActivity.this, str_city_ID);
                SharePrefenceUtil.setCenter(ChooseCityActivity.this, str_city_center);
                SharePrefenceUtil.setUpdateTime(ChooseCityActivity.this, "" + System.currentTimeMillis());
                Intent intent = new Intent();
                intent.putExtra("load", load);
                ChooseCityActivity.this.setResult(200, intent);
                finish();
            }
        });

        current_city_text = (TextView) findViewById(R.id.current_city_text);
        current_city = (TextView) findViewById(R.id.current_city);
        progress_location = (LinearLayout) findViewById(R.id.progress_location);
        commonOptBtn = (Button) findViewById(R.id.commonOptBtn);
        commonOptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to -1 before the request hides the old name and relocate button and
                // shows the progress bar until a location message arrives.
                viewOrVisiable = -1;
                changeViewStatus(false);
                GalvirelAutoApplication application = (GalvirelAutoApplication) getApplication();
                application.startRequest(mHandler);
            }
        });
        // A name already located earlier is shown at once and marked clickable. Until the list
        // loads, a tap on it finds no match and does nothing.
        if (!GalvirelAutoApplication.locationCityName.equals("")) {
            city = GalvirelAutoApplication.locationCityName;
            viewOrVisiable = 1;
            changeViewStatus(true);
        } else {
            GalvirelAutoApplication application = (GalvirelAutoApplication) getApplication();
            GalvirelAutoApplication.locationType = 6;
            application.startRequest(mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume while no located name exists, the relocate button's handler runs again
        // and issues a new location request.
        if (GalvirelAutoApplication.locationCityName.equals("")) {
            commonOptBtn.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One handler serves two sources: location_success and location_fail from the application's
     * location request, and 1 and -1 from the city list load.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == GalvirelAutoApplication.location_success) {
                // The row becomes clickable only when the located name matches some city. Each
                // mismatch sets it unclickable until a match breaks the loop. Before the list is in
                // (empty), the located name is shown with the row unclickable.
                city = (String) msg.obj;
                if (cityList == null || cityList.isEmpty()) {
                    viewOrVisiable = 1;
                    changeViewStatus(false);
                } else {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (city.equals(cityList.get(i).getName())) {
                            viewOrVisiable = 1;
                            changeViewStatus(true);
                            break;
                        } else {
                            viewOrVisiable = 1;
                            changeViewStatus(false);
                        }
                    }
                }
            } else if (msg.what == 1) {
                String result = (String) msg.obj;
                try {
                    // The TypeReference keeps the generic List<CityInfo> type so fastjson builds
                    // CityInfo objects. A parse failure, or a null result that makes getCode
                    // throw, falls into the catch and shows the toast.
                    BaseResponse<List<CityInfo>> cityListResp = JSON.parseObject(result, new TypeReference<BaseResponse<List<CityInfo>>>() {});
                    if (cityListResp.getCode() == ResponseCodeConstants.success) {
                        // The raw response string is cached only after the code check passes, so
                        // error replies are never cached.
                        cacheCityListData(result);
                        cityList = cityListResp.getData();
                        // The TreeSet drops duplicate initials and sorts them in natural string
                        // order. For example, initials B, A, B give the bar [A, B].
                        Set<String> letter = new TreeSet<String>();
                        for (CityInfo c : cityList) {
                            letter.add(c.getInitial());
                        }
                        right_letter.setData(letter.toArray(new String[letter.size()]));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    showToast("获取城市列表失败");
                }
            } else if (msg.what == -1) {
                // A failed request only shows the toast when no cities are shown yet. A failure
                // after a list has loaded is silent.
                if (cityList == null || cityList.isEmpty()) {
                    showToast("获取城市列表失败");
                    //获取城市列表失败直接提示
                }
            } else if (msg.what == GalvirelAutoApplication.location_fail) {
                viewOrVisiable = 1;
                changeViewStatus(false);
                // Set after changeViewStatus, which has just written the city field into
                // current_city, so the failure text replaces it. The row stays unclickable.
                current_city.setText("定位失败");
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backToHomeBtn:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 目前位置状态改变
     *
     * @param click
     */
    public void changeViewStatus(boolean click) {
        // Only -1 and 1 are handled; any other value leaves the views unchanged. In both states
        // the click flag is applied to the current-location row.
        if (viewOrVisiable == -1) {
            current_city_text.setVisibility(View.GONE);
            current_city.setVisibility(View.GONE);
            current_city.setText("");
            progress_location.setVisibility(View.VISIBLE);
            commonOptBtn.setVisibility(View.GONE);
            re_current_city.setClickable(click);
        } else if (viewOrVisiable == 1) {
            current_city_text.setVisibility(View.VISIBLE);
            current_city.setVisibility(View.VISIBLE);
            current_city.setText(city);
            progress_location.setVisibility(View.GONE);
            commonOptBtn.setVisibility(View.VISIBLE);
            re_current_city.setClickable(click);
        }
    }

    /**
     * Reads cityList directly, so replacing the list in mHandler followed by notifyDataSetChanged
     * is enough to refresh it.
     */
    class CityListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cityList == null ? 0 : cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a new row is inflated only when the ListView offers none, and
                // all three texts are rewritten every time.
                convertView = factory.inflate(R.layout.city_list_item, null);
            }
            TextView item_cityFirstPY = (TextView) convertView.findViewById(R.id.item_cityFirstPY);
            TextView item_cityListName = (TextView) convertView.findViewById(R.id.item_cityListName);
            TextView item_cityListID = (TextView) convertView.findViewById(R.id.item_cityListID);
            item_cityFirstPY.setText(cityList.get(position).getInitial());
            item_cityListName.setText(cityList.get(position).getName());
            item_cityListID.setText(cityList.get(position).getCode());
            // A letter header shows only on the first row carrying that initial. For example,
            // initials A, A, B show headers on rows 0 and 2 and hide row 1. This relies on cities
            // with the same initial being adjacent.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                item_cityFirstPY.setVisibility(View.VISIBLE);
            } else {
                item_cityFirstPY.setVisibility(View.GONE);
            }
            return convertView;
        }

        public int getSectionForPosition(int position) {
            // The section is the character code of the initial's first character, so it can be
            // compared directly with the char passed from the letter bar.
            return cityList.get(position).getInitial().charAt(0);
        }

        public int getPositionForSection(int section) {
            // This is a linear scan over all rows, and getView calls it for every row shown. Rows
            // are found by their first character only.
            for (int i = 0; i < getCount(); i++) {
                char firstChar = cityList.get(i).getInitial().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }
    }

}

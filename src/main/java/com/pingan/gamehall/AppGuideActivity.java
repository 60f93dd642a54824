/*
 * Shows a swipeable welcome guide of three pages. When the user taps the button on the last page,
 * it records that the guide was seen for the current version name and opens MainActivity. The page
 * views are built once in initView and kept in pageViews, which the pager adapter reads for every
 * page it adds or removes.
 */
package com.pingan.gamehall;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pingan.gamecenter.manager.SharedPreferencesManager;
import com.pingan.jkframe.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 应用引导界面
 */
public class AppGuideActivity extends BaseActivity {
    private Button goButton;

    @SuppressLint("InflateParams")
    @Override
    protected final void initView(Bundle bundle) {
        setContentView(R.layout.activity_app_guide);

        goButton = findViewById(R.id.go_button);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Stays empty if the package lookup fails, and the empty string is then saved as
                // the version.
                String currentVersion = "";
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(
                            getPackageName(), 0);
                    currentVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // WELCOME_VERSION stores the versionName string, not the numeric versionCode.
                SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesManager.SharedPreferencesObject.WELCOME_VERSION,currentVersion);
                SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesManager.SharedPreferencesObject.WELCOME_SHOWED,true);
                launchActivity(MainActivity.class);
            }
        });

        // Must be filled before the adapter is set, because getCount and instantiateItem index
        // into it.
        pageViews = new ArrayList<>();
        LayoutInflater mInflater = getLayoutInflater();
        View view1, view2, view3;
        view1 = mInflater.inflate(R.layout.view_welcome_1, null);
        view2 = mInflater.inflate(R.layout.view_welcome_2, null);
        view3 = mInflater.inflate(R.layout.view_welcome_3, null);

        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);

        ViewPager mViewPager = findViewById(R.id.viewpager);
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public final int getCount() {
                return pageViews != null ? pageViews.size() : 0;
            }

            @Override
            public final Object instantiateItem(View container, int position) {
                ((ViewPager)container).addView(pageViews.get(position) , 0);
                return pageViews.get(position);
            }

            @Override
            public final void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView(pageViews.get(position));
            }

            @Override
            public final boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageSelected(int idx) {
                // Index 2 is the third and last page, and the button is hidden on every other
                // page. onPageSelected does not fire for the starting page, so the first screen
                // relies on the visibility set in the layout.
                if (idx == 2) {
                    goButton.setVisibility(View.VISIBLE);
                } else {
                    goButton.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public final void onPageScrollStateChanged(int state) {}
        });
    }

    private ArrayList<View> pageViews;

}

/*
 * Shows a two-tab pager of post lists, with a MagicIndicator title strip bound to the ViewPager.
 * Each tab holds a BaseStoreFragment built from the matching entry of tabTypes. onCreate finds the
 * views, then builds the pager and then the indicator. Event bus events 302 and 303 make the
 * fragment of the visible tab refresh.
 */
package com.dorrezo.writer.ui.bbs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.event.EventBus;
import api.book.ServerUrls;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.widget.ColorFlipPagerTitleView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.BaseStoreFragment;
import com.dorrezo.writer.ui.StyleResources;
import com.dorrezo.writer.ui.ZWBaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import rx.Subscription;
import rx.functions.Action1;

public class MinePostTabActivity extends ZWBaseActivity implements View.OnClickListener {
    MagicIndicator magicIndicator;
    ViewPager viewPager;
    CommonNavigatorAdapter tabAdapter;
    /**
     * ServerUrls values given to each tab's fragment, indexed by tab position.
     * StyleResources.postReplyTabTitles is indexed by the same positions, so both arrays must have
     * the same length.
     */
    String[] tabTypes = {ServerUrls.releasedUrl, ServerUrls.postReplyUrl};

    private void initIndicator() {
        magicIndicator.setBackgroundResource(android.R.color.transparent);

        tabAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null title array gives an empty strip.
                return StyleResources.postReplyTabTitles == null ? 0 : StyleResources.postReplyTabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(StyleResources.postReplyTabTitles[index]);
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#508CEE"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title jumps straight to its page with no scroll animation.
                        viewPager.setCurrentItem(index,false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The line is 3dp tall and 24dp wide with 1.5dp rounded ends, drawn in the
                // selected title color #508CEE.
                indicator.setLineHeight((float) UIUtil.dip2px(context, 3));

                indicator.setLineWidth((float) UIUtil.dip2px(context, 24));
                indicator.setRoundRadius((float)UIUtil.dip2px(context, 1.5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#508CEE"));
                return indicator;
            }
        };
        CommonNavigator mTabNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the strip's width, and bind keeps the strip and
        // the pager in step.
        mTabNavigator.setAdjustMode(true);
        mTabNavigator.setScrollPivotX(0.65f);
        mTabNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(mTabNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void refreshCurrentPage(){
        PagerAdapter adapter = viewPager.getAdapter();
        // When the fragment for the current position already exists, instantiateItem returns it
        // rather than making a new one. The cast holds because getItem only creates
        // BaseStoreFragment pages.
        BaseStoreFragment fragment = (BaseStoreFragment) adapter.instantiateItem(viewPager,viewPager.getCurrentItem());
        if (fragment != null) {
            // refresh is posted to the UI thread whatever thread delivered the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.refresh();
                }
            });
        }
    }

    class PostTabAdapter extends FragmentStatePagerAdapter{

        public PostTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return StyleResources.postReplyTabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return BaseStoreFragment.newInstance(R.layout.fragment_base_store,
                    tabTypes[position], position == 0 ? "mine" : "@me");
        }
    }

    protected void initViewPager(){
        PostTabAdapter pageAdapter = new PostTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        // A limit of 3 is more than the two pages, so both fragments stay alive once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void initToolBar(){
        topBar.setCenterTitle(getString(R.string.mine_post));
        topBar.setTopBarRightImageButton1BackgroundRes(-1);
        // Clicks on the top bar reach onClick, which acts only on the back button.
        topBar.setOnClickListener(this);
    }

    protected void initView(){
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pages);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isDoubleClick reports as repeats are ignored.
        if (ClickUtils.isDoubleClick()){
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_top_bar_back){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_chapter_main);
        initToolBar();
        // initView has to run before initViewPager and initIndicator, which use the views it
        // finds.
        initView();
        initViewPager();
        initIndicator();
        viewPager.setCurrentItem(0);
        rxSubscription();
    }

    public void rxSubscription(){
        // Events 302 and 303 both refresh the visible tab and ignore the String payload; both
        // subscriptions go into the inherited subscriptionList.
        Subscription subscription = EventBus.getInstance().observe(302,String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                refreshCurrentPage();
            }
        });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance().observe(303,String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                refreshCurrentPage();
            }
        });
        subscriptionList.add(subscription);
    }

}

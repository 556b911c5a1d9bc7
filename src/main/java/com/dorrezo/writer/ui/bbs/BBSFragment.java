/*
 * A lazily loaded forum screen with three tabs, each a BaseStoreFragment page that loads the post
 * list URL for one category. The MagicIndicator title bar and the ViewPager are bound together, so
 * swipes move the underline and title taps switch pages. Each page selection sends a click event
 * named after the tab. The publish button opens BBSPostActivity. updateCurrentPage and reloadPage
 * let callers push a user id to the visible page or refresh it, and both do nothing until the
 * views exist.
 */
package com.dorrezo.writer.ui.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.dorrezo.reader.ui.common.BaseLazyFragment;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.widget.ColorFlipPagerTitleView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.BaseStoreFragment;

import api.book.ServerUrls;
import com.nineoldandroids.view.ViewHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class BBSFragment extends BaseLazyFragment {
    /**
     * The order of these titles is also the tab index used by buildCategoryUrl and onTabSelected.
     * Their count sets the page count in both adapters.
     */
    final String[] titles = new String[]{
            "网文杂谈",
            "作品自荐",
            "封面铺子",
    };

    /**
     * Maps a tab index to category index + 1; for example, index 1 gives postUrl + "?category=2".
     * Any index outside 0 to 2 returns postUrl with no query.
     */
    private String buildCategoryUrl(int i) {
        String url = ServerUrls.postUrl;
        if (i == 0) {
            url = url + "?category=1";
        } else if (i == 1) {
            url = url + "?category=2";
        } else if (i == 2) {
            url = url + "?category=3";
        }
        return url;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "/post";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_bbs, container, false);
        initViews(contentView);
        // Draws the top_lines view at 15% opacity so that it shows as a faint divider.
        ViewHelper.setAlpha(contentView.findViewById(R.id.top_lines), 0.15f);

        return contentView;
    }

    @Override
    public void loadData() {
    }

    ViewPager viewPager;

    private void onTabSelected(int position) {
        // Index 0 is reported as "talk" and 1 as "recommend"; any other index, in practice 2, is
        // reported as "cover".
        trackClickEvent((position == 0 ? "talk" : position == 1 ? "recommend" : "cover"), null);
    }

    protected void initViews(View contentView) {
        magicIndicator = contentView.findViewById(R.id.magic_indicator);
        viewPager = contentView.findViewById(R.id.view_pages);
        // viewPager must have its adapter before initIndicator runs. initIndicator hands viewPager
        // to ViewPagerHelper.bind, and its title clicks call setCurrentItem.
        initViewPager();
        initIndicator();
        // The screen always opens on the first tab.
        viewPager.setCurrentItem(0);

        View btnPubish = contentView.findViewById(R.id.btn_comment_post);
        btnPubish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeated tap is ignored, so only one post screen opens.
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                openPostActivity(v.getContext());
            }
        });
    }

    MagicIndicator magicIndicator;
    TabPagerAdapter adapter;

    private void initIndicator() {
        magicIndicator.setBackgroundResource(android.R.color.transparent);

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the three titles evenly across the width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView titleView = new ColorFlipPagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setNormalColor(Color.parseColor("#333333"));
                titleView.setSelectedColor(Color.parseColor("#508CEE"));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false jumps straight to the tapped page with no smooth-scroll
                        // animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives the underline the fixed 24dp width set below instead of the
                // width of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 24));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new android.view.animation.DecelerateInterpolator(2f));
                indicator.setColors(Color.parseColor("#508CEE"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection callbacks to the indicator, so the underline
        // and title colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    protected void initViewPager() {
        adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every page alive once it has been created, so
        // switching tabs does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * It uses the child fragment manager, so the tab fragments belong to this fragment's
     * lifecycle.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The "tabBBS" tag and the category URL for the position go to each new page.
            return com.dorrezo.writer.ui.BaseStoreFragment.newInstance(R.layout.fragment_base_store, buildCategoryUrl(position), "tabBBS");
        }
    }

    /**
     * instantiateItem on a FragmentStatePagerAdapter returns the fragment already attached at that
     * position, so the visible page is reached without creating a new one. The instanceof check
     * skips anything that is not a BaseStoreFragment.
     */
    public void updateCurrentPage(String userId) {
        if (viewPager == null) {
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        if (adapter.instantiateItem(viewPager, currentIndex) instanceof com.dorrezo.writer.ui.BaseStoreFragment) {
            ((com.dorrezo.writer.ui.BaseStoreFragment) adapter.instantiateItem(viewPager, currentIndex)).pushContentToWeb(userId);
        }
    }

    private void openPostActivity(Context context) {
        Intent intent = new Intent(context, BBSPostActivity.class);
        // The "bbs_type" extra is always 1 from this screen.
        intent.putExtra("bbs_type",1);
        context.startActivity(intent);
    }

    /**
     * A value of -1 keeps the current tab. For example, reloadPage(2) switches to the third tab
     * and refreshes it, while reloadPage(-1) refreshes whichever tab is showing.
     */
    public void reloadPage(int scrollToIndex) {
        if (viewPager == null) {
            return;
        }
        int currentIndex = viewPager.getCurrentItem();

        // -1 keeps the current page
        if (scrollToIndex != -1) {
            // Switching pages here also fires onPageSelected, so the tab's click event is sent as
            // well.
            viewPager.setCurrentItem(scrollToIndex);
            currentIndex = scrollToIndex;
        }

        if (adapter.instantiateItem(viewPager, currentIndex) instanceof com.dorrezo.writer.ui.BaseStoreFragment) {
            ((com.dorrezo.writer.ui.BaseStoreFragment) adapter.instantiateItem(viewPager, currentIndex)).refresh();
        }
    }

}

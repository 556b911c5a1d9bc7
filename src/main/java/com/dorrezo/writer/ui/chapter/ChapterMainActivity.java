/*
 * Shows a book's chapters as pages of chapter list fragments under a tab indicator, and starts the
 * chapter editor to create or edit chapters. Book details come from the launching intent or from
 * saved state. The volume for new chapters is read from the local volume store and, when absent,
 * fetched from the server first. Editing a listed chapter first loads it from the server, then
 * goes through the same volume check. Editor results, new intents, resuming and page changes
 * reload the affected fragments, and the first tab's title shows the draft count that fragments
 * report.
 */
package com.dorrezo.writer.ui.chapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.view.ViewHelper;

import app.net.RestSubscriber;

import api.book.WriterApi;
import api.repository.DraftChapterDao;
import api.repository.VolumeDao;
import app.editor.FlagStore;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.widget.ColorFlipPagerTitleView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.ui.StyleResources;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import com.dorrezo.writer.ui.chapter.list.ChapterListFragment;

import f.a.a.a_2;
import f.a.a.d.b_2;

import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class ChapterMainActivity extends ZWBaseActivity
    implements View.OnClickListener, ChapterListFragment.ChapterListInteractionListener {
  MagicIndicator magicIndicator;

  ViewPager viewPager;

  /**
   * Built lazily by showKnownTipView and reused afterwards; remove hides it.
   */
  a_2 knownTipView;

  /**
   * Volume used for new chapters. It stays empty until openChapter or loadVolumesThen reads the
   * latest stored volume, and it survives recreation through saved state.
   */
  private String bookId;
  private String bookName;
  private String volumeId;
  private String volumeName;

  private int inReview;
  private int vipEnable;
  /**
   * Only a fresh start overwrites this with GO_TAB_INDEX, defaulting to 0. A restored activity
   * keeps 1, because the tab is not saved.
   */
  int tabIndex = 1;
  /**
   * Last count passed to updateDraftChapterCount. Tab 0's title shows it only when it is above
   * zero.
   */
  private int draftCount;

  /**
   * Null until initNavigator runs, and updateDraftChapterCount drops counts until then.
   */
  CommonNavigatorAdapter navigatorAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addContentLayout(R.layout.activity_write_chapter_main);
    pageName = "/chapters";
    // Saved state carries the volume but not the tab. A fresh intent carries the tab but no
    // volume, so volumeId starts null and openChapter resolves it later.
    if (savedInstanceState != null) {
      bookId = savedInstanceState.getString("BOOK_ID");
      bookName = savedInstanceState.getString("BOOK_NAME");
      inReview = savedInstanceState.getInt("BOOK_INREVIEW");
      vipEnable = savedInstanceState.getInt("BOOK_VIP_ENABLE");
      volumeId = savedInstanceState.getString("VOLUME_ID");
      volumeName = savedInstanceState.getString("VOLUME_NAME");
    } else {
      Intent intent = getIntent();
      bookId = intent.getStringExtra("BOOK_ID");
      bookName = intent.getStringExtra("BOOK_NAME");
      inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
      vipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
      tabIndex = intent.getIntExtra("GO_TAB_INDEX", 0);
    }

    // Order matters. initView finds the pager and indicator, initViewPager gives the pager its
    // adapter, and initNavigator binds the indicator to that pager, so setCurrentItem must come
    // last.
    initToolBar();
    initView();
    initViewPager();
    initNavigator();
    viewPager.setCurrentItem(tabIndex);
    // Tag -10 marks a background refresh. The server volume list is stored locally, but no editor
    // opens and errors show no toast.
    loadVolumesThen(null, -10, null, null);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Refreshes tab 1 and tab 0, then switches to the GO_TAB_INDEX tab. Any exception from a missing adapter or
    // an unexpected fragment type is swallowed.
    try {
      int tabIndex = intent.getIntExtra("GO_TAB_INDEX", 0);
      ChapterListFragment fragment1;
      // instantiateItem returns the fragment the adapter already holds for that position, or
      // creates one through getItem.
      fragment1 = (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
      fragment1.loadChapters(2);
      ChapterListFragment fragment0;
      fragment0 = (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
      fragment0.loadData();
      viewPager.setCurrentItem(tabIndex);
    } catch (Exception ignore) {
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // tabIndex and draftCount are not saved, so a restored activity opens on tab 1 and shows no
    // draft count until a fragment reports one.
    outState.putString("BOOK_ID", bookId);
    outState.putString("BOOK_NAME", bookName);
    outState.putInt("BOOK_INREVIEW", inReview);
    outState.putInt("BOOK_VIP_ENABLE", vipEnable);
    outState.putString("VOLUME_ID", volumeId);
    outState.putString("VOLUME_NAME", volumeName);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    // Clears the flag that openChapter checks before it opens the editor.
    FlagStore.getInstance().disable();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ChapterListFragment fragment;
    ChapterListFragment fragment1;
    // requestCode is not checked, so any OK result that carries "change" triggers a refresh. The
    // tab switch happens first. Type 0 stops after the optional draft reload. Type 2 reloads the
    // target tab with loadData, and any other type calls loadChapters(3).
    if (RESULT_OK == resultCode && data != null) {
      boolean change = data.getBooleanExtra("change", false);
      if (change) {
        int type = data.getIntExtra("type", 0);
        int tabIndex = data.getIntExtra("GO_TAB_INDEX", 0);
        boolean delDraft = data.getBooleanExtra("delDraft", false);
        viewPager.setCurrentItem(tabIndex);
        // The tab 2 reload depends only on delDraft, and it runs before the type check can return.
        // For example, type 0 with delDraft true and GO_TAB_INDEX 1 shows tab 1 and reloads only
        // tab 2.
        if (delDraft) {
          fragment1 = (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
          fragment1.loadData();
        }
        if (type == 0){
          return;
        }
        if (type == 2) {
          fragment = (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, tabIndex);
          fragment.loadData();
        } else {
          fragment = (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, tabIndex);
          fragment.loadChapters(3);
        }
      }
    }
  }

  protected void initToolBar() {
    topBar.setCenterTitle(bookName);
    topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_top_bar_add);
    topBar.setOnClickListener(this);
  }

  protected void initView() {
    magicIndicator = findViewById(R.id.magic_indicator);
    viewPager = findViewById(R.id.view_pages);
    View topLines = findViewById(R.id.top_lines);
    ViewHelper.setAlpha(topLines, 0.15f);
  }

  @Override
  public void onClick(View v) {
    // Repeat taps caught by the double-click check are dropped before any action.
    if (ClickUtils.isDoubleClick()) {
      return;
    }
    switch (v.getId()) {
      case R.id.btn_top_bar_back:
      {
        finish();
        break;
      }

      case R.id.btn_top_bar_right1:
      {
        // A null item means a new chapter, created once openChapter has found a volume.
        openChapter(null, 0, null, null);
        break;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Guards against a pager or adapter that is not set yet. Tab 0 reloads on every resume.
    if (viewPager != null
        && viewPager.getAdapter() != null
        && (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, 0) != null) {
      ChapterListFragment fragment =
          (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
      fragment.loadData();
    }
  }

  public void clickKnown(View view) {
    // Also re-enables the content container that showKnownTipView disabled.
    remove(null);
    contentContainer.setEnabled(true);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      showKnownTipOnce();
    }
  }

  protected void showKnownTipOnce() {
    // The flag defaults to true and is cleared before the tip is shown, so later focus gains skip
    // the tip while the cached value stays false.
    if (CacheUtils.getInstance().getBoolean("chapterList", true)) {
      CacheUtils.getInstance().putBoolean("chapterList", false);
      showKnownTipView(topBar.rightButton1);
    }
  }

  @Override
  public void showLoading(boolean show) {
    if (show)
      showLoadingDialog();
    else
      pdDismisLoadingDialog();
  }

  @Override
  public void confirmDialogPositiveEvent(String tag) {
    super.confirmDialogPositiveEvent(tag);
    // Conflict dialog tags have the form user_tag_draft_conflict,bookId,chapterId. The positive
    // button passes true as local, and the negative one below passes false.
    if (tag.indexOf("user_tag_draft_conflict") >= 0) {
      resolveDraftConflict(tag, true);
    }
  }

  @Override
  public void confirmDialogNegativeEvent(String tag) {
    super.confirmDialogNegativeEvent(tag);
    if (tag.indexOf("user_tag_draft_conflict") >= 0) {
      resolveDraftConflict(tag, false);
    }
  }

    @Override
    public void updateDraftChapterCount(int count) {
     // A repeated count causes no redraw. Counts that arrive before initNavigator are dropped and
     // leave draftCount unchanged.
     if(navigatorAdapter == null)return;
      if(count == draftCount)return;
      draftCount = count;
      navigatorAdapter.notifyDataSetChanged();
    }

    public void remove(View view) {
    // Assumes showKnownTipView has already created the tip view.
    knownTipView.c();
  }

  /**
   * The tip view is built once and reused on later calls. contentContainer stays disabled while it is
   * shown, and only clickKnown enables it again.
   */
  public void showKnownTipView(View target) {
    if (knownTipView == null) {
      knownTipView = new a_2(this);
      knownTipView.a(false);
      knownTipView.b(true);
      knownTipView.a(
          new f.a.a.c.a_2.a_3() {
            @Override
            public void a() {
              remove(null);
            }
          });
      knownTipView.a(target, R.layout.chapter_info_known, new b_2(5f), new f.a.a.e.b_2(0, 0, 0));
    }
    knownTipView.e();
    contentContainer.setEnabled(false);
  }

  @Override
  public void onListFragmentInteraction(
      ChapterResponse item, int tag, View dragImageView, View dropImageView) {
    if (ClickUtils.isDoubleClick()) {
      return;
    }
    // Items with tag 0 are ignored here. Non-zero tags load the chapter from the server before
    // openChapter runs.
    if (tag != 0) {
      loadChapterAndEdit(
          this.bookId, item.chapterId, this.inReview, tag, dragImageView, dropImageView);
    }
  }

  @Override
  public void draftItemClick(
      SynChapterResponse item, View dragImageView, View dropImageView) {
    if (ClickUtils.isDoubleClick()) {
      return;
    }
    // A force value of 3 blocks editing. The dialog tag carries bookId and chapterId so that
    // resolveDraftConflict can split them out again.
    if (item.force == 3) {
      showConfirmDialog(
          0,
          "冲突提醒",
          "检测本地数据和服务端数据有冲突，请先处理冲突后再编辑",
          "使用服务器版本",
          "使用本地版本",
          true,
          "user_tag_draft_conflict," + item.bookId + "," + item.chapterId);
      return;
    }
    // Drafts open with tag 0, which openEditChapter treats as editable and deletable.
    openChapter(item, 0, dragImageView, dropImageView);
  }

    /**
     * Creates one ChapterListFragment per tab title, passing it the position, the book id and the
     * review flag.
     */
    class ChapterPagerAdapter extends FragmentStatePagerAdapter {
    public ChapterPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return StyleResources.tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
      return ChapterListFragment.newInstance(position, bookId, inReview);
    }
  }

  private void openCreateChapter() {
    // Uses request code 10, the same as openEditChapter. onActivityResult ignores the code and
    // acts only on the result extras. EDIT_BOOK_FROM is 0 here and 1 when editing.
    Intent intent = new Intent(ChapterMainActivity.this, CreateEditChapterActivity2.class);
    intent.putExtra("BOOK_INREVIEW", inReview);
    intent.putExtra("BOOK_VIP_ENABLE", vipEnable);
    intent.putExtra("BOOK_ID", bookId);
    intent.putExtra("BOOK_NAME", bookName);
    intent.putExtra("VOLUME_ID", volumeId);
    intent.putExtra("VOLUME_NAME", volumeName);
    intent.putExtra("CHAPTER_TYPE_INDEX", 0);
    intent.putExtra("EDIT_BOOK_FROM", 0);
    startActivityForResult(intent, 10);
  }

  private void initNavigator() {
    magicIndicator.setBackgroundResource(android.R.color.transparent);
    navigatorAdapter =
        new CommonNavigatorAdapter() {
          @Override
          public int getCount() {
            // A null title array yields no tabs instead of an exception.
            return StyleResources.tabTitles == null ? 0 : StyleResources.tabTitles.length;
          }

          @Override
          public IPagerTitleView getTitleView(Context context, final int position) {
            ColorFlipPagerTitleView clip2 = new ColorFlipPagerTitleView(context);
            if(position == 0){
              // With a draft count of 2, the first tab reads its title followed by (2). At 0 it
              // shows the bare title.
              clip2.setText(draftCount > 0 ? StyleResources.tabTitles[position] + "(" +draftCount + ")": StyleResources.tabTitles[position]);
            }else{
              clip2.setText(StyleResources.tabTitles[position]);
            }
            clip2.setNormalColor(Color.parseColor("#333333"));
            clip2.setSelectedColor(Color.parseColor("#508CEE"));
            clip2.setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // Passing false switches pages without the smooth-scroll animation.
                    viewPager.setCurrentItem(position, false);
                  }
                });
            return clip2;
          }

          @Override
          public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(UIUtil.dip2px(context, 3d));
            indicator.setLineWidth(UIUtil.dip2px(context, 24d));
            indicator.setRoundRadius(UIUtil.dip2px(context, 1.5d));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(Color.parseColor("#508CEE"));
            return indicator;
          }
        };
    CommonNavigator commonNavigator = new CommonNavigator(this);
    commonNavigator.setAdjustMode(true);
    commonNavigator.setScrollPivotX(0.65f);
    commonNavigator.setAdapter(navigatorAdapter);
    magicIndicator.setNavigator(commonNavigator);
    // Keeps the indicator and the pager in step when either one is moved.
    ViewPagerHelper.bind(magicIndicator, viewPager);
  }

  protected void initViewPager() {
    FragmentStatePagerAdapter adapter = new ChapterPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    // Keeps up to three pages on each side of the current page attached.
    viewPager.setOffscreenPageLimit(3);
    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int i, float v, int i2) {}

          @Override
          public void onPageSelected(int position) {
            // Tab 2 clears the add button's image, and every other tab restores it.
            if (position == 2) {
              topBar.setTopBarRightImageButton1BackgroundRes(0);
            } else {
              topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_top_bar_add);
            }
            // Tab 0 reloads each time it is selected, as it also does on resume.
            if (position == 0) {
              ChapterListFragment fragment =
                  (ChapterListFragment)
                      viewPager.getAdapter().instantiateItem(viewPager, position);

              fragment.loadData();
            }
          }

          @Override
          public void onPageScrollStateChanged(int state) {}
        });
  }

  private void loadVolumesThen(
      final ChapterResponse item,
      final int tag,
      final View dragImageView,
      final View dropImageView) {
    final HashMap<String, String> params = new HashMap<>();
    params.put("bookId", this.bookId);
    params.put("inReview", String.valueOf(this.inReview));
    RestSubscriber<List<VolumeResponse>> subscriber =
        new RestSubscriber<List<VolumeResponse>>() {
          @Override
          public void onNext(List<VolumeResponse> volumeResponses) {
            super.onNext(volumeResponses);
            // A null list leaves the stored volumes untouched and opens nothing.
            if (volumeResponses == null) {
              return;
            }
            // The server list replaces this user's stored volumes for the book before the latest
            // one is read back.
            VolumeDao.replaceVolumes(
                volumeResponses, UserSessionUtil.getUserIdString(), bookId);
            if (tag == -10) {
              return;
            }
            // If the store still has no volume after the refresh, the pending create or edit is
            // dropped without a message.
            VolumeResponse response =
                VolumeDao.queryLatestVolume(UserSessionUtil.getUserIdString(), bookId);
            if (response == null) {
              return;
            }
            volumeId = response.volId;
            volumeName = response.volName;
            // The item and tag captured from openChapter resume the action that triggered the
            // fetch.
            if (item == null) {
              openCreateChapter();
            } else {
              openEditChapter(item, tag, dragImageView, dropImageView);
            }
          }

          @Override
          public void handleRestError(RestError e) {
            super.handleRestError(e);
            // Background refresh errors get only the base handling, with no toast.
            if (tag == -10) {
              return;
            }
            showToast(e.getMessage());
          }
        };
    WriterApi.getInstance().volumeListByString(params).subscribe(subscriber);
  }

  private void openChapter(ChapterResponse item, int tag, View dragImageView, View dropImageView) {
    // While the sync flag is set, nothing opens and a toast asks the user to wait because data is
    // syncing.
    if (FlagStore.getInstance().isEnabled()) {
      showToast("当前正在同步数据请稍后！");
      return;
    }
    // The local store is tried first, and only an empty result leads to the server fetch below.
    if (TextUtils.isEmpty(volumeId)) {
      VolumeResponse volumeResponse =
          VolumeDao.queryLatestVolume(UserSessionUtil.getUserIdString(), bookId);

      if (volumeResponse != null) {
        volumeId = volumeResponse.volId;
        volumeName = volumeResponse.volName;
      }
    }

    // For example, the first tap on add with an empty local store fetches the volumes, and
    // loadVolumesThen then opens the create screen with the newest volume.
    if (TextUtils.isEmpty(volumeId)) {
      loadVolumesThen(item, tag, dragImageView, dropImageView);
      return;
    }

    if (item != null) {
      openEditChapter(item, tag, dragImageView, dropImageView);
    } else {
      openCreateChapter();
    }
  }

  private void openEditChapter(
      ChapterResponse item, int tag, View dragImageView, View dropImageView) {
    Intent intent = new Intent(this, CreateEditChapterActivity2.class);
    // The editor gets the chapter's own volume, not the activity's volumeId, which is used only
    // for new chapters.
    intent.putExtra("CHAPTER_LOCID", item.localId);
    intent.putExtra("BOOK_INREVIEW", inReview);
    intent.putExtra("BOOK_ID", bookId);
    intent.putExtra("BOOK_NAME", bookName);
    intent.putExtra("VOLUME_ID", item.volId);
    intent.putExtra("VOLUME_NAME", item.volName);
    intent.putExtra("EDIT_BOOK_FROM", 1);
    intent.putExtra("CHAPTER_ID", item.chapterId);
    intent.putExtra("CHAPTER_NAME", item.chapterName);
    intent.putExtra("CHAPTER_CONTENT", item.content);
    intent.putExtra("CHAPTER_INTRO", item.chapterIntro);
    intent.putExtra("CHAPTER_TYPE_INDEX", tag);
    // Tag 0, used for draft items, is always editable and deletable. Other tags follow the item's
    // flags, so tag 1 with isEditable 0 opens with CHAPTER_EDITABLE false.
    intent.putExtra("CHAPTER_EDITABLE", tag == 0 || item.isEditable == 1);
    intent.putExtra("CHAPTER_DELABLE", tag == 0 || item.isDeletable == 1);
    intent.putExtra("CHAPTER_TIPS", item.disableEditTips);
    intent.putExtra("CHAPTER_PUBLISH_TIME", item.effectedAt);
    intent.putExtra("BOOK_VIP_ENABLE", vipEnable);
    intent.putExtra("CHAPTER_VIP", item.isVip);

    startActivityForResult(intent, 10);
  }

  private void loadChapterAndEdit(
      String bookId,
      String chapterId,
      int inReview,
      final int tag,
      final View dragImageView,
      final View dropImageView) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("bookId", bookId);
    params.put("chapterId", chapterId);
    // The map value is a boxed int, unlike the string values in loadVolumesThen.
    params.put("inReview", inReview);

    RestSubscriber<ChapterResponse> subscriber =
        new RestSubscriber<ChapterResponse>() {
          @Override
          public void onNext(ChapterResponse chapterResponse) {
            super.onNext(chapterResponse);
            // The chapter loaded from the server, not the list item, goes through the volume check
            // and on to the editor.
            openChapter(chapterResponse, tag, dragImageView, dropImageView);
          }

          @Override
          public void handleRestError(RestError e) {
            super.handleRestError(e);
            showToast(e.getMessage());
          }
        };

    (tag == 1
            ? WriterApi.getInstance().chapterContent(params)
            : WriterApi.getInstance().draftContent(params))
        .subscribe(subscriber);
  }

  private void resolveDraftConflict(String bookId, boolean local) {
    // The parameter holds the whole dialog tag. For example, user_tag_draft_conflict,B1,C7 gives
    // book B1 at index 1 and chapter C7 at index 2.
    String[] params = bookId.split(",");
    // Tags with fewer than three parts are ignored.
    if (params == null || params.length < 3) {
      return;
    }
    // Afterwards tab 0 reloads, so the draft list shows the outcome.
    DraftChapterDao.markUnsynced(UserSessionUtil.getUserIdString(), params[1], params[2], local);
    ChapterListFragment fragment =
        (ChapterListFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
    fragment.loadData();
  }
}

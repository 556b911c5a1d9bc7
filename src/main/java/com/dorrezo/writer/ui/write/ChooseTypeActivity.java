/*
 * Fetches the book categories for the chosen site and shows them as an expandable list of groups
 * with sub-types. The type chosen earlier is marked, and tapping a sub-type returns its id and
 * name. onCreate reads the site and current type, then loadBookTypes requests the list. Its result
 * is stored in bookTypes and wrapped in a new adapter, and the group holding the current type is
 * expanded. typeListSubscription tracks the request in flight; cancel drops it before each new
 * load and when the screen is destroyed.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.net.RestSubscriber;
import api.book.WriterApi;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.ViewUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.BookTypeBean;
import com.dorrezo.writer.api.response.SubModel;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class ChooseTypeActivity extends ZWBaseActivity implements View.OnClickListener {
    ExpandableListView listView;
    private ExpandableListAdapter listAdapter;
    /**
     * The pending category request, if any; cancel unsubscribes it so no result arrives after the
     * screen is gone.
     */
    private Subscription typeListSubscription;
    /**
     * Site sent to the server as the site parameter.
     */
    private int sex;
    List<BookTypeBean> bookTypes;
    LayoutInflater inflater;
    /**
     * Id of the type chosen before, used to tick its row and to pick the group to expand.
     */
    private String typeId;
    private String typeName;

    @Override
    public void cancel() {
        // The subscription is null before the first load and is skipped once unsubscribed, so
        // cancel can run more than once.
        if (typeListSubscription != null && !typeListSubscription.isUnsubscribed()) {
            typeListSubscription.unsubscribe();
        }
    }

    protected void initToolBar() {
        topBar.setCenterTitle("作品类型");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        listView = findViewById(R.id.list);
        listView.setGroupIndicator(null);
        // Tapping a sub-type ends the screen with that choice; group taps are left to the list's
        // own expand and collapse.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                final SubModel subModel = (SubModel) listAdapter.getChild(i, i1);
                returnSelectedType(subModel);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int resId = v.getId();
        // Only the back button is handled; other taps here do nothing.
        if (resId == R.id.btn_top_bar_back) {
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_choose_type);
        initToolBar();
        setTopBarColorRes(R.color.white);
        initView();
        // This must be set before loadBookTypes, because the adapter built from its result
        // inflates rows with it.
        inflater = LayoutInflater.from(this);
        // After recreation the saved bundle wins over the intent; either way CHOOSE_SEX defaults
        // to 0.
        if (savedInstanceState != null) {
            sex = savedInstanceState.getInt("CHOOSE_SEX");
            typeId = savedInstanceState.getString("TYPE_ID");
            typeName = savedInstanceState.getString("TYPE_NAME");
        } else {
            Intent intent = getIntent();
            sex = intent.getIntExtra("CHOOSE_SEX", 0);
            typeId = intent.getStringExtra("TYPE_ID");
            typeName = intent.getStringExtra("TYPE_NAME");
        }
        pageName = "/book/cate";
        // Runs last so that sex is set when the request parameters are built.
        loadBookTypes();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first keeps a late result from touching a destroyed screen.
        cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("CHOOSE_SEX", sex);
        outState.putString("TYPE_ID", typeId);
        outState.putString("TYPE_NAME", typeName);
        super.onSaveInstanceState(outState);
    }

    private void loadBookTypes() {
        // Drops any earlier request so only one result can arrive.
        cancel();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("site", sex);
        typeListSubscription = WriterApi.getInstance().bookTypeList(parameters)
                .subscribe(new RestSubscriber<List<BookTypeBean>>() {
                    @Override
                    public void onNext(List<BookTypeBean> bookTypeBeen) {
                        super.onNext(bookTypeBeen);
                        // The list is stored before showBookTypes because the adapter reads the
                        // bookTypes field on every call rather than a copy.
                        bookTypes = bookTypeBeen;
                        showBookTypes();
                        // E.g. if typeId matches a child in the second group, index is 1 and that
                        // group opens with animation; -1 leaves all groups closed.
                        int index = indexOfType(bookTypeBeen);
                        if (index >= 0) {
                            listView.expandGroup(index, true);
                        }
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                        showToast(error.getMessage());
                    }
                });
    }

    private void showBookTypes() {
        // An empty or missing list shows a toast and builds no new adapter.
        if (bookTypes == null || bookTypes.size() == 0) {
            showToast("无法获取书籍类型");
            return;
        }
        listAdapter = new BaseExpandableListAdapter() {
            // Shared by every row call; each call assigns it before use, so rows don't affect each
            // other.
            Drawable iconDrawable;

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public SubModel getChild(int groupPosition, int childPosition) {
                return bookTypes.get(groupPosition).sub.get(childPosition);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Ids are positions, reported as stable via hasStableIds.
                return childPosition;
            }

            @Override
            public View getChildView(final int groupPosition,
                                     final int childPosition, boolean b, View convertView,
                                     ViewGroup viewGroup) {
                if (convertView == null) {
                    // Inflated without a parent, so layout params from the row's root are not
                    // applied.
                    convertView = inflater.inflate(
                            R.layout.item_create_workertype, null);
                }
                TextView title = (TextView) ViewUtils.findView(convertView,
                        R.id.title);
                title.setText(getChild(groupPosition, childPosition).className);
                // The row whose classId equals typeId gets the selected icon and the rest get the
                // unselected one; an empty typeId ticks none.
                if (!TextUtils.isEmpty(typeId) && typeId.equals(getChild(groupPosition, childPosition).classId)) {
                    iconDrawable = getResources().getDrawable(R.drawable.icon_select);
                } else {
                    iconDrawable = getResources().getDrawable(R.drawable.icon_select_un);
                }
                Drawable drawable = iconDrawable;
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without them the icon would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                title.setCompoundDrawables(drawable, null, null, null);
                return convertView;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return bookTypes.get(groupPosition).sub.size();
            }

            @Override
            public BookTypeBean getGroup(int groupPosition) {
                return bookTypes.get(groupPosition);
            }

            @Override
            public int getGroupCount() {
                // A null list counts as no groups.
                return bookTypes == null ? 0 : bookTypes.size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public View getGroupView(final int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup viewGroup) {
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_create_workertype_group, null);
                }
                TextView textView = (TextView) ViewUtils.findView(convertView,
                        R.id.title);
                textView.setText(getGroup(groupPosition).className);
                // The arrow points up for an open group and down for a closed one, shown on the
                // right.
                if (isExpanded) {
                    iconDrawable = getResources().getDrawable(R.drawable.ic_exlist_up);
                } else {
                    iconDrawable = getResources().getDrawable(R.drawable.ic_exlist_down);
                }
                Drawable drawable = iconDrawable;
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition,
                                             int childPosition) {
                return true;
            }
        };
        listView.setAdapter(listAdapter);
    }

    protected void returnSelectedType(SubModel subModel) {
        Intent intent = new Intent();
        // The caller receives the same keys it can pass in, TYPE_ID and TYPE_NAME.
        intent.putExtra("TYPE_ID", subModel.classId);
        intent.putExtra("TYPE_NAME", subModel.className);
        setResult(RESULT_OK, intent);
        finish();
    }

    private int indexOfType(List<BookTypeBean> bookTypes) {
        // Returns the first group with a child whose classId equals typeId, or -1 when typeId is
        // empty or not found.
        if (!TextUtils.isEmpty(typeId)) {
            for (int i = 0; i < bookTypes.size(); i++) {
                for (SubModel subModel : bookTypes.get(i).sub) {
                    if (subModel.classId.equals(typeId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}

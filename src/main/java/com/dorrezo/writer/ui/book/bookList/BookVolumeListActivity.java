/*
 * Shows one book's volumes in a pull-to-refresh list. It runs either as a picker that returns the
 * chosen volume to its caller (VOL_LIST_FROM 1) or as a management screen whose taps open
 * CreateEditVolumeActivity. onCreate reads the book id, review flag, mode and preselected volume
 * from saved state or the launching intent, builds the views and then calls loadVolumes.
 * loadVolumes fetches the list from WriterApi, writes it into VolumeDao for the current user and
 * book, and fills the adapter by reading that store back, so a failed fetch still shows previously
 * stored volumes. Returning from the edit screen with RESULT_OK reloads the list, and onDestroy
 * cancels any fetch in flight.
 */
package com.dorrezo.writer.ui.book.bookList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.VolumeDao;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.DividerItemDecoration;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.write.CreateEditVolumeActivity;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class BookVolumeListActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * One request code is shared by the edit and create launches, so onActivityResult treats both
     * alike.
     */
    private int requestCode = 20;
    private String bookId;
    /**
     * The value 1 selects picker mode, with a save button and selection marks; any other value
     * selects management mode, where taps open the editor.
     */
    private int volListFrom;
    /**
     * Sent to the server as inReview and passed on to the edit screen; the value 1 also hides the
     * add button.
     */
    private int bookInReview;
    /**
     * Id and name of the volume picked in picker mode. They are returned by the right toolbar
     * button and compared during binding to draw the mark. The id can come from the launch intent,
     * but the name is set only by a tap or by restored state.
     */
    private String selectedVolumeId;
    private String selectedVolumeName;
    /**
     * The current fetch, kept so that cancel and the next loadVolumes can unsubscribe it.
     */
    private Subscription volumeSubscription;
    private CustomSwipeToRefresh refreshLayout;
    VolumeAdapter volumeAdapter;

    /**
     * Unsubscribes the volume fetch if it is still active. It runs before each new fetch, so only
     * the latest response reaches the adapter, and again from onDestroy.
     */
    @Override
    public void cancel() {
        if (null != volumeSubscription && !volumeSubscription.isUnsubscribed()) {
            volumeSubscription.unsubscribe();
        }
    }

    /**
     * Opens CreateEditVolumeActivity for an existing volume. If isEditable is 0 it shows a toast
     * and launches nothing. The int flags isEditable and isDeletable are sent as booleans that are
     * true only for the value 1.
     */
    public void editVolume(VolumeResponse volume) {
        if (volume.isEditable == 0) {
            showToast("该卷不允许修改");
            return;
        }
        Intent intent = new Intent(this, CreateEditVolumeActivity.class);
        // 1 marks an edit launch; openCreateVolume passes 0 for a new volume.
        intent.putExtra("EDIT_BOOK_FROM", 1);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("BOOK_INREVIEW", bookInReview);
        intent.putExtra("VOLUME_ID", volume.volId);
        intent.putExtra("VOLUME_NAME", volume.volName);
        intent.putExtra("VOLUME_INTRO", volume.volDesc);
        intent.putExtra("VOLUME_EDITABLE", volume.isEditable == 1);
        intent.putExtra("VOLUME_DELABLE", volume.isDeletable == 1);
        startActivityForResult(intent, requestCode);
    }

    /**
     * In picker mode the right-hand text button is added, and onClick handles it as
     * tv_top_bar_right_title; the listener set on topBar also receives the back button.
     */
    protected void initToolBar() {
        topBar.setOnClickListener(this);
        if (volListFrom == 1) {
            topBar.setRightButtonText("保存");
            topBar.setCenterTitle("选择分卷");
        } else
            topBar.setCenterTitle("分卷管理");
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
    }

    /**
     * Must run before loadVolumes, because refreshLayout and volumeAdapter created here are used
     * by the fetch callbacks.
     */
    protected void initView() {
        if (bookInReview == 1) {
            findViewById(R.id.btn_volume_add).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_volume_add).setOnClickListener(this);
        }
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and a toast is shown instead of
                // sending a request.
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    stopRefreshing();
                    ToastUtil.getInstance().show("网络不给力");
                    return;
                }
                loadVolumes();
            }
        });

        RecyclerView view = findViewById(R.id.rv_volume_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The divider takes its orientation from the vertical layout manager.
        view.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        view.setLayoutManager(layoutManager);

        // In picker mode a tap only records the choice and redraws so the mark moves; in
        // management mode it opens the edit screen.
        volumeAdapter = new VolumeAdapter(new VolumeSelectListener() {
            @Override
            public void onVolumeSelected(VolumeResponse volume) {
                if (volListFrom == 1) {
                    selectedVolumeId = volume.volId;
                    selectedVolumeName = volume.volName;
                    volumeAdapter.notifyDataSetChanged();
                }else {
                    editVolume(volume);
                }
            }
        });
        view.setAdapter(volumeAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen returns RESULT_OK with data and its result extra is
        // true; a missing extra counts as true.
        if (Activity.RESULT_OK == resultCode && null != data) {
            if (requestCode == this.requestCode) {
                boolean result = data.getBooleanExtra("result", true);
                if (result) {
                    loadVolumes();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so create or save is not triggered twice.
        if (ClickUtils.isDoubleClick()) return;
        int viewId = v.getId();
        if (viewId == R.id.btn_top_bar_back) {
            finish();
        } else if (viewId == R.id.btn_volume_add) {
            openCreateVolume();
        } else if(viewId == R.id.tv_top_bar_right_title) {
            Intent intent = new Intent();
            intent.putExtra("VOLUME_ID", selectedVolumeId);
            intent.putExtra("VOLUME_NAME", selectedVolumeName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_volume_list);
        pageName = "/vol";
        // Saved state takes priority over the intent so the selection survives recreation; the
        // intent path supplies no volume name.
        if (savedInstanceState != null) {
            this.bookInReview = savedInstanceState.getInt("BOOK_INREVIEW");
            this.bookId = savedInstanceState.getString("BOOK_ID");
            this.selectedVolumeId = savedInstanceState.getString("VOLUME_ID");
            this.selectedVolumeName = savedInstanceState.getString("VOLUME_NAME");
            this.volListFrom = savedInstanceState.getInt("VOL_LIST_FROM");
        } else {
            Intent intent = getIntent();
            this.bookId = intent.getStringExtra("BOOK_ID");
            this.selectedVolumeId = intent.getStringExtra("VOLUME_ID");
            this.bookInReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            this.volListFrom = intent.getIntExtra("VOL_LIST_FROM", 0);
        }

        // initView comes first so the adapter exists when results arrive.
        initView();
        initToolBar();
        loadVolumes();
    }

    @Override
    protected void onDestroy() {
        this.cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads back after recreation.
        outState.putString("BOOK_ID", this.bookId);
        outState.putInt("BOOK_INREVIEW", this.bookInReview);
        outState.putInt("VOL_LIST_FROM", this.volListFrom);
        outState.putString("VOLUME_ID", this.selectedVolumeId);
        outState.putString("VOLUME_NAME", this.selectedVolumeName);
        super.onSaveInstanceState(outState);
    }

    /**
     * EDIT_BOOK_FROM 0 with no volume extras starts creation; the shared requestCode makes a
     * successful create reload the list.
     */
    private void openCreateVolume() {
        Intent intent = new Intent(this, CreateEditVolumeActivity.class);
        intent.putExtra("EDIT_BOOK_FROM", 0);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("BOOK_INREVIEW", bookInReview);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The change is posted through the view so it runs on that view's UI thread.
     */
    private void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Cancels any fetch in flight, then requests this book's volumes with inReview and bookId sent
     * as string parameters.
     */
    protected void loadVolumes() {
        cancel();
        HashMap<String, String> map = new HashMap<>();
        map.put("inReview", String.valueOf(bookInReview));
        map.put("bookId", bookId);
        volumeSubscription = WriterApi.getInstance().volumeListByString(map).subscribe(new RestSubscriber<List<VolumeResponse>>() {
            @Override
            public void onNext(List<VolumeResponse> volumeResponses) {
                super.onNext(volumeResponses);
                stopRefreshing();
                if (null != volumeAdapter) {
                    // Replaces the stored volumes for this user and book with the response, then
                    // renders from the store, so success and failure both display the same source.
                    VolumeDao.replaceVolumes(volumeResponses, UserSessionUtil.getUserIdString(), bookId);
                    showCachedVolumes(UserSessionUtil.getUserIdString(), bookId);
                }
            }

            @Override
            public void handleRestError(RestError e) {
                // On failure the server message is toasted and the stored volumes are shown; the
                // list is empty if nothing was stored before.
                super.handleRestError(e);
                stopRefreshing();
                showToast(e.getMessage());
                showCachedVolumes(UserSessionUtil.getUserIdString(), bookId);
            }
        });
    }

    private void showCachedVolumes(String userId, String bookId) {
        List<VolumeResponse> volumeResponses = VolumeDao.queryVolumes(userId, bookId);
        volumeAdapter.setVolumes(volumeResponses);
    }

    public interface VolumeSelectListener{
        void onVolumeSelected(VolumeResponse volumeResponse);
    }

    /**
     * Inner class, so binding can read volListFrom and selectedVolumeId from the activity.
     */
    class VolumeAdapter extends RecyclerView.Adapter<VolumeAdapter.ViewHolder> {
        List<VolumeResponse> volumes;
        VolumeResponse currentVolume;
        VolumeSelectListener listener;

        public VolumeAdapter(VolumeSelectListener listener){
            this.listener = listener;
        }

        /**
         * Clears the previous list before switching to the new one and redrawing; a null argument
         * gives zero items.
         */
        public void setVolumes(List<VolumeResponse> volumeResponses){
            if(null != this.volumes){
                this.volumes.clear();
            }
            this.volumes = volumeResponses;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return null == volumes ? 0 : volumes.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_write_volume, parent, false);
            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Items are shown in reverse list order
            currentVolume = volumes.get(volumes.size() - position - 1);
            holder.titleView.setText(currentVolume.volName);
            // The adapter position goes in the tag, and the click handler mirrors it back with
            // size - pos - 1. For example, with 3 volumes, position 0 maps to index 2, the last
            // stored volume.
            holder.itemView.setTag(position);
            // Picker mode removes the title's compound drawables and shows a filled or empty
            // select icon. Management mode hides the icon but keeps its space.
            if(volListFrom == 1){
                holder.titleView.setCompoundDrawables(null,null,null,null);
                // equals is called on the item's id, so a null selectedVolumeId marks no row.
                if(currentVolume.volId.equals(selectedVolumeId)){
                    holder.selectFlagView.setImageResource(R.drawable.icon_select);
                }else {
                    holder.selectFlagView.setImageResource(R.drawable.icon_select_un);
                }
            }else {
                holder.selectFlagView.setVisibility(View.INVISIBLE);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView selectFlagView;

            public ViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                selectFlagView = view.findViewById(R.id.iv_select_flag);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int pos = Integer.parseInt(v.getTag().toString());
                            listener.onVolumeSelected(volumes.get(volumes.size() - pos - 1));
                        }
                    }
                });
            }
        }
    }
}

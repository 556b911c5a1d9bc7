/*
 * Lists a book's volumes in reverse of the loaded order, in one of two modes chosen by
 * VOL_LIST_FROM. With 1, the user picks a volume and the save button returns its id and name as
 * the activity result. Otherwise, tapping a volume opens it for editing and an add button creates
 * a new one. Volumes are fetched from ChapterApi, written to VolumeDao for the user and book, then
 * read back from VolumeDao into the adapter; a failed request shows what VolumeDao already holds.
 * Book id, review flag, mode and selected volume id come from saved state or the intent, and the
 * list reloads after the create or edit screen returns a refresh result.
 */
package com.dorrezo.writer.ui.Book;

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

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.utils.ClickGuard;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserManager;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.DividerItemDecoration;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.ChapterApi;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.storage.VolumeDao;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.write.CreateEditVolumeActivity;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class BookVolumeListActivity extends ZWBaseActivity implements View.OnClickListener {
    VolumeAdapter volumeAdapter;
    /**
     * Id of the selected volume. It starts from the intent or saved state, changes when a row is
     * tapped in selection mode, and is compared with each row to draw its check mark.
     */
    private String volumeId;
    /**
     * Set only when a row is tapped in selection mode, and returned as VOLUME_NAME on save.
     */
    private String volumeName;
    private String bookId;
    private int bookInReview;
    /**
     * 1 selects picker mode. Any other value, including the default 0, gives management mode.
     */
    private int listFrom;
    private CustomSwipeToRefresh refreshLayout;
    /**
     * The in-flight volume request, held so cancel can unsubscribe it before a new load and in
     * onDestroy.
     */
    private Subscription subscription;


    /**
     * Request code used for both the create and edit screens. onActivityResult checks it as
     * this.requestCode because its parameter has the same name.
     */
    private int requestCode = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_write_volume_list);
        pagePath = "/vol";
        // Saved state is used instead of the intent, so a recreated activity keeps the volume id
        // chosen before recreation.
        if (savedInstanceState != null) {
            bookInReview = savedInstanceState.getInt("BOOK_INREVIEW");
            bookId = savedInstanceState.getString("BOOK_ID");
            volumeId = savedInstanceState.getString("VOLUME_ID");
            listFrom = savedInstanceState.getInt("VOL_LIST_FROM");
        } else {
            Intent data = getIntent();
            bookId = data.getStringExtra("BOOK_ID");
            volumeId = data.getStringExtra("VOLUME_ID");
            bookInReview = data.getIntExtra("BOOK_INREVIEW", 0);
            listFrom = data.getIntExtra("VOL_LIST_FROM", 0);
        }
        // initViews must run before loadVolumes because it creates volumeAdapter, which
        // loadCachedVolumes writes into.
        initViews();
        setupTopBar();
        loadVolumes();
    }

    @Override
    protected void setupTopBar() {
        topBar.setOnClickListener(this);
        if (listFrom == 1) {
            topBar.setRightButtonText("保存");
            topBar.setCenterTitle("选择分卷");
        } else {
            topBar.setCenterTitle("分卷管理");
        }
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
    }


    @Override
    protected void initViews() {
        // Books under review (flag 1) get no add button, so no volume can be created for them
        // here.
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
                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    stopRefresh();
                    ToastUtils.getInstance().showToast("网络不给力");
                    return;
                }
                loadVolumes();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_volume_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.setLayoutManager(layoutManager);
        volumeAdapter = new VolumeAdapter(new VolumeClickListener() {
            @Override
            public void onVolumeClick(VolumeResponse volume) {
                if (listFrom == 1) {
                    // In selection mode a tap only records the choice. notifyDataSetChanged
                    // redraws every row so the check mark moves.
                    volumeId = volume.volId;
                    volumeName = volume.volName;
                    volumeAdapter.notifyDataSetChanged();
                } else {
                    editVolume(volume);
                }
            }
        });
        recyclerView.setAdapter(volumeAdapter);
    }

    private void stopRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    protected void loadVolumes() {
        // Any earlier request is unsubscribed first, so a refresh during a load does not deliver
        // two results.
        cancel();
        HashMap<String, Object> params = new HashMap<>();
        params.put("inReview", bookInReview);
        params.put("bookId", bookId);
        subscription = ChapterApi.getInstance().getVolumes(params)
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object entity) {
                        // The subscriber receives an untyped entity, so it is cast to the volume
                        // list here.
                        List<VolumeResponse> volumes = (List<VolumeResponse>) entity;
                        stopRefresh();
                        onVolumesLoaded(volumes);
                    }

                    public void onVolumesLoaded(List<VolumeResponse> volumes) {
                        super.onNext(volumes);
                        // After a successful fetch the list is stored, then read back from
                        // VolumeDao, so the screen shows what the cache now holds for this user
                        // and book.
                        if (volumeAdapter == null) {
                            return;
                        }
                        VolumeDao.saveVolumes(volumes, UserManager.getUserId(), bookId);
                        loadCachedVolumes(UserManager.getUserId(), bookId);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        stopRefresh();
                        showToast(error.getMessage());
                        //请求失败时加载缓存
                        loadCachedVolumes(UserManager.getUserId(), bookId);
                    }
                });
    }

    /**
     * Replaces the adapter content with the volumes VolumeDao holds for the given user and book.
     */
    private void loadCachedVolumes(String userId, String bookId) {
        List<VolumeResponse> volumes = VolumeDao.queryVolumes(userId, bookId);
        volumeAdapter.setVolumes(volumes);
    }


    @Override
    public void cancel() {
        // Nothing is done when there is no request or it has already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_ID", bookId);
        outState.putInt("BOOK_INREVIEW", bookInReview);
        outState.putInt("VOL_LIST_FROM", listFrom);
        outState.putString("VOLUME_ID", volumeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.btn_volume_add) {
            startCreateVolume();
        } else if (id == R.id.tv_top_bar_right_title) {
            Intent data = new Intent();
            data.putExtra("VOLUME_ID", volumeId);
            data.putExtra("VOLUME_NAME", volumeName);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void startCreateVolume() {
        Intent intent = new Intent(this, CreateEditVolumeActivity.class);
        // EDIT_BOOK_FROM 0 opens the volume screen for creation. editVolume sends 1 along with the
        // volume's fields.
        intent.putExtra("EDIT_BOOK_FROM", 0);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("BOOK_INREVIEW", bookInReview);
        startActivityForResult(intent, requestCode);
    }

    public void editVolume(VolumeResponse volume) {
        // Volumes with isEditable 0 are refused with a toast and never reach the edit screen.
        if (volume.isEditable == 0) {
            showToast("该卷不允许修改");
            return;
        }
        Intent intent = new Intent(this, CreateEditVolumeActivity.class);
        intent.putExtra("EDIT_BOOK_FROM", 1);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("BOOK_INREVIEW", bookInReview);
        intent.putExtra("VOLUME_ID", volume.volId);
        intent.putExtra("VOLUME_NAME", volume.volName);
        intent.putExtra("VOLUME_INTRO", volume.volDesc);
        // The integer flags are passed as booleans that are true only when the flag equals 1.
        intent.putExtra("VOLUME_EDITABLE", volume.isEditable == 1);
        intent.putExtra("VOLUME_DELABLE", volume.isDeletable == 1);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (RESULT_OK != resultCode || data == null) {
            return;
        }
        // A missing result extra counts as true, so a returning screen triggers a reload unless it
        // sends false.
        boolean refresh = data.getBooleanExtra("result", true);
        if (requestCode == this.requestCode && refresh) {
            loadVolumes();
        }
    }

    /**
     * Inner adapter, so it reads the activity's listFrom and volumeId while binding rows.
     */
    class VolumeAdapter extends RecyclerView.Adapter<VolumeAdapter.ViewHolder> {
        List<VolumeResponse> volumes;
        VolumeClickListener listener;
        /**
         * Holds the volume bound most recently and is overwritten on every bind.
         */
        VolumeResponse currentVolume;

        public VolumeAdapter(VolumeClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list, as before the first load, counts as zero rows.
            return volumes == null ? 0 : volumes.size();
        }

        public void setVolumes(List<VolumeResponse> volumes) {
            // The previous list is emptied in place before the new reference is taken.
            if (this.volumes != null) {
                this.volumes.clear();
            }
            this.volumes = volumes;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindVolume(holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_write_volume, parent, false);
            return new ViewHolder(view);
        }


        /**
         * Rows run in reverse of the list. With three volumes, position 0 shows index 2 and
         * position 2 shows index 0.
         */
        public void bindVolume(ViewHolder holder, int position) {
            //倒序显示
            currentVolume = volumes.get(volumes.size() - position - 1);
            holder.titleView.setText(currentVolume.volName);
            // The adapter position is stored as the row's tag so the click handler can map it back
            // to a volume.
            holder.itemView.setTag(position);
            if (listFrom == 1) {
                // Selection mode removes the title's compound drawables and marks the chosen row.
                // volId is compared with equals, so each volume needs a non-null id.
                holder.titleView.setCompoundDrawables(null, null, null, null);
                if (currentVolume.volId.equals(volumeId)) {
                    holder.selectFlagView.setImageResource(R.drawable.icon_select);
                } else {
                    holder.selectFlagView.setImageResource(R.drawable.icon_select_un);
                }
            } else {
                // In management mode the flag is made INVISIBLE, which keeps its space in the row.
                holder.selectFlagView.setVisibility(View.INVISIBLE);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView selectFlagView;


            public ViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                selectFlagView = itemView.findViewById(R.id.iv_select_flag);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The tag is parsed back to the position and reversed the same way as
                            // in bindVolume. For example, position 0 of three volumes selects
                            // index 2.
                            int position = Integer.parseInt(v.getTag().toString());
                            //倒序显示
                            listener.onVolumeClick(volumes.get(volumes.size() - position - 1));
                        }
                    }
                });
            }
        }
    }

    /**
     * Callback the activity passes to VolumeAdapter to receive the tapped volume.
     */
    public interface VolumeClickListener {
        void onVolumeClick(VolumeResponse volume);
    }
}

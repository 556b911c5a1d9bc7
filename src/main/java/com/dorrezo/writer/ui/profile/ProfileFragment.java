/*
 * Profile screen showing the current user's avatar, id, pen name with review status, and the app
 * version. Most buttons forward to the host activity, which must implement MainNavigator. loadData
 * fetches the account from WriterApi and merges it into the stored user. It then either asks the
 * host to launch login (isAuthor is 0) or redraws the user info. The pending request is kept in
 * subscription and cancelled in onDestroy. The listener is set in onAttach and cleared in
 * onDetach, so every call through it is null-checked.
 */
package com.dorrezo.writer.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.book.WriterApi;
import api.repository.UserDao;

import app.net.RestSubscriber;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseLazyFragment;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AccountResponse;
import com.dorrezo.writer.ui.about.WriterAboutActivity;
import com.dorrezo.writer.ui.main.MainNavigator;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;

import java.util.HashMap;

import rx.Subscription;

public class ProfileFragment extends BaseLazyFragment implements View.OnClickListener {

    CustomSwipeToRefresh refreshLayout;

    ImageView avatarView;
    TextView userIdView;
    TextView nickNameView;
    private View proAlertIcon;
    private View penNameButton;
    /**
     * Used with the activity's startActivityForResult, so the pen name result arrives at the
     * activity rather than this fragment.
     */
    public static int editPennameRequestCode = 10;
    private MainNavigator listener;
    private View recommendButton;
    /**
     * Holds the latest account request so onDestroy can cancel it.
     */
    Subscription subscription;
    private void cancelAccountRequest() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Safe to call before the views exist. The change is posted to the layout's queue, so it runs
     * after the current UI work rather than inside a refresh callback.
     */
    private void stopRefreshing() {
        if (null == refreshLayout) {
            return;
        }

        final CustomSwipeToRefresh refreshLayout = this.refreshLayout;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                ProfileFragment.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Does nothing without a session user. If an avatar URL exists but the fragment has no
     * activity, the method returns early, and id, name, and the alert are not updated either.
     */
    private void refreshUserInfo() {
        User user = UserSessionUtil.getCurrentUser();
        if(user != null) {
            if (!TextUtils.isEmpty(user.getAvatarUrl())) {

                if (getActivity() == null) {
                    return;
                }
                GlideUtils.loadActivityImage(getActivity(),user.getAvatarUrl(), avatarView, R.mipmap.default_image, R.mipmap.default_image);
            }
            // For example, user id 42 is shown as "APP_42".
            userIdView.setText("APP_" + user.getUserId());
            String penName = user.getPenName();
            // Status 1 and status 2 each append a different fixed suffix to the pen name. Any
            // other value adds nothing.
            if(user.getRejected() == 1) {
                penName += "（审核中）";
            }else if(user.getRejected() == 2) {
                penName += "（被驳回）";
            }

            user.getRejected();

            nickNameView.setText(penName);
            // Any non-zero status makes the pen name edit button visible.
            updatePennameEditVisibility(user.getRejected());

            updateProAlert(user);
        }
    }

    @Override
    public void loadData() {
        // The spinner is stopped before the request starts, so it hides as soon as loading begins.
        stopRefreshing();
        subscription = WriterApi.getInstance().account()
                .subscribe(new RestSubscriber<AccountResponse>() {
            @Override
            public void onNext(AccountResponse data) {
                super.onNext(data);
                if (data != null) {
                    // The stored user is rebuilt from the current session user, with the response
                    // fields overriding its values.
                    UserDao.updateUser(UserDao.fromUserWithOverrides(UserSessionUtil.getCurrentUser(),
                            data.mobileNum, data.penName, data.qq,
                            data.rejected, data.isAuthor, 1L, data.charsSize, data.mobileCheck));
                    // isAuthor 0 sends the user to login and skips the redraw. Any other value
                    // redraws and asks the host to show the pro alert.
                    if(data.isAuthor == 0) {
                        if (listener != null) {
                            listener.launchLogin();
                        }

                    } else{
                        refreshUserInfo();
                        if (listener != null) {
                            listener.showProAlert();
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that is not a MainNavigator fails with a RuntimeException.
        if (context instanceof MainNavigator) {
            listener = (MainNavigator) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps, and taps while detached from an activity, are ignored.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnCheckVersion:
                if (listener != null) {
                    listener.checkAppUpdate(false);
                }
                break;
            case R.id.btn_clean:
                if (listener != null) {
                    listener.confirmClearCache();
                }
                break;
            case R.id.btn_contact:
                startActivity(new Intent(getActivity(),
                        WriterAboutActivity.class));
                break;
            case R.id.btn_change_user:
                if (listener != null) {
                    listener.confirmLogout();
                }
                break;
            case R.id.btnRecommend:
                if (listener != null) {
                    listener.startInvite();
                }
                // The click event is reported even when no listener is attached.
                reportEvent("recommend");
                break;
            case R.id.btn_post:
                if (listener != null) {
                    listener.myPost();
                }
                break;
            case R.id.btn_edit_info:
                if (listener != null) {
                    listener.editUserInfo();
                }
                break;
            case R.id.btn_collect:
                if (listener != null) {
                    listener.startCollectActivity();
                }
                break;
            case R.id.btn_privacy:
                if (listener != null) {
                    listener.startPrivacyCenter();
                }
                break;
            case R.id.btn_edit_penname:
                if (getActivity() == null) {
                    return;
                }
                Intent user = new Intent(getActivity(),
                        SingleEdittextActivity.class);
                // Opens the single-field editor in mode 4 with an empty initial value.
                user.putExtra("EDIT_TYPE", 4);
                user.putExtra("EDIT_INFO", "");
                getActivity().startActivityForResult(user, editPennameRequestCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking data. The rejected status is captured once at creation, and later changes
        // are not reflected in it.
        pageName = "/mine";
        pageParams = new HashMap<>();
        User user = UserSessionUtil.getCurrentUser();
        if(user != null) {
            pageParams.put("rejected", String.valueOf(user.getRejected()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile, container,
                false);
        // initViews must run before refreshUserInfo, which writes into the views it looks up.
        initViews(rootView);
        refreshUserInfo();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight account request so its callback cannot touch a destroyed fragment.
        cancelAccountRequest();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    private void reportEvent(String event) {
        trackClickEvent(event, null);

    }
    /**
     * Looks up the views and wires click handlers. The version text becomes name_code_channel when
     * a channel exists: name "1.2", code "12", channel "abc" gives "1.2_12_abc"; with no channel
     * it shows just "1.2".
     */
    protected void initViews(View rootView) {
        TextView versionTv = rootView.findViewById(R.id.tv_version_info);
        String channel = AppUtil.getChannel();
        String versionName = AppUtil.getVersionName();
        String versionCode = AppUtil.getVersionCode();
        if(!TextUtils.isEmpty(channel)) {
            versionName = versionName + "_" + versionCode + "_" + channel;
        }
        versionTv.setText(versionName);
        avatarView = rootView.findViewById(R.id.iv_Photo);
        userIdView = rootView.findViewById(R.id.tv_user_id);
        nickNameView = rootView.findViewById(R.id.tv_nickName);
        proAlertIcon = rootView.findViewById(R.id.iv_pro_alert);

        penNameButton = rootView.findViewById(R.id.btn_edit_penname);
        penNameButton.setOnClickListener(this);

        rootView.findViewById(R.id.btnCheckVersion).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clean).setOnClickListener(this);

        rootView.findViewById(R.id.btn_change_user).setOnClickListener(this);
        rootView.findViewById(R.id.btn_contact).setOnClickListener(this);
        rootView.findViewById(R.id.btn_post).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit_info).setOnClickListener(this);
        rootView.findViewById(R.id.btn_collect).setOnClickListener(this);
        rootView.findViewById(R.id.btn_privacy).setOnClickListener(this);
        recommendButton = rootView.findViewById(R.id.btnRecommend);
        // The recommend button is hidden but still wired, so showing it later needs no extra
        // setup.
        recommendButton.setVisibility(View.GONE);
        recommendButton.setOnClickListener(this);

        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        boolean isNetworkAvailable = NetworkUtil
                                .isNetworkAvailable(App.getInstance());
                        // Without a network, the spinner is stopped and a toast is shown instead
                        // of requesting.
                        if (!isNetworkAvailable) {
                            stopRefreshing();
                            ToastUtil.getInstance().show("网络不给力");
                            return;
                        }
                        loadData();
                    }
                });
    }

    /**
     * Shows the new pen name with the same suffix as status 1, shows the edit button, and saves
     * status 1 with the new name in local storage.
     */
    public void showPenNameUnderReview(String penName) {
        nickNameView.setText(penName + "（审核中）");
        updatePennameEditVisibility(1);
        UserDao.updateRejected(UserSessionUtil.getUserIdString(),1,penName);
    }
    /**
     * Returns early before initViews has run. The icon shows only when the mobile number is
     * unchecked or the qq field is empty, and the character count is above 5000. For example,
     * mobileCheck 0 with 6000 characters shows it, while 5000 characters hides it.
     */
    public void updateProAlert(User user) {
        if(proAlertIcon == null) {
            return;
        }
        if(user.getMobileCheck() == 0 || TextUtils.isEmpty(user.getQq())) {
            if (user.getCharsSize() > 5000) {
                proAlertIcon.setVisibility(View.VISIBLE);
            }else{
                proAlertIcon.setVisibility(View.GONE);
            }
        }else {
            proAlertIcon.setVisibility(View.GONE);
        }

    }
    /**
     * Status 0 hides the edit button; any other value shows it.
     */
    private void updatePennameEditVisibility(int status) {
        if(status != 0) {
            penNameButton.setVisibility(View.VISIBLE);
        }else{
            penNameButton.setVisibility(View.GONE);
        }

    }
}

/*
 * Lets an invited writer complete personal and bank details, gathered in a `BaseContractInfo` that
 * several callbacks fill in. The `ContractInfoFragment` tagged "inprove" drives the screen through
 * `ContractFragmentListener`. `getContractInfo` loads the current profile into `contractInfo` and
 * the fragment. `chooseCity` opens `SelectCityActivity`, whose result sets province and city, and
 * `setContractInfo` stores the typed fields. `next` then submits everything. `contractInfo` is
 * created by whichever callback runs first, and both network calls reuse the inherited
 * `subscription` field after calling `cancel()`.
 */
package com.dorrezo.writer.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.event.EventBus;
import api.book.WriterApi;
import api.repository.UserDao;
import app.net.RestSubscriber;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.UserInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.contract.BaseContractInfo;
import com.dorrezo.writer.ui.book.contract.SelectCityActivity;
import com.dorrezo.writer.ui.book.contract.ContractInfo;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractInfoFragment;
import com.dorrezo.writer.ui.book.contract.info.fragment.ContractFragmentListener;

import java.util.HashMap;
import java.util.Map;

public class InviteInproveInfoActivity extends ZWBaseActivity implements ContractFragmentListener, View.OnClickListener {
    /**
     * Found by tag in `initView`, so the layout must declare the fragment with tag "inprove".
     * Later callbacks check it for null before use.
     */
    ContractInfoFragment inproveFragment;
    /**
     * Holds the form state across callbacks. The profile fetch, the city picker and the typed
     * fields each write part of it, and `submitInfo` reads all of it.
     */
    BaseContractInfo contractInfo;

    @Override
    public void chooseCity() {
        // `onActivityResult` does not check request code 5000. Only the result code 110001 is
        // tested there.
        startActivityForResult(new Intent(InviteInproveInfoActivity.this, SelectCityActivity.class), 5000);
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        if (tag == null) return;
        // Only the dialog from showErrorDialog carries this tag. Dismissing it posts status
        // "3" on event code 400 and closes the screen.
        if (tag.contains("invite_edit_user_info_error")) {
            String status = "3";
            EventBus.getInstance().postWithCode(400, status);
            finish();
        }
    }

    @Override
    public ContractInfo getContractInfo() {
        // Cancels any request still running before the shared `subscription` field is reassigned.
        cancel();
        showLoading(true);
        subscription = WriterApi.getInstance().userInfo()
                .subscribe(new RestSubscriber<UserInfoResponse>() {
                    @Override
                    public void onNext(UserInfoResponse info) {
                        super.onNext(info);
                        showLoading(false);
                        // Skips the copy when the response is null or the fragment was not found.
                        if (info != null && inproveFragment != null) {
                            if (contractInfo == null) contractInfo = new BaseContractInfo();
                            contractInfo.trueName = info.trueName;
                            contractInfo.qq = info.qq;
                            contractInfo.cerId = info.cerId;
                            contractInfo.bankCardID = info.bankCardID;
                            contractInfo.bankUName = info.bankUName;
                            contractInfo.bankCity = info.bankCity;
                            contractInfo.bankProvince = info.bankProvince;
                            // Province and city are joined with no separator, the same form
                            // `onActivityResult` builds. For example, province "A" and city "B"
                            // give "AB".
                            contractInfo.cityInfo = contractInfo.bankProvince + contractInfo.bankCity;
                            inproveFragment.fillFromResponse(info);
                        }
                    }

                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        showLoading(false);
                        showToast(e.getMessage());
                        // Codes 1260 and 1220 open the error dialog, and dismissing it closes the
                        // screen via `confirmDialogNegativeEvent`. Any other code only shows
                        // toasts.
                        if (e.getCode() == 1260 || e.getCode() == 1220) {
                            showErrorDialog(e.getMsg());
                        } else {
                            showToast(e.getMsg());
                        }
                    }
                });
        // The profile arrives asynchronously, so the caller gets null here. The data reaches the
        // form through `fillFromResponse`.
        return null;
    }

    protected void initToolBar() {
        setThemeColor(getResources().getColor(R.color.white));
        topBar.setCenterTitle("完善信息");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        // `onCreate` calls this only after `addContentLayout`, because the fragment comes from
        // that layout.
        inproveFragment = (ContractInfoFragment) getSupportFragmentManager().findFragmentByTag("inprove");
        inproveFragment.setNextButtonText("确认提交");
    }

    @Override
    public void next() {
        // Nothing is sent until some callback has created `contractInfo`.
        if (contractInfo != null) submitInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `data` is read without a null check, so a result carrying this code must include an
        // Intent with "province" and "city" extras.
        if (resultCode == 110001) {
            if (contractInfo == null) contractInfo = new BaseContractInfo();
            contractInfo.bankProvince = data.getStringExtra("province");
            contractInfo.bankCity = data.getStringExtra("city");
            contractInfo.cityInfo = contractInfo.bankProvince + contractInfo.bankCity;
            if (inproveFragment != null)
                inproveFragment.setBankCityText(contractInfo.cityInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that `ClickUtils` reports as repeated.
        if (ClickUtils.isDoubleClick()) return;
        if (v.getId() == R.id.btn_top_bar_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `initToolBar` and `initView`, which use views from this layout.
        addContentLayout(R.layout.activity_invite_inprove_info);
        initToolBar();
        initView();
    }

    @Override
    public void setContractInfo(String trueName, String qq, String cerId, String bankCardID, String bankUName) {
        // Leaves `bankProvince`, `bankCity` and `cityInfo` untouched, so an earlier city choice
        // survives when the text fields are re-entered.
        if (contractInfo == null) contractInfo = new BaseContractInfo();
        contractInfo.trueName = trueName;
        contractInfo.qq = qq;
        contractInfo.cerId = cerId;
        contractInfo.bankCardID = bankCardID;
        contractInfo.bankUName = bankUName;
    }

    @Override
    public void showFragmentToast(String message) {
        showToast(message);
    }

    /**
     * 显示资料错误提示对话框
     */
    private void showErrorDialog(String msg) {
        // The last argument is the tag that `confirmDialogNegativeEvent` matches to close the
        // screen.
        showConfirmDialog(0, null, msg, "确定", null, false, "invite_edit_user_info_error");
    }

    /**
     * 设置底部按钮
     */
    private void setFragmentLoading(boolean state) {
        // False disables the fragment's next button and true enables it again.
        if (inproveFragment != null) inproveFragment.setNextEnabled(state);
    }

    /**
     * 补全信息
     */
    private void submitInfo() {
        // Disabling the button first keeps a second tap from sending a duplicate request while
        // this one runs.
        setFragmentLoading(false);
        cancel();
        // Keys are server field names. Province and city go as separate fields, not as `cityInfo`.
        HashMap<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("userTrueName", contractInfo.trueName);
        requestBody.put("userQq", contractInfo.qq);
        requestBody.put("userIdcard", contractInfo.cerId);
        requestBody.put("bankNum", contractInfo.bankCardID);
        requestBody.put("bankName", contractInfo.bankUName);
        requestBody.put("bankProvince", contractInfo.bankProvince);
        requestBody.put("bankCity", contractInfo.bankCity);
        subscription = WriterApi.getInstance().setAccountInfo(requestBody).subscribe(new RestSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean isSuccess) {
                if (isSuccess) {
                    showToast("资料更新提交成功");
                    // Stores account status 60 for the current user's id locally, then returns
                    // `RESULT_OK` to the caller and closes.
                    UserDao.updateAccountStatus(String.valueOf(UserSessionUtil.getCurrentUser().getUserId()), 60);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On a false result the button is re-enabled so the user can retry.
                    setFragmentLoading(true);
                }
            }

            @Override
            public void handleRestError(RestError e) {
                super.handleRestError(e);
                setFragmentLoading(true);
                if (e.getCode() == 1260 || e.getCode() == 1220) {
                    // Unlike the profile-load path, this posts the error code itself on event 400
                    // at once. Dismissing the dialog later posts "3" on the same code.
                    EventBus.getInstance().postWithCode(400, String.valueOf(e.getCode()));
                    showErrorDialog(e.getMsg());
                } else {
                    showToast(e.getMsg());
                }
            }
        });
    }


}

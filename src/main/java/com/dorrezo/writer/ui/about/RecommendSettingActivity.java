/*
 * Lets the user switch recommendations on or off. The switch starts from the local
 * "isOpenRecommend" preference, each change is written back to it, and the same change is then
 * uploaded to the server as an inverted closeRecommend flag. The upload's result is not used
 * beyond the subscriber's default error handling.
 */
package com.dorrezo.writer.ui.about;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import api.book.WriterApi;
import app.net.RestSubscriber;

import java.util.HashMap;

public class RecommendSettingActivity extends ZWBaseActivity implements View.OnClickListener {
    private SwitchCompat recommendSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_recommend_setting);
        initToolBar();
        initView();
    }

    protected void initToolBar(){
        topBar.setCenterTitle("推荐设置");
        topBar.setOnClickListener(this);
    }

    protected void initView(){
        recommendSwitch = findViewById(R.id.switch_setting);
        // With a default of true, a user who has never toggled the switch sees it turned on.
        recommendSwitch.setChecked(Preferences.getBoolean(this, "isOpenRecommend", true));

        recommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before the upload because uploadRecommendSetting reads
                // the stored value, not the switch.
                Preferences.put(RecommendSettingActivity.this,
                        "isOpenRecommend", recommendSwitch.isChecked());
                ToastUtil.getInstance().show("重启APP后生效");
                uploadRecommendSetting();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the top bar's back button is handled; clicks from any other view do nothing.
        if (id == R.id.btn_top_bar_back) {
            finish();
        }

    }
    private void uploadRecommendSetting(){

        HashMap<String , Object> map = new HashMap<>();
        // The stored flag is inverted: recommendations on (true) sends closeRecommend=0, and off
        // sends 1.
        map.put("closeRecommend", !Preferences.getBoolean(App.getInstance(), "isOpenRecommend", true) ? 1 : 0);
        // The subscription is kept in the field inherited from the base activity.
        subscription = WriterApi.getInstance().updateRecommendSetting(map)
                .subscribe(new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onRestError(RestError e) {
                        super.onRestError(e);
                    }
                });
    }
}

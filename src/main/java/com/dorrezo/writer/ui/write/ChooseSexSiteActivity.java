/*
 * Lets the user pick a book's target readers and returns the choice to the caller as CHOOSE_SEX.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

public class ChooseSexSiteActivity extends ZWBaseActivity implements View.OnClickListener {
    public int bookSite;
    public String lastTypeId;
    public String lastTypeName;
    private int editSiteFrom;

    protected void initToolBar() {
        topBar.setCenterTitle("目标读者");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        findViewById(R.id.mmale).setOnClickListener(this);
        findViewById(R.id.mfemale).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int resId = view.getId();
        // Back closes the screen without setting a result.
        if (resId == R.id.btn_top_bar_back) {
            finish();
            return;
        }
        // The male row gives 0 and the female row gives 1.
        int chooseSex = resId == R.id.mmale ? 0 : 1;
        // A result is set and the screen closed only when EDIT_SITE_FROM was 0 or absent; for
        // other values a tap does nothing.
        if (editSiteFrom == 0) {
            Intent intent = new Intent();
            intent.putExtra("CHOOSE_SEX", chooseSex);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_choose_sex);
        // The intent's CHOOSE_SEX, TYPE_ID and TYPE_NAME are kept in public fields; missing
        // numbers default to 0.
        bookSite = getIntent().getIntExtra("CHOOSE_SEX", 0);
        lastTypeId = getIntent().getStringExtra("TYPE_ID");
        lastTypeName = getIntent().getStringExtra("TYPE_NAME");
        editSiteFrom = getIntent().getIntExtra("EDIT_SITE_FROM", 0);
        initToolBar();
        setTopBarColorRes(R.color.color_f5f5f9);
        initView();
        pageName = "/book/site";
    }
}

/*
 * Identity-card upload step of the contract flow. Tapping the front or back image asks the
 * listener to capture a photo, and showCertImage displays a chosen picture. loadData calls
 * showCertImage for any paths already saved. The delete icons clear one side through
 * resetCertImage, and the next button checks both paths before asking the listener to submit. The
 * paths live in the listener's ContractInfo; the fragment only mirrors them in its views.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.book.contract.ContractInfo;

public class ContractCertFragment extends BaseContractFragment implements View.OnClickListener {

    ImageView posImageView, oppImageView;
    View posTipsView, oppTipsView, posDelView, oppDelView, nextButton;

    /**
     * Read from the "pre_enable" argument in onCreate, before onCreateView builds the views that
     * depend on it.
     */
    boolean preEnable;//为 true 时隐藏预览按钮

    private void initViews(View v) {
        posImageView = v.findViewById(R.id.iv_pos);
        posImageView.setOnClickListener(this);
        oppImageView = v.findViewById(R.id.iv_opp);
        oppImageView.setOnClickListener(this);

        posTipsView = v.findViewById(R.id.tv_pos_tips);
        oppTipsView = v.findViewById(R.id.tv_opp_tips);

        // When the preview button is hidden it also gets no click listener, so the back step is
        // unreachable from here.
        if (preEnable) {
            v.findViewById(R.id.btn_preview).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.btn_preview).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btn_preview).setOnClickListener(this);
        }

        nextButton = v.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        posDelView = v.findViewById(R.id.iv_pos_del);
        posDelView.setOnClickListener(this);

        oppDelView = v.findViewById(R.id.iv_opp_del);
        oppDelView.setOnClickListener(this);
    }

    /**
     * Does nothing without a listener. It clears the stored file for one side, restores the
     * placeholder and tip, hides that delete icon, and disables next because a side is now
     * missing.
     */
    private void resetCertImage(boolean isPos) {
        if (listener != null) {
            listener.cleanCertFile(isPos);
            if (isPos) {
                posImageView.setImageResource(R.drawable.ic_cert_positive);
                posTipsView.setVisibility(View.VISIBLE);
                posDelView.setVisibility(View.GONE);
            } else {
                oppImageView.setImageResource(R.drawable.ic_cert_opposite);
                oppTipsView.setVisibility(View.VISIBLE);
                oppDelView.setVisibility(View.GONE);
            }
            nextButton.setEnabled(false);
        }
    }

    /**
     * preEnable travels in the arguments bundle, which the fragment keeps when it is re-created.
     * onCreate reads it back from there.
     */
    public static ContractCertFragment newInstance(boolean preEnable) {
        ContractCertFragment df = new ContractCertFragment();
        Bundle args = new Bundle();
        args.putBoolean("pre_enable", preEnable);
        df.setArguments(args);
        return df;
    }

    /**
     * Checks the front and then the back. The first missing one produces a toast and stops, so
     * with both missing only the front message appears. When both are present it submits with
     * false.
     */
    private void postContractIfValid() {
        if (listener != null) {
            ContractInfo info = listener.getContractInfo();
            if (TextUtils.isEmpty(info.posFilePath)) {
                listener.showFragmentToast("请上传身份证正面照片！");
                return;
            }
            if (TextUtils.isEmpty(info.oppFilePath)) {
                listener.showFragmentToast("请上传身份证背面照片！");
                return;
            }
            listener.postContractInfo(false);
        }
    }

    @Override public void onClick(View v) {

        if(ClickUtils.isDoubleClick()){
            return;
        }

        // Without a listener every tap is ignored, including delete and next.
        if (listener != null) {
            int id = v.getId();
            if (id == R.id.iv_pos) {
                listener.takeCertImage(true);

            } else if (id == R.id.iv_opp) {
                listener.takeCertImage(false);

            } else if (id == R.id.iv_opp_del) {
                resetCertImage(false);

            } else if (id == R.id.iv_pos_del) {
                resetCertImage(true);

            } else if (id == R.id.btn_preview) {
                listener.previous();

            } else if (id == R.id.btn_next) {
                postContractIfValid();

            }
        }

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            preEnable = getArguments().getBoolean("pre_enable", false);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contract_cert, container, false);
        initViews(v);
        return v;
    }

    /**
     * Restores pictures for paths already held in ContractInfo, so images chosen earlier reappear
     * on the rebuilt views.
     */
    @Override
    public void loadData() {
        if (listener != null) {
            ContractInfo info = listener.getContractInfo();
            if (!TextUtils.isEmpty(info.posFilePath)) {
                showCertImage(info.posFilePath, true);
            }
            if (!TextUtils.isEmpty(info.oppFilePath)) {
                showCertImage(info.oppFilePath, false);
            }
        }
    }

    /**
     * Needs the views from onCreateView and a non-null listener, since it reads ContractInfo
     * without a check. Next is enabled only when both paths are non-empty. For example, showing
     * only the front while the back path is empty leaves next disabled.
     */
    public void showCertImage(String imagePath, boolean isPos) {
        GlideUtils.loadImageWithPlaceholder(imagePath, isPos ? posImageView : oppImageView,R.mipmap.ic_default_img, R.mipmap.ic_default_img);

        if (isPos) {
            posTipsView.setVisibility(View.GONE);
            posDelView.setVisibility(View.VISIBLE);
        } else {
            oppTipsView.setVisibility(View.GONE);
            oppDelView.setVisibility(View.VISIBLE);
        }

        ContractInfo info = listener.getContractInfo();
        if (!TextUtils.isEmpty(info.posFilePath) && !TextUtils.isEmpty(info.oppFilePath)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }
}

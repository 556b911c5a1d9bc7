/*
 * Handwritten-signature step of the contract flow. Tapping the real-name or pen-name tip asks the
 * listener to capture a handwritten signature, and showSignImage displays a saved one. The delete
 * icons clear a signature through clearSignFile. loadData restores saved signatures and shows both
 * names from the listener's ContractInfo. Next submits through postContractInfoWithSignFile, and
 * preview returns to the previous step.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.book.contract.ContractInfo;

public class ContractHandWriteFragment extends BaseContractFragment implements View.OnClickListener {

    private ImageView nameSignImage, pnameSignImage;
    /**
     * The tip views also serve as the tap targets that start signature capture.
     */
    private View nameTipsView, pnameTipsView, nameDelView, pnameDelView, nextButton;
    private TextView trueNameView, penNameView;


    private void initViews(View v) {
        trueNameView = v.findViewById(R.id.tv_trueName);
        penNameView = v.findViewById(R.id.tv_penName);

        nameSignImage = v.findViewById(R.id.iv_write_name);
        pnameSignImage = v.findViewById(R.id.iv_write_pname);

        nameTipsView = v.findViewById(R.id.tv_name);
        pnameTipsView = v.findViewById(R.id.tv_pname);
        v.findViewById(R.id.tv_pname).setOnClickListener(this);
        v.findViewById(R.id.tv_name).setOnClickListener(this);
        v.findViewById(R.id.btn_preview).setOnClickListener(this);

        nextButton = v.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        pnameDelView = v.findViewById(R.id.iv_pname_del);
        pnameDelView.setOnClickListener(this);

        nameDelView = v.findViewById(R.id.iv_name_del);
        nameDelView.setOnClickListener(this);

    }

    /**
     * Does nothing without a listener. It clears the stored signature, empties and hides its
     * image, shows the tip again, and disables next because a signature is now missing.
     */
    private void clearSignFile(boolean isName) {
        if (listener != null) {
            listener.cleanSignPathFile(isName);
            if (isName) {
                nameSignImage.setImageBitmap(null);
                nameSignImage.setVisibility(View.GONE);
                nameDelView.setVisibility(View.GONE);
                nameTipsView.setVisibility(View.VISIBLE);
            } else {
                pnameSignImage.setImageBitmap(null);
                pnameSignImage.setVisibility(View.GONE);
                pnameDelView.setVisibility(View.GONE);
                pnameTipsView.setVisibility(View.VISIBLE);
            }
            nextButton.setEnabled(false);
        }
    }

    /**
     * This step takes no arguments, so the bundle stays empty.
     */
    public static ContractHandWriteFragment newInstance() {
        ContractHandWriteFragment df = new ContractHandWriteFragment();
        Bundle args = new Bundle();
        df.setArguments(args);
        return df;
    }

    @Override
    public void loadData() {
        if (listener != null) {
            ContractInfo info = listener.getContractInfo();
            if (!TextUtils.isEmpty(info.trueNamePath)) {
                showSignImage(info.trueNamePath, true);
            }
            if (!TextUtils.isEmpty(info.penNamePath)) {
                showSignImage(info.penNamePath, false);
            }

            // The name labels are rewritten from the listener's data on every loadData call.
            trueNameView.setText("姓名：" + info.trueName);
            penNameView.setText("笔名：" + info.penName);
        }
    }

    @Override
    public void onClick(View v) {

        if(ClickUtils.isDoubleClick()){
            return;
        }

        if (listener != null) {
            int id = v.getId();
            if (id == R.id.tv_name) {
                listener.takeHandWriting(true);

            } else if (id == R.id.tv_pname) {
                listener.takeHandWriting(false);

            } else if (id == R.id.iv_name_del) {
                clearSignFile(true);

            } else if (id == R.id.iv_pname_del) {
                clearSignFile(false);

            } else if (id == R.id.btn_preview) {
                listener.previous();

            } else if (id == R.id.btn_next) {
                // There is no path check here. Whether next can be pressed depends only on the
                // enabled state set by showSignImage and clearSignFile.
                listener.postContractInfoWithSignFile();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contract_handwrite, container, false);
        initViews(v);
        return v;
    }

    /**
     * Makes the image visible before loading because clearSignFile hides it. It needs a non-null
     * listener, since it reads ContractInfo without a check. Next is enabled only when both
     * signature paths are non-empty.
     */
    public void showSignImage(String imagePath, boolean isName) {
        if (isName) {
            nameSignImage.setVisibility(View.VISIBLE);
        } else {
            pnameSignImage.setVisibility(View.VISIBLE);
        }
        GlideUtils.loadImageWithPlaceholder(imagePath, isName?nameSignImage:pnameSignImage,R.mipmap.ic_default_img, R.mipmap.ic_default_img);

        if (isName) {
            nameTipsView.setVisibility(View.GONE);
            nameDelView.setVisibility(View.VISIBLE);
        } else {
            pnameTipsView.setVisibility(View.GONE);
            pnameDelView.setVisibility(View.VISIBLE);
        }

        ContractInfo info = listener.getContractInfo();
        if (!TextUtils.isEmpty(info.trueNamePath) && !TextUtils.isEmpty(info.penNamePath)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }
}

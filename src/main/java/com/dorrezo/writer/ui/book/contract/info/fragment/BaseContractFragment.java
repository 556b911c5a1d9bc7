/*
 * Base for the contract-step fragments. onAttach takes the host as a ContractPreviewListener for
 * subclasses to use, and onDetach drops it.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

import android.app.Activity;
import android.content.Context;

import com.dorrezo.reader.ui.common.BaseLazyFragment;

public class BaseContractFragment extends BaseLazyFragment {

    ContractPreviewListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
        // A host that implements only ContractFragmentListener attaches with listener null, so
        // subclasses check it. Any other host throws a RuntimeException.
        if (context instanceof ContractPreviewListener) {
            listener = (ContractPreviewListener) context;
        } else if (!(context instanceof ContractFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement ContractFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void loadData() {

    }
}

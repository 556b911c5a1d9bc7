/*
 * Host callbacks for contract fragments: show toasts, pick a city, store entered contract details,
 * advance a step, and read saved details back.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

import com.dorrezo.writer.ui.book.contract.ContractInfo;

public interface ContractFragmentListener {

    void showFragmentToast(String text);

    void chooseCity();

    void setContractInfo(String name, String qq, String certCode, String bankAccount, String userBankName);

    void next();

    /**
     * 获取信息
     */
    ContractInfo getContractInfo();
}

/*
 * Adds what the preview flow needs to the contract fragment callbacks: the contract text path,
 * signature and ID-image capture or clearing, contract posting, and moving back.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

public interface ContractPreviewListener extends ContractFragmentListener {
    /**
     * 合同文本路径
     */
    String getPreviewPath();

    /**
     * 点击了手写签名
     */
    void takeHandWriting(boolean clear);

    void takeCertImage(boolean clear);

    void postContractInfo(boolean previous);

    /**
     * 执行带签名文件的接口
     */
    void postContractInfoWithSignFile();

    void cleanCertFile(boolean clear);

    void cleanSignPathFile(boolean clear);

    void previous();
}

/*
 * Reports a book's signing and contract state as ints and strings, keeps commission as a string,
 * and nests the contract user details as a ContractInfo.
 */
package com.dorrezo.writer.api.response;

import com.dorrezo.writer.ui.book.contract.ContractInfo;

public class BookStatusResponse {
    public String bookId;
    public int signStatus;
    //自定义消息
    public String signMsg;
    //合同信息状态
    public int contractStatus;
    public String contractPath;
    public int firstContract;
    //合同审核的相关信息
    public String contractMsg;
    public int contractEditEnable;
    public String signEditorQQ;
    //抽成比例
    public String commission;
    public ContractInfo userInfo;
}

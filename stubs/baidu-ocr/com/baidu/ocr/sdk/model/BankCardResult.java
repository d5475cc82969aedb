// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): what was read from a bank card.
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    public enum BankCardType { Unknown, Debit, Credit }

    private final String bankName;
    private final String bankCardNumber;
    private final BankCardType bankCardType;

    public BankCardResult(String bankName, String bankCardNumber, BankCardType bankCardType) {
        this.bankName = bankName;
        this.bankCardNumber = bankCardNumber;
        this.bankCardType = bankCardType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public BankCardType getBankCardType() {
        return bankCardType;
    }
}

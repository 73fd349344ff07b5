/*
 * Lists the types ClipboardDetector can assign. Each type has a lowercase key and a label; the
 * activity shows the label as the row's type tag and as the action dialog's title.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.model;

/**
 * What a clipboard text was recognised as. The key is what history filters compare with; the
 * label is shown on the item.
 */
public enum ClipboardDetectedType {
    /**
     * The fallback when no detection rule fits single-line text.
     */
    TEXT("text", "文本"),
    MULTI_LINE("multi_line", "多行文本"),
    URL("url", "链接"),
    PHONE("phone", "手机号"),
    EMAIL("email", "邮箱"),
    JSON("json", "JSON"),
    /**
     * The key is "ip", not the constant's name in lowercase, so code that compares keys must use
     * this value.
     */
    IP_ADDRESS("ip", "IP 地址"),
    DATE_TIME("date_time", "时间"),
    BANK_CARD("bank_card", "银行卡号"),
    VERIFY_CODE("verify_code", "验证码"),
    PRODUCT("product", "商品"),
    CODE("code", "代码"),
    ADDRESS("address", "地址"),
    /**
     * Names a tracking-number text; fillFields adds "number" and "company" for it.
     */
    EXPRESS("express", "快递单号");

    private final String key;
    private final String label;

    ClipboardDetectedType(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Checks ClipboardDetector.detect on sample strings. The first test asserts the primary type each
 * sample gets, and the second reads the named values the detector puts in the item's field map.
 * Both call the static detect directly, so no screen is started.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.detector;

import static org.junit.Assert.assertEquals;

import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardDetectedType;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The types the action factory and the templates switch on, and the values templates use. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardDetectorTest {

    /**
     * Reduces the detected item to its primary type alone, so a sample's other types or fields
     * never affect the first test.
     */
    private static ClipboardDetectedType type(String text) {
        return ClipboardDetector.detect(text).getPrimaryType();
    }

    @Test
    public void eachKindOfTextGetsItsType() {
        assertEquals(ClipboardDetectedType.JSON, type("{\"a\": [1, 2]}"));
        assertEquals(ClipboardDetectedType.URL, type("https://example.com/x"));
        // This sample also holds a link, yet it must come out as PRODUCT rather than URL.
        assertEquals(ClipboardDetectedType.PRODUCT, type("【淘宝】好物 券后￥19.9 https://m.tb.cn/abc"));
        assertEquals(ClipboardDetectedType.EMAIL, type("a.b@example.com"));
        // Eleven digits split by spaces count as a phone number, while the sixteen spaced digits
        // further down count as a bank card.
        assertEquals(ClipboardDetectedType.PHONE, type("138 1234 5678"));
        assertEquals(ClipboardDetectedType.IP_ADDRESS, type("192.168.1.10"));
        assertEquals(ClipboardDetectedType.IP_ADDRESS, type("fe80::1"));
        // A bare ten-digit number is read as DATE_TIME, as is the dated string on the next line.
        assertEquals(ClipboardDetectedType.DATE_TIME, type("1700000000"));
        assertEquals(ClipboardDetectedType.DATE_TIME, type("2024-05-01 08:30"));
        assertEquals(ClipboardDetectedType.VERIFY_CODE, type("【某某】您的验证码是 482913，5分钟内有效"));
        assertEquals(ClipboardDetectedType.BANK_CARD, type("6222 0212 3456 7890"));
        assertEquals(ClipboardDetectedType.EXPRESS, type("顺丰快递 单号 SF1234567890123"));
        assertEquals(ClipboardDetectedType.ADDRESS, type("北京市朝阳区建国路88号"));
        // Two lines that look like code give CODE, while two lines of plain words give MULTI_LINE.
        assertEquals(ClipboardDetectedType.CODE, type("int a = 1;\nreturn a;"));
        assertEquals(ClipboardDetectedType.MULTI_LINE, type("第一行\n第二行"));
        assertEquals(ClipboardDetectedType.TEXT, type("今天天气不错"));
    }

    @Test
    public void valuesForTemplatesArePickedOut() {
        ClipboardItem express = ClipboardDetector.detect("顺丰快递 单号 SF1234567890123");
        // Fields are looked up by plain string keys, and the tracking value keeps its letter
        // prefix.
        assertEquals("SF1234567890123", express.getFields().get("number"));
        assertEquals("顺丰", express.getFields().get("company"));
        ClipboardItem code = ClipboardDetector.detect("您的验证码是 482913");
        assertEquals("482913", code.getFields().get("code"));
        ClipboardItem product = ClipboardDetector.detect("好物 券后￥19.9 https://m.tb.cn/abc");
        // The price comes back as the bare number without the currency sign before it, and the url
        // field holds the whole link.
        assertEquals("19.9", product.getFields().get("price"));
        assertEquals("https://m.tb.cn/abc", product.getFields().get("url"));
    }
}

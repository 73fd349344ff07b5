/*
 * Supplies a fixed set of five built-in text templates, each tied to one detected clipboard type,
 * and selects or renders them. The list is built on first use, and the same list instance is
 * returned every time after that. The templates contain {{name}}-style placeholders and are handed
 * to ClipboardTemplate.render together with a field map.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.template;

import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardDetectedType;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 剪贴板模板引擎
 */
public class ClipboardTemplateEngine {

    /**
     * Stays null until getDefaultTemplates first runs; after that, every caller shares and can
     * modify this single list.
     */
    private static List<ClipboardTemplate> defaultTemplates;

    public static List<ClipboardTemplate> getDefaultTemplates() {
        if (defaultTemplates == null) {
            defaultTemplates = new ArrayList<>();
            defaultTemplates.add(new ClipboardTemplate("商品信息模板",
                    "商品名：{{name}}\n价格：{{price}}\n链接：{{url}}",
                    ClipboardDetectedType.PRODUCT, true, false));
            defaultTemplates.add(new ClipboardTemplate("联系方式模板",
                    "姓名：{{name}}\n手机：{{phone}}\n邮箱：{{email}}",
                    ClipboardDetectedType.PHONE, true, false));
            defaultTemplates.add(new ClipboardTemplate("地址信息模板",
                    "收件人：{{name}}\n手机：{{phone}}\n地址：{{address}}",
                    ClipboardDetectedType.ADDRESS, true, true));
            defaultTemplates.add(new ClipboardTemplate("快递信息模板",
                    "快递公司：{{company}}\n快递单号：{{number}}",
                    ClipboardDetectedType.EXPRESS, true, false));
            defaultTemplates.add(new ClipboardTemplate("笔记模板",
                    "标题：{{title}}\n内容：{{content}}\n时间：{{time}}",
                    ClipboardDetectedType.TEXT, true, false));
        }
        return defaultTemplates;
    }

    /**
     * TEXT templates match every type. PHONE therefore yields the contact template plus the note
     * template, while TEXT yields only the note template, once.
     */
    public static List<ClipboardTemplate> getTemplatesForType(ClipboardDetectedType type) {
        List<ClipboardTemplate> result = new ArrayList<>();
        for (ClipboardTemplate t : getDefaultTemplates()) {
            if (t.getApplicableType() == type || t.getApplicableType() == ClipboardDetectedType.TEXT) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Delegates to the template itself and adds no processing of its own.
     */
    public static String renderTemplate(ClipboardTemplate template, Map<String, String> fields) {
        return template.render(fields);
    }
}

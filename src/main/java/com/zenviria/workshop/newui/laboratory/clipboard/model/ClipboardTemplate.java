/*
 * Holds a named template text for one detected type, plus flags for built-in and VIP-only
 * templates. render fills the placeholders from an item's field map; the activity adds "time" to
 * that map first.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.model;

import java.util.Map;

/**
 * A text with {{key}} placeholders for one type of clipboard content.
 */
public class ClipboardTemplate {

    private final String name;
    private final String content;
    /**
     * The activity lists a template only under the detected type it was fetched for.
     */
    private final ClipboardDetectedType applicableType;
    private final boolean builtIn;
    private final boolean vipOnly;

    public ClipboardTemplate(String name, String content, ClipboardDetectedType applicableType,
                             boolean builtIn, boolean vipOnly) {
        this.name = name;
        this.content = content;
        this.applicableType = applicableType;
        this.builtIn = builtIn;
        this.vipOnly = vipOnly;
    }

    public String getName() { return name; }
    public String getContent() { return content; }
    public ClipboardDetectedType getApplicableType() { return applicableType; }
    public boolean isBuiltIn() { return builtIn; }
    public boolean isVipOnly() { return vipOnly; }

    /** Replaces each {{key}} that the map holds; placeholders without a value stay for the user to fill. */
    public String render(Map<String, String> fields) {
        String result = content;
        // A null map returns the template text unchanged.
        if (fields == null) return result;
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Null values are skipped, so their placeholders stay as they are.
            if (field.getValue() != null) {
                // Every occurrence of the key is replaced: "Call {{phone}} at {{time}}" with only
                // phone=13812345678 gives "Call 13812345678 at {{time}}".
                result = result.replace("{{" + field.getKey() + "}}", field.getValue());
            }
        }
        return result;
    }
}

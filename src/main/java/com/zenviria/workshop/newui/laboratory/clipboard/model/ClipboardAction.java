/*
 * Describes one entry in an item's action menu. It holds an id that the screen switches on, a
 * label, the type it belongs to, a VIP flag and an optional text transform. The activity handles
 * the ids it knows itself and sends every other id through apply, then shows the result.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.model;

/**
 * An action offered for a clipboard item. Actions with a transform turn the text into a result;
 * the others (open, dial, mail...) are carried out by the screen by their id.
 */
public class ClipboardAction {

    /**
     * Turns the clipboard text into the text shown in the result dialog.
     */
    public interface Transform {
        String apply(String input);
    }

    private final String id;
    private final String label;
    private final ClipboardDetectedType type;
    private final boolean vipOnly;
    private final Transform transform;

    public ClipboardAction(String id, String label, ClipboardDetectedType type, boolean vipOnly) {
        // With no transform, hasTransform is false and apply returns its input.
        this(id, label, type, vipOnly, null);
    }

    public ClipboardAction(String id, String label, ClipboardDetectedType type, boolean vipOnly, Transform transform) {
        this.id = id;
        this.label = label;
        this.type = type;
        this.vipOnly = vipOnly;
        this.transform = transform;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
    public ClipboardDetectedType getType() { return type; }
    public boolean isVipOnly() { return vipOnly; }
    public boolean hasTransform() { return transform != null; }

    /** Without a transform the input comes back unchanged. */
    public String apply(String input) {
        return transform == null ? input : transform.apply(input);
    }
}

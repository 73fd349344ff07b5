package com.zenviria.workshop.newui.laboratory.imageworkshop.membership;

/**
 * 多图批量处理限额：
 * <ul>
 *   <li>普通用户：单次批量处理 <b>3</b> 张</li>
 *   <li>VIP：单次批量处理 <b>50</b> 张</li>
 * </ul>
 *
 * <p>会员状态通过 {@link Provider} 注入：默认实现返回 {@code false}（普通用户）。</p>
 */
public final class MembershipGate {

    public interface Provider {
        boolean isVip();
    }

    /**
     * The default provider always reports a regular user, so the gate works even if init is never
     * called.
     */
    private static Provider provider = () -> false;

    public static void init(Provider p) {
        // A null provider falls back to the regular-user default, so isVip never dereferences
        // null.
        provider = (p == null) ? (() -> false) : p;
    }

    public static boolean isVip() {
        return provider.isVip();
    }

    /**
     * 当前用户单次批量最多可处理的图片数。
     */
    public static int maxBatchImages() {
        return isVip() ? 50 : 3;
    }
}

// Stand-in for LocaleContract (com.hjq.language, not served): locales the JDK has no constant for.
package com.hjq.language;

import java.util.Locale;

/** Locales that {@link Locale} has no constant for. */
public final class LocaleContract {

    private LocaleContract() {
    }

    public static Locale getVietnameseLocale() {
        return new Locale("vi", "VN");
    }
}

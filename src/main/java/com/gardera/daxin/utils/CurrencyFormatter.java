/*
 * Converts amounts held as integer cents into peso display strings: the formatPhpAmount,
 * formatPhpAmount2 and formatPhpAmountNoUnit families each divide by 100 and run a DecimalFormat
 * with en-PH symbols, differing in whether and where the ₱ sign and minus sign go. The list helper
 * splits comma-separated cent values, sends each parsed number through formatPhpAmountNoUnit and
 * keeps unparseable pieces as text. processPhilippineCurrency accepts either that space-joined
 * output or raw comma-separated cents, and formatCompactNumberPh abbreviates to K, M or B. Every
 * method is static, and each call builds its own formatter.
 */
package com.gardera.daxin.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CurrencyFormatter {

    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

    /**
     * 将以分为单位的数字转换为比索金额字符串，负数在货币符号前加负号。
     *
     * @param amountInCents 以分为单位的金额
     * @return 格式化后的字符串，例如 "₱3.00" 或 "-₱3.00"
     */
    public static String formatPhpAmount2(long amountInCents) {
        return formatWithLocale2(amountInCents, true);
    }

    /**
     * The float is also read as cents, so 250f gives "₱2.50".
     */
    public static String formatPhpAmount2(float amount) {
        return formatWithLocale2(amount, true);
    }

    public static String formatPhpAmount2(int amount) {
        return formatWithLocale2(amount, true);
    }
    private static String formatWithLocale2(Number amount, boolean hasDecimal) {
        String pattern = hasDecimal ? "#,##0.00" : "#,##0";
        DecimalFormat formatter = new DecimalFormat(pattern);
        // Symbols come from the en-PH locale rather than the device default, so grouping is ','
        // and the decimal mark '.' whatever the phone's language.
        Locale locale = new Locale("en", "PH");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        formatter.setDecimalFormatSymbols(symbols);
        // Cents become pesos through a double: 123456 gives 1234.56, which the pattern prints as
        // "1,234.56".
        double value = amount.doubleValue() / 100.0;
        if (value < 0) {
            // The sign is placed here instead of by DecimalFormat, so -300 cents gives "-₱3.00",
            // while formatWithLocale gives "₱-3.00" for the same input.
            return "-" + "₱" + formatter.format(Math.abs(value));
        } else {
            return "₱" + formatter.format(value);
        }
    }


    /**
     * 将数字转换为以比索为单位的金额字符串。
     *
     * @param amountInCents 以分为单位的金额
     * @return 格式化后的字符串，例如 "₱3.00"
     */
    public static String formatPhpAmount(long amountInCents, boolean hasDecimal) {
        return formatWithLocale(amountInCents, true);
    }

    public static String formatPhpAmount(float amount, boolean hasDecimal) {
        return formatWithLocale(amount, true);
    }

    public static String formatPhpAmount(int amount, boolean hasDecimal) {
        return formatWithLocale(amount, true);
    }

    public static String formatPhpAmount(int amount) {
        return formatPhpAmount(amount, true);
    }

    /**
     * 将数字转换为不带比索符号的金额字符串。
     *
     * @param amountInCents 以分为单位的金额
     * @return 格式化后的字符串，例如 "3.00"
     */
    public static String formatPhpAmountNoUnit(long amountInCents, boolean hasDecimal) {
        return formatNoUnit(amountInCents, true);
    }

    public static String formatPhpAmountNoUnit(int amountInCents, boolean hasDecimal) {
        return formatNoUnit(amountInCents, true);
    }

    public static String formatPhpAmountNoUnit(float amountInCents, boolean hasDecimal) {
        return formatNoUnit(amountInCents, true);
    }

    private static String formatNoUnit(Number amount, boolean hasDecimal) {
        String pattern = hasDecimal ? "#,##0.00" : "#,##0";
        DecimalFormat formatter = new DecimalFormat(pattern);
        Locale locale = new Locale("en", "PH");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        formatter.setDecimalFormatSymbols(symbols);
        // Negative values keep DecimalFormat's own '-' prefix, so -12345 gives "-123.45".
        double value = amount.doubleValue() / 100.0;
        // 不带货币符号
        return formatter.format(value);
    }

    private static String formatWithLocale(Number amount, boolean hasDecimal) {
        String pattern = hasDecimal ? "#,##0.00" : "#,##0";
        DecimalFormat formatter = new DecimalFormat(pattern);
        Locale locale = new Locale("en", "PH");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        formatter.setDecimalFormatSymbols(symbols);
        double value = amount.doubleValue() / 100.0;
        // A negative amount keeps the minus after the sign: -300 becomes "₱-3.00".
        return  "₱" +formatter.format(value);
    }


    /**
     * 将逗号分隔的数字字符串（以分为单位）格式化为不带货币符号的金额，
     * 各部分之间以空格分隔，无法解析的部分原样保留。
     *
     * @param dataList 包含逗号分隔数字的字符串列表
     * @return 包含格式化金额的列表
     */
    public static List<String> formatToPhilippineCurrencyRegex(List<String> dataList) {
        return formatToPhilippineCurrencyRegex(dataList, true);
    }

    /**
     * show is passed on as the hasDecimal argument of formatPhpAmountNoUnit.
     */
    public static List<String> formatToPhilippineCurrencyRegex(List<String> dataList, boolean show) {
        // A null list yields null, not an empty list; null or empty elements are copied through,
        // so output positions match input positions.
        if (dataList == null) {
            return null;
        }
        List<String> formattedList = new ArrayList<>();

        for (String data : dataList) {
            if (TextUtils.isEmpty(data)) {
                formattedList.add(data);
                continue;
            }

            // String.split drops trailing empty pieces, so "100,," yields one part; inner empty
            // pieces still add a separator, so "100,,200" gives "1.00  2.00" with two spaces.
            String[] parts = data.split(",");
            StringBuilder formattedString = new StringBuilder();

            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    // Parts are joined by spaces because each formatted amount can contain commas
                    // as thousands separators; processPhilippineCurrency splits this output on
                    // whitespace.
                    formattedString.append(" ");
                }

                String trimmedPart = parts[i].trim();
                if (trimmedPart.isEmpty()) {
                    formattedString.append(trimmedPart);
                    continue;
                }

                try {
                    // Example: "123456, 5,x" becomes "1,234.56 0.05 x".
                    long amountInCents = Long.parseLong(trimmedPart);
                    String formattedAmount = CurrencyFormatter.formatPhpAmountNoUnit(amountInCents, show);
                    formattedString.append(formattedAmount);
                } catch (NumberFormatException e) {
                    // Non-numeric text and values beyond the long range are appended trimmed but
                    // otherwise unchanged.
                    formattedString.append(trimmedPart);
                }
            }

            formattedList.add(formattedString.toString());
        }

        return formattedList;
    }

    /**
     * 为单个数字字符串添加千位分隔符。
     */
    private static String formatSingleNumberRegex(String data) {
        // 如果已经格式化（包含逗号），直接返回
        if (data.contains(",")) {
            return data;
        }

        // 使用正则添加千位分隔符
        return data.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ",");
    }

    /**
     * 将逗号分隔的数据字符串逐部分添加千位分隔符，
     * 并以逗号重新连接各部分。
     */
    private static String formatWithRegex(String data) {
        StringBuilder formattedString = new StringBuilder();
        String[] parts = data.split(",");

        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                formattedString.append(","); // 在各部分之间添加逗号
            }
            String part = parts[i].trim();
            // Parts were already split on ',', so formatSingleNumberRegex never sees a comma and
            // always inserts one before each group of three digits counted from the right of a
            // digit run: "1234567, 89" becomes "1,234,567,89".
            String formattedPart = formatSingleNumberRegex(part);
            formattedString.append(formattedPart);
        }

        return formattedString.toString();
    }


    /**
     * 将以逗号分隔的字符串解析为整型列表
     */
    public static List<Integer> parseAmountList(String data) {
        // The returned list is never null; null or empty input gives an empty list.
        List<Integer> result = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return result;
        }
        String[] parts = data.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            try {
                // Blank, non-numeric and out-of-int-range pieces are dropped, so " 5, x,,7" gives
                // [5, 7] and the list can be shorter than the number of pieces.
                result.add(Integer.parseInt(trimmed));
            } catch (NumberFormatException ignored) {
                // 遇到非法数据时先跳过，避免影响其他数据
            }
        }
        return result;
    }

    /**
     * 拆分金额字符串，返回 {带比索符号的主金额, 其余金额列表}。
     */
    public static Object[] processPhilippineCurrency(String amountStr) {
        // The result always has two elements: index 0 a String, index 1 normally a List<String> of
        // detail amounts.
        if (amountStr == null || amountStr.isEmpty()) {
            return new Object[]{"", new ArrayList<String>()};
        }

        String[] parts = amountStr.split("\\s+");
        if (parts.length == 0) {
            // Reached for all-whitespace input, where split returns no elements; here index 1 is
            // an empty String[] rather than a List.
            return new Object[]{"", new String[0]};
        }
        String firstPart = parts[0];
        // The first token already looks like formatted pesos, as produced by
        // formatToPhilippineCurrencyRegex: "1,234.56 5.00" gives {"₱1,234.56", ["5.00"]}, with
        // later tokens kept verbatim.
        if (firstPart.matches("\\d{1,3}(,\\d{3})*\\.\\d{2}")) {
            String mainAmount = "₱" + firstPart;
            List<String> detailList = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                detailList.add(parts[i]);
            }
            return new Object[]{mainAmount, detailList};
        }

        // Otherwise the input is read as comma-separated cents; a string made only of commas
        // yields no elements.
        String[] amountArray = amountStr.split(",");
        if (amountArray.length == 0) {
            return new Object[]{"", new String[0]};
        }


        String mainAmount;
        try {
            // Example: "123456,500,x" gives main "₱1,234.56" and details ["5.00", "x"]; an
            // unparseable first piece just gets "₱" prefixed.
            long cents = Long.parseLong(amountArray[0].trim());
            mainAmount = CurrencyFormatter.formatPhpAmount(cents, true);
        } catch (NumberFormatException e) {
            mainAmount = "₱" + amountArray[0].trim();
        }

        List<String> detailList = new ArrayList<>();
        for (int i = 1; i < amountArray.length; i++) {
            try {
                long cents = Long.parseLong(amountArray[i].trim());
                detailList.add(CurrencyFormatter.formatPhpAmountNoUnit(cents, true));
            } catch (NumberFormatException e) {
                detailList.add(amountArray[i].trim());
            }
        }

        return new Object[]{mainAmount, detailList};
    }
    /**
     * 将金额（分）转换为简化的比索格式字符串（K/M/B）。
     * @param str 金额（分）
     */
    public static String formatCompactNumberPh(String str) {
        // Null, blank or non-numeric input throws NumberFormatException, which nothing here
        // catches.
        long LL = Long.parseLong(str);
        double value = LL / 100.0; // 将分转换为单位
        // No symbols are set, so the decimal mark follows the device's default locale, unlike the
        // other methods; "#.##" drops trailing zeros.
        DecimalFormat formatter = new DecimalFormat("#.##"); // 最多两位小数
        // Example: "150000000" is 1,500,000 pesos and gives "₱1.5M". The branch is chosen before
        // rounding, so "99999999" (999,999.99) lands in K and prints "₱1000K".
        if (value >= 1_000_000_000d) {
            double billions = value / 1_000_000_000d;
            return "₱" + formatter.format(billions) + "B";
        } else if (value >= 1_000_000d) {
            double millions = value / 1_000_000d;
            return "₱" + formatter.format(millions) + "M";
        } else if (value >= 1_000d) {
            double thousands = value / 1_000d;
            return "₱" + formatter.format(thousands) + "K";
        } else {
            // 小于 1K，使用两位小数
            DecimalFormat plain = new DecimalFormat("0.00");
            // Negative amounts always land here: "-500000" gives "₱-5000.00", with no abbreviation
            // or grouping.
            return "₱" + plain.format(value);
        }
    }
}

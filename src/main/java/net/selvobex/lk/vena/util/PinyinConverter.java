/*
 * Turns a name into pinyin when it is made only of Chinese characters, and otherwise returns it
 * filtered or unchanged. onConverter first uses onDeleteEx to strip everything but letters and
 * characters in U+4E00 to U+9FA5, then picks a result from that filtered text.
 */
package net.selvobex.lk.vena.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinConverter {


    private static boolean checkIfChineseOnly(String str) {
        String pattern = "^[\\u4E00-\\u9FA5]+$";
        return str.matches(pattern);
    }

    /**
     * Returns true whenever str holds no character in that range, so digits or an empty string
     * also pass.
     */
    public static boolean checkIfEnglishOnly(String str) {
        String pattern = ".*[\\u4E00-\\u9FA5]+.*";
        return !str.matches(pattern);
    }

    private static String converterPinyin(String str) {
        StringBuilder pinyinName = new StringBuilder();
        char[] nameChar = str.toCharArray();
        for (char aNameChar : nameChar) {
            // Characters with no reading are skipped; for characters with several readings only
            // the first is kept.
            String[] list = PinyinHelper.toHanyuPinyinStringArray(aNameChar);
            if (list != null && list.length > 0) {
                pinyinName.append(list[0]);
            }
        }
        return pinyinName.toString();
    }

    /**
     * Null or empty input gives an empty string. An empty filter result, as for "123!", returns
     * the input. "ab1c" returns "abc". Mixed text such as "Li 明" is returned as given.
     */
    public static String onConverter(String str) {
        if (str == null || str.isEmpty())
            return "";
        final String filter = onDeleteEx(str);
        if (filter.isEmpty())
            return str;
        if (checkIfEnglishOnly(filter))
            return filter;
        if (checkIfChineseOnly(filter)) {
            try {

                return converterPinyin(filter);
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }

        return str;
    }

    private static String onDeleteEx(String str) {
        StringBuilder sp = new StringBuilder();
        for (char e : str.toCharArray()) {
            if (Character.isLetter(e) || checkIfChineseOnly(String.valueOf(e)))
                sp.append(e);
        }
        return sp.toString();
    }
}

/*
 * Looks up a code for a Locale's country in a map filled lazily, on first use, from the
 * lk_CountryCodes string array; each entry is split on commas, its second field becomes the key
 * and its first the value.
 */
package net.selvobex.lk.vena.util.country_code;

import java.util.HashMap;
import java.util.Locale;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.hook.LKAccording;

public class JCountryUtils {

    /**
     * Country-to-code cache; empty means not yet loaded, and a later entry with the same country
     * replaces an earlier one.
     */
    private static final HashMap<String, String> countryCodeMap = new HashMap<>();

    /**
     * 根据 Locale 的国家获取对应的代码，未找到时返回空字符串
     */
    public static String getCountryCodeByLanguage(Locale locale) {
        String country = locale.getCountry();
        String countryCode = getCountryCodeFromMap().get(country);
        // A country not in the map gives "" rather than null.
        return countryCode == null ? "" : countryCode;
    }

    private static HashMap<String, String> getCountryCodeFromMap() {
        if (countryCodeMap.size() == 0) {
            String[] countryCodes = LKAccording.getContext().getResources().getStringArray(R.array.lk_CountryCodes);
            for (String str : countryCodes) {
                // Each entry needs at least two comma-separated fields, otherwise indexing
                // strings[1] throws ArrayIndexOutOfBoundsException.
                String[] strings = str.split(",");
                countryCodeMap.put(strings[1], strings[0]);
            }
        }
        return countryCodeMap;

    }

}

/*
 * Holds one country entry (dialing code, locale and names) and derives display strings and search
 * matches from it. countryName prefers countryTag over en, and it feeds both the character
 * matching in compared and relatedKeyWord, while the flag comes from locale. Equality and hashing
 * use only en, so two entries with the same English name are equal even if their codes differ.
 */
package net.selvobex.lk.vena.util.country_code

import net.selvobex.lk.vena.util.PinyinConverter
import java.util.Locale

data class CountryCodingV2(
    val code: String,
    val locale: String,
    val en: String,//英文名
    var countryTag: String? = "",//在项目中用的中文名,也可以是没有多余空格等信息的非标准名称
    var keyWord: String = "",
    var firstLetter: String = "",
    var mGroupHead: CountryCodingV2? = null
) {

    /**
     * Adds one element for every pair of equal characters, so repeats multiply: name "Aa" with
     * search "a" gives one, while search "aa" gives two.
     */
    private fun sharedChars(mSearchText: String): List<String> {
        val list = mutableListOf<String>()
        countryName.toCharArray().forEach { c ->
            mSearchText.toCharArray().forEach { c1 ->
                if (c1 == c) {
                    list.add(c1.toString())
                }
            }
        }
        return list
    }

    private fun localeToEmoji(countryCode: String): String {
        return if (countryCode.length != 2) {
            //ERROR
            ""
        } else {
            val countryCodeUnicode = countryCode.lowercase()
            //uk is mapped to gb to match the emoji regional indicators
            val currentCast = (if (countryCodeUnicode == "uk") "gb" else countryCode).uppercase()
            val b = StringBuilder()
            currentCast.forEach { char ->
                b.appendCodePoint(char.code + 0x1F1A5)
            }

            b.toString()
        }
    }

    fun compared(
        mSearchText: String
    ): Boolean {
        // An empty query matches every entry; otherwise a single shared character is enough, so
        // "ab" matches "Cuba".
        if (mSearchText.isEmpty() || code == mSearchText) {
            return true
        }
        val result = sharedChars(mSearchText)
        return result.isNotEmpty()
    }


    override fun equals(other: Any?): Boolean {
        if (other !is CountryCodingV2) {
            return false
        }

        return other.en == en

    }


    val countryName: String
        get() = if (countryTag.isNullOrEmpty()) en else countryTag ?: en

    val flagUnicode: String
        get() = localeToEmoji(locale)


    val onCode: String
        get() {
            return "+$code"
        }

    val onFirstLetter: String
        get() = if (PinyinConverter.checkIfEnglishOnly(firstLetter)) firstLetter.uppercase(
            Locale.ROOT
        ) else "#"

    /**
     * Uses the same pairwise character match as sharedChars, but against keyWord instead of a
     * query; name "中国" with keyWord "中" gives ["中"].
     */
    val relatedKeyWord: Collection<String>
        get() {
            val list = mutableListOf<String>()
            countryName.forEach { char ->
                keyWord.forEach { key ->
                    if (char == key) {
                        list.add(char.toString())
                    }
                }
            }

            return list
        }

    override fun hashCode(): Int {
        return en.hashCode()
    }

    companion object {
        private const val TAG = "CountryCodingV2"

    }
}

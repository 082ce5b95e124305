/*
 * Immutable record for one character entry, holding an int id and five strings (character,
 * radical, pinyin, explanation and quote), with a getter for each string.
 */
package com.fenrevo.zuanshu.model;

import kotlin.jvm.internal.Intrinsics;

public final class CharInfo {

    /**
     * Stored by the constructor but never read here, since no getter exposes it.
     */
    private final int id;
    private final String character;
    private final String radical;
    private final String pinyin;
    private final String explanation;
    private final String quote;

    /**
     * Each string argument passes a Kotlin null check that throws before any field is set, so a
     * built instance never holds a null string; the int id needs no check.
     */
    public CharInfo(int id, String character, String radical, String pinyin, String explanation, String quote) {
        Intrinsics.checkParameterIsNotNull(character, "zi");
        Intrinsics.checkParameterIsNotNull(radical, "bs");
        Intrinsics.checkParameterIsNotNull(pinyin, "py");
        Intrinsics.checkParameterIsNotNull(explanation, "js");
        Intrinsics.checkParameterIsNotNull(quote, "q");
        this.id = id;
        this.character = character;
        this.radical = radical;
        this.pinyin = pinyin;
        this.explanation = explanation;
        this.quote = quote;
    }

    public final String getCharacter() {
        return this.character;
    }

    public final String getRadical() {
        return this.radical;
    }

    public final String getPinyin() {
        return this.pinyin;
    }

    public final String getExplanation() {
        return this.explanation;
    }

    public final String getQuote() {
        return this.quote;
    }
}

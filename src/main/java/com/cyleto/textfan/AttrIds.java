package com.cyleto.textfan;

/**
 * Attribute sets of the custom views, declared in res/values.
 */
public class AttrIds {
    public static class Styleable {
        // Index 0 is maxBytes, index 1 is maxChars.
        public static final int[] EditTextMaxLength = R.styleable.EditTextMaxLength;
    }
}

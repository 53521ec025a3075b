// Stands in for the Baidu OCR SDK (com.baidu.ocr.sdk.model.GeneralResult, not served): the recognized lines.
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList = new ArrayList<>();

    public List<WordSimple> getWordList() {
        return wordList;
    }
}

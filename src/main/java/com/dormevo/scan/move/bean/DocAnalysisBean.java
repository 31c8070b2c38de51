/*
 * Holds a document-analysis answer as a block count plus a list of blocks, each a type string with
 * its text nested in a Words object; there are getters only, no setters.
 */
package com.dormevo.scan.move.bean;

import java.util.List;

/**
 * The document-analysis (exam paper) answer: the recognised text blocks.
 */
public class DocAnalysisBean {
    private int results_num;
    private List<Results> results;

    public int getResults_num() { return results_num; }

    public List<Results> getResults() { return results; }

    public static class Results {
        private String words_type;
        private Words words;

        public String getWords_type() { return words_type; }

        public Words getWords() { return words; }
    }

    public static class Words {
        private String word;

        public String getWord() { return word; }
    }
}

/*
 * One question entry: a title and its answer text.
 */
package com.zeus.core.impl.faq;

/**
 * QuestionItem
 */
public class QuestionItem {

    public String title;
    public String description;
}

/*
 * A question category with an id, a title and its question items.
 */
package com.zeus.core.impl.faq;

import java.util.List;

/**
 * QuestionGroup
 */
public class QuestionGroup {

    public String id;
    public String title;

    public List items;
}

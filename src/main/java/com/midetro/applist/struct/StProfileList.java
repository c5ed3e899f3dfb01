/*
 * Plain holder, not a Realm model, for one profile question and its answers.
 */
package com.midetro.applist.struct;

import java.util.ArrayList;

public class StProfileList {
    public int questionId;
    public String questionTitle;
    public String questionType;

    public static class StAnswers {
        public int answerId;
        public String answerTitle;
        public boolean bCheck;
    }

    /**
     * Created empty at construction, so answers can be added without a null check.
     */
    public ArrayList<StAnswers> answerses = new ArrayList<>();
}

/*
 * setQuestionTv and setAnswerTv must both run before initViewContent, which fills them from one
 * FAQ item; the item needs "title" and "answer" keys.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The views of one FAQ row: the question, a link to its web page, and the answer as HTML.
 */
public class FaqViewHolder {
    private TextView questionTv;
    private TextView answerTv;

    public void setQuestionTv(TextView questionTv) {
        this.questionTv = questionTv;
    }

    public void setAnswerTv(TextView answerTv) {
        this.answerTv = answerTv;
    }

    public void initViewContent(HashMap<String, String> item, LcmFaqSpanClick click) {
        SpannableString question = new SpannableString(item.get("title"));
        // The click span covers the whole question, and LinkMovementMethod is what lets taps on
        // the text reach it.
        question.setSpan(click, 0, question.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(question);
        questionTv.setMovementMethod(LinkMovementMethod.getInstance());
        answerTv.setText(Html.fromHtml(item.get("answer")));
    }
}

/*
 * updateData sends a GET with no parameters through HttpHelper and turns the JSON answer into a
 * map from category to a list of string maps, one per question, keeping every field of each
 * question. Any failure, whether from the request or from parsing, reaches the listener's onFail,
 * and onSuccess is called only with the fully built map.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;

import com.sydelix.lcm.http.HttpHelper;
import com.sydelix.lcm.http.callback.JsonCallBack;
import com.sydelix.lcm.http.exception.HttpError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the FAQ: a JSON object of category -> array of questions, each question an object of
 * strings ("title", "answer", "q_url").
 */
public class FaqBusiness {

    public interface OnResponseListener {
        void onFail(HttpError error);

        void onSuccess(HashMap<String, List<HashMap<String, String>>> pDicFaqDataList);
    }

    private static FaqBusiness instance;

    private FaqBusiness() {
    }

    public static synchronized FaqBusiness getInstance() {
        if (instance == null) {
            instance = new FaqBusiness();
        }
        return instance;
    }

    public void updateData(Context context, String url, final OnResponseListener listener) {
        HttpHelper.obtain().get(url, null, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                HashMap<String, List<HashMap<String, String>>> faq = new HashMap<String, List<HashMap<String, String>>>();
                try {
                    // The result is a HashMap, which keeps no order, so the server's category
                    // order is lost.
                    Iterator<String> categories = response.keys();
                    while (categories.hasNext()) {
                        String category = categories.next();
                        // A category whose value is not an array throws JSONException and fails
                        // the whole FAQ, not just that category.
                        JSONArray questions = response.getJSONArray(category);
                        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < questions.length(); i++) {
                            JSONObject question = questions.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            Iterator<String> fields = question.keys();
                            while (fields.hasNext()) {
                                String field = fields.next();
                                // getString turns non-string values such as numbers into text. For
                                // example, {"Pay":[{"title":"T","answer":"A"}]} gives Pay →
                                // [{title=T, answer=A}].
                                item.put(field, question.getString(field));
                            }
                            items.add(item);
                        }
                        faq.put(category, items);
                    }
                } catch (JSONException e) {
                    // Reuses this callback's onFailure so that parse errors reach the listener
                    // through onFail like request errors; the return keeps onSuccess from also
                    // running.
                    onFailure(new HttpError("bad FAQ: " + e.getMessage()));
                    return;
                }
                listener.onSuccess(faq);
            }

            @Override
            public void onFailure(HttpError error) {
                listener.onFail(error);
            }
        });
    }
}

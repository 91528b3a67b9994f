/*
 * Shows FAQ entries grouped by category. Once its view exists, it requests a category-to-entries
 * map from the FAQ endpoint under the domain argument, turns each category key into a tag, and
 * fills the list with the entries of the selected tag. The fetched map is kept in faqInfoList, so
 * a configuration change can rebuild the tags and margins without fetching again. renderingView
 * swaps in a new adapter for the chosen category, and each row's answer text has its links
 * rewritten into spans that open the web view activity with the domain prepended. Nothing shows
 * until the asynchronous fetch succeeds; before that, renderingView only logs and returns.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.http.exception.HttpError;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class LcmCustomFaqFragment extends LcmCustomeFragment {

    private ListView listView;
    private DisplayMetrics displayMetrics;

    /**
     * Inflated view kept across onCreateView calls, so a recreated fragment view reuses the same
     * tree and the tags already added to it.
     */
    private volatile View self = null;
    private final String TAG = "LcmCustomFaqFragment";
    private final int SENDING_STATUS = 0x01;

    private final long FETCH_PERIOD = 5000L;
    private final int FETCH_NUMBER = -10;
    private final long DELTA_TIME_IN_SECONDS = 600;
    private Timer timer;
    private TagGroup mTagGroup;
    private EditText contentEditText;
    private ListView lv;
    private TextView sendTv;
    private SwipeRefreshLayout swipeLayout;
    private List<HashMap<String,String>>mList;
    private Activity mActivity;
    /**
     * Maps each category name to its list of entry maps, as delivered by the last successful
     * fetch. It stays null until onSuccess runs, and both renderingView and onConfigurationChanged
     * check for that.
     */
    HashMap<String,List<HashMap<String,String>>> faqInfoList = null;
    /**
     * Base address read from the arguments; it is used both for the fetch URL and as the prefix
     * for link targets in answers.
     */
    private String domain;

    public LcmCustomFaqFragment() {

    }

    /**
     * The domain goes into the arguments bundle rather than a field because the framework keeps
     * arguments when it recreates the fragment, and onViewCreated reads it back from there.
     */
    public static LcmCustomFaqFragment newInstance(String domain) {

        LcmCustomFaqFragment fragment = new LcmCustomFaqFragment();
        Bundle bundle = new Bundle();
        bundle.putString("domain",domain);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (self == null) {
            Activity pContext = getCurrentActivity();
            self = inflater.inflate(Res.getLayout(pContext, "lcm_custom_faq"), null);
        }

        // A view can have only one parent, so returning the cached view while it is still attached
        // to the old container would make the new container throw when adding it.
        if (self.getParent() != null) {
            ViewGroup parent = (ViewGroup)self.getParent();
            parent.removeView(self);
        }

        return self;
    }

    /**
     * Enables link clicks on the text and replaces every URLSpan with a FaqItemSpan over the same
     * range, so a tap opens the in-app web view instead of the default URL handling. Text that is
     * not Spannable only gets the movement method.
     */
    private void textHtmlClick(TextView pTextView) {
        // Without a LinkMovementMethod, touches never reach a ClickableSpan.
        pTextView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = pTextView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The copy keeps the same offsets as sp, so the start and end read from sp are valid
            // positions in style.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                FaqItemSpan myURLSpan = new FaqItemSpan(url.getURL(), sp.subSequence(sp.getSpanStart(url), sp.getSpanEnd(url)).toString());
                style.removeSpan(url);
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            pTextView.setText(style);
        }
    }

    /**
     * html link click callback class
     */
    class FaqItemSpan extends ClickableSpan {
        private String kUrl = "";
        private String kTitle = "";
        public FaqItemSpan(String url, String title) {
            kUrl = url;
            kTitle = title;
        }

        @Override
        public void onClick(View widget) {
            // The target is domain concatenated with the href, with no separator added, so an href
            // that starts with a slash becomes a path under the domain.
            Intent intent = new Intent(getCurrentActivity(), LcmWebViewActivity.class);
            intent.putExtra("url",domain+kUrl);
            intent.putExtra("title",kTitle);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CSLog.d("LcmCustomFaqFragment","onConfigurationChanged");
        // Runs only once a fetch has succeeded. The tags are rebuilt because the screen width, and
        // with it every margin and width below, changes with the configuration. The first key is
        // selected and rendered again, so an earlier tag choice is not kept.
        if(faqInfoList != null) {

            mTagGroup.removeAllViews();
            Set<String> faqKeys = faqInfoList.keySet();
            int index = 0;

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTagGroup.getLayoutParams();
            displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
            // Margins scale with screen width against a 320-pixel baseline: with width 1080, 31 *
            // 1080 / 320 = 33480 / 320, which integer division cuts to 104. Multiplying first
            // keeps the fraction from being lost before the division.
            layoutParams.leftMargin = layoutParams.rightMargin = 31 * displayMetrics.widthPixels / 320;
            mTagGroup.setLayoutParams(layoutParams);
            for (String key : faqKeys) {
                mTagGroup.appendTag(key);
                // getTagAt(index) finds the tag just appended only because the group was emptied
                // above and index counts every append.
                TagGroup.TagView tagView = mTagGroup.getTagAt(index);
                tagView.setMinWidth(57 * displayMetrics.widthPixels / 320);

                if (index == 0) {
                    tagView.setSelected(true);
                    tagView.setChecked(true);
                    renderingView(key);
                }
                index++;
            }
            mTagGroup.setHorizontalSpacing(10 * displayMetrics.widthPixels / 320);
            mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String pTagName) {
                    CSLog.d("LcmCustomFaqFragment","tag0:"+pTagName);
                    renderingView(pTagName);
                }
            });
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null) {
            domain = getArguments().getString("domain");
            CSLog.d("LcmCustomFaqFragment", "arguments domain:" + getArguments().getString("domain"));
        }
        mTagGroup = (TagGroup)getView().findViewById(Res.getId(getContext(),"lcm_faq_tagGroup"));
        listView = (ListView)getView().findViewById(Res.getId(getContext(),"faq_lv_content"));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTagGroup.getLayoutParams();
        displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
        layoutParams.leftMargin = layoutParams.rightMargin = 31 * displayMetrics.widthPixels / 320;
        mTagGroup.setLayoutParams(layoutParams);
        // The fetch is asynchronous, so faqInfoList and the tags are filled only in onSuccess. On
        // failure the error is only logged, and the tag group and list stay empty.
        FaqBusiness.getInstance().updateData(getCurrentActivity(), domain+"/rest/faq/info", new FaqBusiness.OnResponseListener() {
            @Override
            public void onFail(HttpError error) {
                CSLog.e("LcmCustomFaqFragment",String.valueOf(error));
            }

            @Override
            public void onSuccess(HashMap<String, List<HashMap<String, String>>> pDicFaqDataList) {

                faqInfoList = pDicFaqDataList;
                // A recreated view still holds the tags of the last fetch. Clear them, as
                // onConfigurationChanged does, so getTagAt(index) finds the tag just appended.
                mTagGroup.removeAllViews();
                Set<String> faqKeys = pDicFaqDataList.keySet();
                int index = 0;

                // Tag order, and so which key becomes the selected first tag, follows HashMap
                // iteration order, which is unspecified.
                for (String key: faqKeys) {
                    mTagGroup.appendTag(key);
                    TagGroup.TagView tagView = mTagGroup.getTagAt(index);
                    // Minimum tag width on the same 320 baseline: for width 1080, 57 * 1080 / 320
                    // = 192.
                    tagView.setMinWidth(57 * displayMetrics.widthPixels/320);

                    if(index==0) {
                        tagView.setSelected(true);
                        tagView.setChecked(true);
                        renderingView(key);
                    }
                    index++;
                }
                // For width 1080 the spacing is 10 * 1080 / 320 = 33 after integer division.
                mTagGroup.setHorizontalSpacing(10 * displayMetrics.widthPixels/320);
                mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(String pTagName) {
                        CSLog.d("LcmCustomFaqFragment","tag0:"+pTagName);
                        renderingView(pTagName);
                    }
                });
            }
        });

    }

    /**
     * Rows over mList, the entries of the category currently shown, so renderingView must set
     * mList before attaching this adapter. Each getView call inflates a new row and builds its own
     * holder and click handler.
     */
    private class FaqItemAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(Res.getLayout(getContext(), "lcm_custom_faq_item"), parent, false);
            HashMap<String,String>pDicFaqDataItem = mList.get(position);
            // The row carries its entry map as its tag.
            view.setTag(pDicFaqDataItem);
            TextView lcmFaqQtv = (TextView)view.findViewById(Res.getId(getContext(),"lcm_faq_question_tv"));
            TextView lcmFaqAtv= (TextView)view.findViewById(Res.getId(getContext(),"lcm_faq_answer_tv"));
            FaqViewHolder holder = new FaqViewHolder();
            holder.setQuestionTv(lcmFaqQtv);
            holder.setAnswerTv(lcmFaqAtv);
            LcmFaqSpanClick click =  new LcmFaqSpanClick(pDicFaqDataItem.get("q_url"),pDicFaqDataItem.get("title"),domain,getContext());
            holder.initViewContent(pDicFaqDataItem,click);
            // Rewrites the links in the answer text as it stands after initViewContent has run.
            textHtmlClick(lcmFaqAtv);
            return view;
        }
    }
    /**
     * Shows one category by pointing mList at its entries and attaching a fresh adapter. The list
     * rebuilds from the new adapter rather than from a data-change notification.
     */
    protected void renderingView(String pKwNameTag) {

        if(faqInfoList == null) {
            CSLog.e(TAG,"faqInfoList is null");
            return;
        }

        mList = faqInfoList.get(pKwNameTag);
        listView.setAdapter(new FaqItemAdapter());

    }
}

/*
 * Extends NewsAdapter to show search results. Rows come from the superclass getView, and then the
 * title and introduction text get a red span on every literal occurrence of the search term.
 * setPattern has to run before the first getView, because highlightMatches uses pattern directly.
 * parseNews keeps the first string of the "r" array as the result text, which getChannelName
 * returns and hasResultText checks.
 */
package com.evrotia.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.app.db.News;
import com.evrotia.app.news.NewsAdapter;
import com.evrotia.app.news.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightNewsAdapter extends NewsAdapter {
    Pattern pattern;
    private String resultText;
    /**
     * getNews and addNews work on this list reference, the same one that was handed to the
     * superclass constructor.
     */
    private List<News> items;
    private int highlightColor = Color.parseColor("#d83a3a");

    @Override
    public News getItem(int position) {
        return getNews(position);
    }

    public void setPattern(String search) {
        // The search is quoted, so it is matched as literal text. This must be set before any
        // row is drawn.
        pattern = Pattern.compile(Pattern.quote(search));
    }

    public String getChannelName() {
        return resultText;
    }

    public void parseNews(JSONObject json) {
        try {
            JSONArray resultArray = json.getJSONArray("r");
            // On a JSON error the trace is printed and resultText keeps its previous value.
            resultText = resultArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasResultText() {
        // A result text of a single character counts as having none.
        return !TextUtils.isEmpty(resultText) && (resultText.length() != 1);
    }

    public HighlightNewsAdapter(Activity context, List<News> items) {
        super(context, items);
        this.items = items;
    }

    public News getNews(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows are added ahead of it.
        return position;
    }

    public void addNews(List<News> news) {
        items.addAll(news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        //高亮搜索到的内容
        TextView title = (TextView) view.findViewById(R.id.titleTxt);
        TextView introductionText = (TextView) view.findViewById(R.id.introductionTxt);
        highlightMatches(title);
        highlightMatches(introductionText);
        return view;
    }

    private void highlightMatches(TextView text) {
        Matcher matcher = pattern.matcher(text.getText());
        // Spans are laid on a copy of the displayed text, which is then set back. When nothing
        // matches, the text is set back unchanged.
        SpannableStringBuilder textSpan = new SpannableStringBuilder(text.getText());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            textSpan.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(textSpan);
    }
}

/*
 * Turns chat text containing HTML anchors into styled, clickable text, and styles times and emoji
 * tags. formatMessage finds anchors by regex and reads each one's text and href with Jsoup. It
 * then splits the content on the same regex and interleaves the plain segments with link spans
 * built by linkToSpan. replaceEmojis works on its own string, laying scaled image spans over
 * bracketed tags found in the given emoji map.
 */
package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Link;
import com.evrotia.app.broadcastroom.view.LinkSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlLinkFormatter {
  public static ArrayList<Link> extractHtmlLinks (String text) {
    ArrayList<String> htmls = new ArrayList<String>();
    ArrayList<Link> ls = new ArrayList<Link>();

    StringBuilder builder = new StringBuilder("");
    // The match is non-greedy, so it stops at the first closing tag; '.' does not cross line
    // breaks, so an anchor broken over lines is not found.
    String regEx = "<a.*?</a>";
    Pattern pt = Pattern.compile(regEx);
    Matcher match = pt.matcher(text);
    while (match.find()) {
      htmls.add(match.group());
      builder.append(match.group());
    }

    // All matches are parsed as one fragment, so links come back in the order they appear in the
    // text.
    Document doc = Jsoup.parse(builder.toString());
    Elements links = doc.getElementsByTag("a");
    for (Element link : links) {
            String linkHref = link.attr("href");
            String linkText = link.text();
            ls.add(new Link(linkText, linkHref));
    }

    return ls;
  }

  public static String[] splitByHtmlLinks(String text) {
    // This uses the same pattern as extractHtmlLinks, so segment i comes before link i. Trailing
    // empty segments are dropped: "hi <a href='u'>x</a>" gives ["hi "].
    return text.split("<a.*?</a>");
  }

  public static SpannableString linkToSpan(Context ctx, Link link) {
    // Create a ClickableSpan mapping the link.
    SpannableString ss = new SpannableString(link.text);
    ClickableSpan cs = new LinkSpan(link.text, link.url, ctx);
    ss.setSpan(cs, 0, link.text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.comment_hyperlink)),
      0, link.text.length(),
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return ss;
  }

  public static CharSequence interleaveSegments(Context ctx, String[] segments, ArrayList<Link> links) {
    // Alternate text segments and links; leftover links are appended at the end.
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    // The array is empty only when the text is nothing but anchors, because split then drops every
    // empty piece.
    if (segments.length == 0) {
      for (int i = 0; i < links.size(); i++) {
        ssb.append(linkToSpan(ctx, links.get(i)));
      }
    }
    else {
      for (int i = 0; i < segments.length; i++) {
        ssb.append(segments[i]);
        // With "<a>x</a> bye" the segments are ["", " bye"], which gives link x and then " bye".
        if (i < links.size() && links.get(i) != null) {
          ssb.append(linkToSpan(ctx, links.get(i)));
        }
      }
      if (segments.length < links.size()) {
        for (int i = segments.length; i < links.size(); i++) {
          ssb.append(linkToSpan(ctx, links.get(i)));
        }
      }
    }

    return ssb;
  }

  /**
   * A string with no anchor is returned unchanged as a plain String; otherwise a span-carrying
   * builder is returned.
   */
  public static CharSequence formatMessage(Context ctx, String content) {
    // Extract links
      return extractHtmlLinks(content).size() > 0
              ? interleaveSegments(ctx, splitByHtmlLinks(content), extractHtmlLinks(content)) : content;

  }

  public static CharSequence formatTime(Context context, String date) {
    SpannableString ssDate = new SpannableString(date);
    ssDate.setSpan(
            new ForegroundColorSpan(context.getResources().getColor(
                    R.color.time_color)), 0, date.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ssDate.setSpan(new RelativeSizeSpan(0.9f), 0, date.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ssDate;

  }

  public static SpannableString replaceEmojis(Context ctx, HashMap<String, Integer> emojiMap, String message) {
    SpannableString sps = new SpannableString(message);
    // ignore case "[smiley]"
    Pattern pt = Pattern.compile("\\[.*?\\]", Pattern.CASE_INSENSITIVE);
    replaceEmojiFrom(ctx, emojiMap, sps, pt, 0);

    return sps;
  }

  /**
   * Styles only the first mapped tag at or after from, then recurses with a new matcher from that
   * tag's end and stops, so each emoji costs one level of recursion. With "[a][b]" both mapped,
   * [a] gets 0..3; the inner call skips [a] because it starts before 3, and styles 3..6. A map
   * value of 0 counts as missing.
   */
  public static void replaceEmojiFrom (Context ctx, HashMap<String, Integer> emojiMap, SpannableString message, Pattern pt, int from) {
    Matcher matcher = pt.matcher(message);
    while (matcher.find()) {
      String group = matcher.group();
      if (matcher.start() < from) {
        continue;
      }

      // Find emoji
      int drawableId = emojiMap.get(group) == null ? 0 : emojiMap.get(group);

      // No emoji found, search next
      if (drawableId == 0) {
        continue;
      }

      Drawable drawable = ctx.getResources().getDrawable(drawableId);
      // Images are drawn at 70% of their intrinsic size.
      drawable.setBounds(0, 0, (int) (0.7f * drawable.getIntrinsicWidth()),
              (int)(0.7f * drawable.getIntrinsicHeight()));
      ImageSpan img = new ImageSpan(drawable);
      int end = matcher.start() + group.length();
      message.setSpan(img, matcher.start(), end,
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

      if (end < message.length()) {
        replaceEmojiFrom(ctx, emojiMap, message, pt, end);
      }
      break;
    }
  }
}

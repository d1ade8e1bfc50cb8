/*
 * Same text-styling pipeline as the HTML variant, but links are written as [url=X]text[/url] tags
 * and emoji tags start with "[/". extractLinks and splitByLinks share one pattern, so the link
 * list and the plain segments line up for interleaveSegments. A tag that parseLink cannot read
 * stays in the list as plain text. formatTime renders epoch milliseconds as a coloured, smaller
 * hour and minute.
 */
package com.evrotia.app.broadcastroom.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Link;
import com.evrotia.app.broadcastroom.view.LinkSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextFormatter {
  public static ArrayList<Link> extractLinks (String text) {
    ArrayList<Link> ls = new ArrayList<Link>();
    // The match is non-greedy, running from "[url" to the nearest "[/url]", so adjacent tags stay
    // separate.
    Pattern pattern = Pattern.compile("\\[url.*?\\[/url\\]");
    Matcher matcher = pattern.matcher(text);
    while (matcher.find()) {
      String part = matcher.group();
      Link l = parseLink(part);
      
      if (l == null) {
        // Keep the unparsed tag as plain text so links stay aligned with the split segments.
        l = new Link();
        l.text = part;
        l.url = null;
      }
      ls.add(l);
    }
    return ls;
  }

  /**
   * The text is taken between the first ']' and the next '[', and the url between the first '='
   * and the next ']'. "[url=X]go[/url]" gives text "go" and url "X". Without '=', as in
   * "[url]go[/url]", null is returned.
   */
  public static Link parseLink(String part) {
    Link l = null;
    // Find link text
    Pattern pattern2 = Pattern.compile("\\].*?\\[");
    Matcher matcher2 = pattern2.matcher(part);
    if (matcher2.find()) {
      l = new Link();
      l.text = matcher2.group().substring(1, matcher2.group().length() - 1);
      // Find link url
      pattern2 = Pattern.compile("=.*?\\]");
      matcher2 = pattern2.matcher(part);
      if (matcher2.find()) {
        l.url = matcher2.group().substring(1, matcher2.group().length() - 1);
      }
      else {
        l = null;
      }
    }
    return l;
  }
  
  public static String[] splitByLinks(String text) {
    return text.split("\\[url.*?\\[/url\\]");
  }
  
  public static SpannableString linkToSpan(Context ctx, Link link) {
    // extractLinks sets a null url for unreadable tags; the raw tag is then shown with no click or
    // colour.
    if (link.url == null) {
      return new SpannableString(link.text);
    }
    // Create a ClickableSpan mapping the link.
    SpannableString ss = new SpannableString(link.text);    
    LinkSpan cs = new LinkSpan(link.text, link.url, ctx);
    ss.setSpan(cs, 0, link.text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.comment_hyperlink)), 
      0, link.text.length(),
      Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return ss;
  }
  
  public static CharSequence interleaveSegments(Context ctx, String[] segments, ArrayList<Link> links) {
    // Alternate text segments and links; leftover links are appended at the end.
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    // The array is empty when the message is only link tags, because split then drops all empty
    // pieces.
    if (segments.length == 0) {
      for (int i = 0; i < links.size(); i++) {
        ssb.append(linkToSpan(ctx, links.get(i)));
      }
    }
    else {
      for (int i = 0; i < segments.length; i++) {
        ssb.append(segments[i]);
        // "a [url=X]b[/url] c" splits into ["a ", " c"] and reads "a ", b, " c".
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
  
  public static CharSequence formatMessage(Context ctx, String content) {
    // Extract links
    ArrayList<Link> links = extractLinks(content);
    
    // With no tag, the original String comes back rather than a Spannable.
    if (links.size() > 0) {
      // Splits the message into segments
      String[] segs = splitByLinks(content);
      // Interleave the string segments with Spannable link objects.
      return interleaveSegments(ctx, segs, links);
    }
    else {
      return content;
    }
  }

  public static CharSequence formatTime(Context context, long time) {
    // Hours are 24-hour, in the device's default time zone, e.g. "09:05".
    SimpleDateFormat dateFm = new SimpleDateFormat("HH:mm",
        Locale.CHINA);

    String date = dateFm.format(new Date(time));
    SpannableString ssDate = new SpannableString(date);
    ssDate.setSpan(
        new ForegroundColorSpan(context.getResources().getColor(
            R.color.time_color)), 0, date.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The time is shown at 90% of the surrounding text size.
    ssDate.setSpan(new RelativeSizeSpan(0.9f), 0, date.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ssDate;

  }
  
  public static SpannableString replaceEmojis(Context ctx, HashMap<String, Integer> emojiMap, String message) {
    SpannableString sps = new SpannableString(message);
    // ignore case "[/smiley]"
    Pattern pt = Pattern.compile("\\[/.*?\\]", Pattern.CASE_INSENSITIVE);
    // Lookup in emojiMap uses the exact matched text, brackets included.
    replaceEmojiFrom(ctx, emojiMap, sps, pt, 0);
    
    return sps;
  }
  
  /**
   * Handles one mapped tag per call: the first tag at or after from gets a 70%-scaled image span,
   * then a fresh matcher continues from its end and this loop stops. For "[/a]x" with only [/a]
   * mapped, the span covers 0..4, and the call from 4 finds nothing more. Tags not in the map, or
   * mapped to 0, are skipped.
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
      drawable.setBounds(0, 0, (int)(0.7f * drawable.getIntrinsicWidth()),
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

/*
 * Splits an HTML fragment into an ordered list of blocks: plain text spans and images taken from
 * self-closing img tags. parseContent scans for each tag, emits the text before it, then an image
 * block built from the tag's src and alt attributes, and finally emits whatever text follows the
 * last tag. Each block is either an image (imageUrl set, text holding the alt value or null) or
 * text (imageUrl null).
 */
package com.evrotia.app.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentBlock {

    /**
     * The value is captured lazily between quote characters, and an optional backslash is allowed
     * before each quote so that escaped markup still matches.
     */
    private static final Pattern srcPattern = Pattern.compile("src\\s*=\\s*\\\\?\\s*[\"|'](.+?)\\\\?[\"|']", Pattern.CASE_INSENSITIVE);
    private static final Pattern altPattern = Pattern.compile("alt\\s*=\\s*\\\\?\\s*[\"|'](.+?)\\\\?[\"|']", Pattern.CASE_INSENSITIVE);
    private static final Pattern brPattern = Pattern.compile("<\\s*br\\s*/\\s*>", Pattern.CASE_INSENSITIVE);
    /**
     * Only tags that stay on one line and end with "/>" match; a tag written without the closing
     * slash stays inside the surrounding text block.
     */
    private static final Pattern imgPattern = Pattern.compile("<\\s*img[^>\\r\\n]+?\\/>", Pattern.CASE_INSENSITIVE);

    private String imageUrl;
    private String text;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public boolean isImage() {
        return imageUrl != null;
    }

    private void setImageUrl(String url) {
        this.imageUrl = url;
    }

    private void setText(String text) {
        this.text = text;
    }

    /**
     * Example with prefix "base/": "a<img src='x.jpg' alt='p'/>b" yields text "a", then image
     * "base/x.jpg" with text "p", then text "b". content must be non-null.
     */
    public static ArrayList<ContentBlock> parseContent(String content, String httpRelativePath) {
        ArrayList<ContentBlock> list = new ArrayList<ContentBlock>();
        int lastEnd = 0;
        
        Matcher matcher = imgPattern.matcher(content);

        while (matcher.find()) {
            String span = content.substring(lastEnd, matcher.start());
            ContentBlock textBlock = createTextBlock(span);
            if (textBlock != null) {
                list.add(textBlock);
            }

            ContentBlock imageBlock = createImageBlock(httpRelativePath, matcher);
            // A tag without src yields no block. Because lastEnd still moves past it, its markup
            // is also dropped from the text.
            if (imageBlock != null) {
                list.add(imageBlock);
            }

            lastEnd = matcher.end();
        }

        String tailSpan = content.substring(lastEnd);
        ContentBlock textBlock = createTextBlock(tailSpan);
        if (textBlock != null) {
            list.add(textBlock);
        }

        return list;
    }

    private static ContentBlock createImageBlock(String httpRelativePath, Matcher matcher) {
        ContentBlock block = new ContentBlock();
        String content = matcher.group(); 
        Matcher altMatcher = altPattern.matcher(content);
        if (altMatcher.find()) {
            block.setText(altMatcher.group(1));
        }
        Matcher srcMatcher = srcPattern.matcher(content);
        if (srcMatcher.find()) {
            // The prefix is concatenated as is, with no separator added.
            block.setImageUrl(httpRelativePath + srcMatcher.group(1));
        }
        return block.isImage() ? block : null;
    }

    private static ContentBlock createTextBlock(String text) {
        // Rejects only null or zero-length spans, so a tag at the very start or two adjacent tags
        // add no empty block. Whitespace-only spans still become blocks.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ContentBlock block = new ContentBlock();
        block.setText(text);
        return block;
    }
}

/*
 * Static helpers for the ad cache: string joining, URL encoding, opening a special page, yyyyMMdd
 * date arithmetic, a byte XOR encoding and MD5 hex digests. today, todayMillis and daysSince share
 * one SimpleDateFormat, so the dates they write and parse use the same pattern. AdStatCache relies
 * on them for record dates, expiry and report ages.
 */
package com.evrotia.app.adcache;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.app.news.SpecialActivity_;
import com.evrotia.common.codec.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.acra.ACRA;

public abstract class AdUtils {

    public static String join(String spliter, Collection<String> sources) {
        return join(spliter, sources.iterator());
    }

    /**
     * The separator goes before every element except the first: "a","b","c" with ";" gives
     * "a;b;c", and no elements gives "".
     */
    public static String join(String spliter, Iterator<String> iter) {
        StringBuffer sb = new StringBuffer();
        boolean firstItem = true;
        while (iter.hasNext()) {
            if (firstItem) {
                sb.append(iter.next());
                firstItem = false;
            } else {
                sb.append(spliter);
                sb.append(iter.next());
            }
        }        
        return sb.toString();
    }
    
    public static String urlEncode(String url){
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The fallback encodes with the platform's default charset.
            return URLEncoder.encode(url);
        }
    }
    
    public static void openSpecialPage(Context context, String url){
        // The URL travels to SpecialActivity_ under the "special_url" extra.
        Intent intent = new Intent(context, SpecialActivity_.class);
        intent.putExtra("special_url", url);
        context.startActivity(intent);
    }
    
    /**
     * The date methods share this one formatter, created once when the class loads.
     */
    private static SimpleDateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("yyyyMMdd");
    }

    public static String today() {
        return dateFormat.format(new Date());
    }
    
    /**
     * Formatting and then parsing drops the time of day, giving local midnight of today; a failed
     * parse returns 0.
     */
    public static long todayMillis(){
        String today = AdUtils.today();
        try {
            Date date = (Date) dateFormat.parseObject(today);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
    
    /**
     * 
     * @param ymd 日期字符串表达,格式yyyyMMdd
     * @param millis 基准时间的毫秒表达
     * @return 从某日起到传入的日期所过的天数
     */
    public static int daysSince(String ymd, long millis){
        try {
            Date date = (Date) dateFormat.parseObject(ymd);
            // The division truncates with a fixed 86,400,000 ms day: 36 hours apart gives 1, and a
            // ymd later than millis gives a negative count.
            return (int) ((millis - date.getTime()) / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            ACRA.getErrorReporter().handleException(e);
            return 0;
        }
    }
    
    /**
     * The input is taken as UTF-8, XORed with the key bytes, then encoded by ByteEncoder; any
     * failure is logged, sent to ACRA and gives null.
     */
    public static String encrypt(String src, String keys){
        try {
            byte[] result = xorWithKeys(src.getBytes("utf-8"), keys.getBytes("utf-8"));
            return ByteEncoder.encode(result);
        } catch (Exception e) {
            Log.e("AdUtils", "encrypt error", e);
            ACRA.getErrorReporter().handleException(e);
        }
        
        return null;
    }
    
    private static byte[] xor(byte[] source, byte key){
        byte[] result = new byte[source.length];
        for(int i = 0; i < source.length; i++){
            result[i] = (byte) (source[i] ^ key);
        }
        return result;
    }
    
    /**
     * Each key byte is applied in turn to the whole array. XOR with 0x01 and then 0x02 equals XOR
     * with 0x03, so only the combined XOR of all key bytes matters; with no keys, the source array
     * itself is returned.
     */
    private static byte[] xorWithKeys(byte[] source, byte[] keys){
        byte[] result = source;
        for(int i = 0; i < keys.length; i++){
            result = xor(result, keys[i]);
        }
        return result;
    }

    public final static String md5(String s) {
        return md5(s, "UTF-8");
    }
    
    /**
     * MD5算法 返回32位
     */
    public static String md5(String s, String encoding) {
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.reset();
            // A null encoding hashes the bytes of the default charset; an unsupported encoding is
            // caught and gives null.
            if (encoding != null) {
                mdInst.update(s.getBytes(encoding));
            } else {
                mdInst.update(s.getBytes());
            }

            byte[] md = mdInst.digest();
            StringBuffer md5Buf = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                String temp = Integer.toHexString(0xFF & md[i]);
                // A single hex digit is padded, so 0x0A becomes "0a" and the 16 digest bytes
                // always give 32 characters.
                if (temp.length() == 1) {
                    md5Buf.append("0" + temp);
                } else {
                    md5Buf.append(temp);
                }
            }
            return md5Buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

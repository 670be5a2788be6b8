/*
 * Input filter that rejects an edit when the GB18030 byte length would pass the limit given to the
 * constructor. It also rejects inserted text with characters outside a whitelist of letters,
 * digits, CJK ideographs, punctuation and spaces.
 */
package com.renrerio.marketingcollege.utils.emoji;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyInputFilter implements InputFilter {
    int limitNum = 200;

    public MyInputFilter(int num) {
        limitNum = num;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // ASCII takes one GB18030 byte and a common Chinese character two, so with limit 200
            // and 199 bytes present, one Chinese character makes 201 and is dropped.
            int lenDes = dest.toString().getBytes("GB18030").length;
            int lenSource = source.toString().getBytes("GB18030").length;
            if ((lenDes + lenSource) > limitNum) return "";//超过容量返回空字符串

            // An insertion containing "@" skips the whitelist; only the byte limit applies.
            if (source.toString().contains("@")) return source;
            //判断是否为数字和字母，标点符号
            String str = "[a-zA-Z0-9\u4E00-\u9FA5，。？！：；”“（）【】｛｝《》‘’～＃、－——＿＠…,.?!:;.“”()\\]\\[}{<>‘’~#-_@ ]+";//正则表达式
            Pattern p = Pattern.compile(str);
            Matcher ma = p.matcher(source.toString());
            if (!ma.matches()) {
                return "";
            } else {
                if (source.length() < 1 && (dend - dstart) >= 1) {//删除时只删去末尾一个字符
                    return dest.subSequence(dstart, dend - 1);
                }
                return source;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return source;
    }
}

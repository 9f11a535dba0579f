package com.galtenor.student.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Comment line that shows a coloured nick before its text.
 */
public class MyTextView extends TextView {
    private static final int NICK_COLOR = 0xFF3C8CE7;
    /** Text given by the layout; setPingLun puts the nick in front of it. */
    private final CharSequence layoutText;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutText = getText().toString();
    }

    /** "nick: " followed by the layout text. */
    public void setPingLun(String nick) {
        setText(nick(new SpannableStringBuilder(), nick).append(": ").append(layoutText));
    }

    /** "回复nick: content" for a reply. */
    public void setHuiFu(String nick, String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder("回复");
        setText(nick(sb, nick).append(": ").append(content == null ? "" : content));
    }

    public void setHuiFuQuan(String nick, String content) {
        setHuiFu(nick, content);
    }

    private static SpannableStringBuilder nick(SpannableStringBuilder sb, String text) {
        int start = sb.length();
        sb.append(text == null ? "" : text);
        sb.setSpan(new ForegroundColorSpan(NICK_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}

package com.galtenor.student.dongtai;

import com.galtenor.student.me.SendActivity;

/**
 * 发布圈子动态: the post screen of SendActivity ("type" 16 = text with photos), which answers
 * RESULT_OK once the post is sent.
 */
public class CircleDongTaiActivity extends SendActivity {
}

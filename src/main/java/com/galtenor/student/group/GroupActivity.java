package com.galtenor.student.group;

/**
 * 小组主页 (the name every caller starts): the team screen of GroupDetailActivity, "teamId" extra.
 * GroupDismissActivity finishes it by its class after a dissolve.
 */
public class GroupActivity extends GroupDetailActivity {
}

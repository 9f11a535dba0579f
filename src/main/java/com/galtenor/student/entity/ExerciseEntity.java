/*
 * Serializable exercise event: owning team, state, start, end and closing dates, participant limit
 * and count, cost, location and image URLs, plus team and host display fields.
 */
package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.List;

public class ExerciseEntity implements Serializable {

    public String uuid;
    public String name;
    public String teamId;
    public int state;
    public String startDate;
    public String endDate;
    public String closingDate;
    public int limitNum;
    public int cost;
    public String landmark;
    public String detail;
    public String headmanid;
    public int joinNum;
    /**
     * Both coordinates are strings and must be parsed before any numeric use.
     */
    public String latitude;
    public String longitude;

    public String addr;
    public int interestNum;
    public List<String> imgUrls;

    public String teamName;
    public String head;
    public String nick;
    public String reason;
    public String url;
}

/*
 * Serializable record of an organization's brand and certification fields, passed whole between
 * screens as an Intent extra.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

/**
 * 组织
 */
public class Organization implements Serializable{

    public String brandId;
    public String brandName;

    public String brandHead;

    public String certId;
    public int authStage;
    public String memberId;
    public String certUrl;

}

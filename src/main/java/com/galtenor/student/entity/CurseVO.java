/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.galtenor.student.entity;

public class CurseVO{
}

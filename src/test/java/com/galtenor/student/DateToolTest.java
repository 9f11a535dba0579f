/*
 * Pins DateTool's conversions with worked values: seconds to clock strings, HH:mm times to
 * half-hour slot numbers, the night window check and the elapsed-time labels. The night test moves
 * the default time zone so the local clock reads 04:00, then restores it so later tests run in the
 * real zone.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtenor.student.util.DateTool;

import org.junit.Test;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The rules of DateTool that the player, the appointments and the comments rest on. */
public class DateToolTest {

	@Test
	public void durationsForThePlayerAndThePlanStatus() {
		// 90061 s is 25 h 1 min 1 s, and the expected string keeps 25, so hours do not wrap at 24.
		assertEquals("25:01:01", DateTool.second2Hms(90061));
		assertEquals("01:01:50", DateTool.MTime2Time(6150));
		// 3725 s is 62 min 5 s; the expected 02:05 keeps only the minutes within the hour and the
		// seconds.
		assertEquals("02:05", DateTool.second2MS(3725));
	}

	@Test
	public void appointmentSlotsAreHalfHours() {
		// An hour counts 10 and a half hour 5, so 09:00 gives 90 and 09:30 gives 95.
		assertEquals(90, DateTool.StringTime2Int("09:00"));
		assertEquals(95, DateTool.StringTime2Int("09:30"));
		// Half an hour after 23:45 wraps past midnight to 00:15.
		assertEquals("00:15", DateTool.halfHourAfterTime("23:45"));
	}

	@Test
	public void theNightRunsFromElevenToNineAcrossMidnight() {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		long offset = TimeUnit.HOURS.toMillis(4) - now % TimeUnit.DAYS.toMillis(1); // puts the clock at 04:00
		// Folds the offset into the range from -12 h up to 12 h without changing the clock time it
		// gives, since now % day is the time since UTC midnight. At 20:00 UTC the raw offset is
		// -16 h, which becomes 8 h, and 20:00 plus 8 h reads 04:00.
		offset = Math.floorMod(offset + TimeUnit.HOURS.toMillis(12), TimeUnit.DAYS.toMillis(1)) - TimeUnit.HOURS.toMillis(12);
		try {
			TimeZone.setDefault(new SimpleTimeZone((int) offset, "night"));
			assertTrue(DateTool.betweenTime());
		} finally {
			// Restored in finally so a failed assertion cannot leave the shifted zone for later
			// tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void elapsedTimeShowsItsLargestUnit() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateTool.getCommentTime(DateTool.format_3(new Date(now - 20000))));
		// 90 minutes rounds down to 1 hour, and this label has no 前.
		assertEquals("1小时", DateTool.getCommentTime(DateTool.format_3(new Date(now - 90 * 60000))));
		assertEquals("2天前", DateTool.getCommentTime(DateTool.format_3(new Date(now - 50 * 3600000L))));
		// stamp2Time takes a seconds stamp as text, so now is divided by 1000, and its label has a
		// space before 天前.
		assertEquals("2 天前", DateTool.stamp2Time(String.valueOf(now / 1000 - 50 * 3600)));
	}
}

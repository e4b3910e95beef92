/*
 * Checks two beans with no app or server. LisImageBean builds image URLs from a path and a
 * |-separated list of names. ThreeSingle parses its string fields into typed values one field at a
 * time, so a field that fails to parse is left null while the others still parse.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.bean.ThreeSingle;

import org.junit.Test;

import java.util.Arrays;

public class VideoBeansTest {

    @Test
    public void lisImageUrlsJoinPathAndNames() {
        LisImageBean bean = new LisImageBean("a.jpg|b.jpg", 1, "P1", "/data/img", 2);
        assertEquals(Arrays.asList("/data/img/a.jpg", "/data/img/b.jpg"), bean.getAllImageUrl());
        // A trailing slash on the path does not double up in the URL.
        bean.setLisImagePath("/data/img/");
        assertEquals("/data/img/a.jpg", bean.getAllImageUrl().get(0));
        // An empty name list gives no URLs rather than one empty entry.
        bean.setImageInfo("");
        assertEquals(0, bean.getAllImageUrl().size());
    }

    @Test
    public void threeSingleParsesEachFieldOnItsOwn() {
        ThreeSingle single = new ThreeSingle();
        single.setRecordDate("2026-12-15 08:00:00");
        single.setDays("12");
        // 12.0 is not accepted as an integer, so afterOpsDays stays null while days parses.
        single.setAfterOpsDays("12.0");
        // A leading space does not stop the pulse from parsing as a float; breath is never set and
        // stays null.
        single.setPulses(" 80");
        single.setaTem("36.5");
        ThreeSingle.ParseThreeSingle parsed = single.parseThreeSingle();
        assertEquals(Integer.valueOf(12), parsed.getDays());
        assertNull(parsed.getAfterOpsDays());
        assertEquals(80f, parsed.getPulses(), 0f);
        assertEquals(36.5f, parsed.getaTem(), 0f);
        assertNull(parsed.getBreath());
    }
}

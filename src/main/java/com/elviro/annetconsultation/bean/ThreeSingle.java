/*
 * Carries one record of readings as raw strings and turns it into the nested typed holder.
 * parseThreeSingle creates a new ParseThreeSingle, converts the date through
 * StringUtils.stringToDate, and converts each count or measurement with Integer.parseInt or
 * Float.parseFloat. Each numeric conversion sits in its own try block, so a missing or malformed
 * field leaves only that property null while the rest are still filled. Parsing reads the outer
 * fields and never changes them.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 功能描述：原生的三单实体类
 */

public class ThreeSingle implements Serializable {
    /**
     * Raw text as received; nothing checks its format until parseThreeSingle runs.
     */
    private String recordDate;
    private String afterOpsDays;
    private String days;
    private String mTep;
    private String rTem;
    private String aTem;
    private String earTem;
    private String pulses;
    private String breath;
    private String painLevel;
    private String hearTrate;

    public String getAfterOpsDays() {
        return afterOpsDays;
    }

    public String getBreath() {
        return breath;
    }

    public String getDays() {
        return days;
    }

    public String getEarTem() {
        return earTem;
    }

    public String getHearTrate() {
        return hearTrate;
    }

    public String getPainLevel() {
        return painLevel;
    }

    public String getPulses() {
        return pulses;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getaTem() {
        return aTem;
    }

    public String getmTep() {
        return mTep;
    }

    public String getrTem() {
        return rTem;
    }

    /**
     * Builds the typed copy field by field; a failure in one field never stops the next, because
     * each catch swallows the exception and moves on.
     */
    public ParseThreeSingle parseThreeSingle() {
        ParseThreeSingle parsed = new ParseThreeSingle();
        // Unlike the numeric fields, this conversion has no try block, so whatever stringToDate
        // does with a null or malformed value decides the outcome here.
        parsed.setRecordDate(StringUtils.stringToDate(recordDate));
        try {
            // parseInt accepts only whole numbers, so "3" gives 3, while "3.5", "" or null throw
            // and are swallowed, leaving afterOpsDays null.
            parsed.setAfterOpsDays(Integer.parseInt(afterOpsDays));
        } catch (Exception ignored) {
        }
        try {
            parsed.setDays(Integer.parseInt(days));
        } catch (Exception ignored) {
        }
        try {
            // Float.parseFloat trims surrounding whitespace and accepts decimals, so " 36.5 "
            // yields 36.5f. A null string raises NullPointerException rather than
            // NumberFormatException, and catching Exception absorbs both.
            parsed.setaTem(Float.parseFloat(aTem));
        } catch (Exception ignored) {
        }
        try {
            parsed.setmTep(Float.parseFloat(mTep));
        } catch (Exception ignored) {
        }
        try {
            parsed.setrTem(Float.parseFloat(rTem));
        } catch (Exception ignored) {
        }
        try {
            parsed.setEarTem(Float.parseFloat(earTem));
        } catch (Exception ignored) {
        }
        try {
            parsed.setBreath(Float.parseFloat(breath));
        } catch (Exception ignored) {
        }
        try {
            parsed.setPulses(Float.parseFloat(pulses));
        } catch (Exception ignored) {
        }
        try {
            parsed.setHearTrate(Float.parseFloat(hearTrate));
        } catch (Exception ignored) {
        }
        try {
            parsed.setPainLevel(Float.parseFloat(painLevel));
        } catch (Exception ignored) {
        }

        // A fresh object is returned on every call; any field whose text failed to parse keeps its
        // default of null.
        return parsed;
    }

    public void setAfterOpsDays(String afterOpsDays) {
        this.afterOpsDays = afterOpsDays;
    }

    public void setBreath(String breath) {
        this.breath = breath;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setEarTem(String earTem) {
        this.earTem = earTem;
    }

    public void setHearTrate(String hearTrate) {
        this.hearTrate = hearTrate;
    }

    public void setPainLevel(String painLevel) {
        this.painLevel = painLevel;
    }

    public void setPulses(String pulses) {
        this.pulses = pulses;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    /**
     * Setters store the text unchanged; conversion happens only in parseThreeSingle.
     */
    public void setaTem(String aTem) {
        this.aTem = aTem;
    }

    public void setmTep(String mTep) {
        this.mTep = mTep;
    }

    public void setrTem(String rTem) {
        this.rTem = rTem;
    }


    /**
     * Typed counterpart of the outer fields, filled by parseThreeSingle. Boxed Integer and Float
     * are used so an unparseable reading stays null instead of becoming zero.
     */
    public static class ParseThreeSingle {
        /**
         * Holds whatever StringUtils.stringToDate returned for the raw recordDate.
         */
        private Date recordDate;
        /**
         * Whole numbers only, because the source text goes through Integer.parseInt.
         */
        private Integer afterOpsDays;
        private Integer days;
        /**
         * Float fields are filled from Float.parseFloat, so values such as "NaN" or "Infinity"
         * parse successfully and are stored as those special floats.
         */
        private Float mTep;
        private Float rTem;
        private Float aTem;
        private Float earTem;
        private Float pulses;
        private Float breath;
        private Float painLevel;
        private Float hearTrate;

        public Integer getAfterOpsDays() {
            return afterOpsDays;
        }

        public Float getBreath() {
            return breath;
        }

        public Integer getDays() {
            return days;
        }

        public Float getEarTem() {
            return earTem;
        }

        public Float getHearTrate() {
            return hearTrate;
        }

        public Float getPainLevel() {
            return painLevel;
        }

        public Float getPulses() {
            return pulses;
        }

        public Date getRecordDate() {
            return recordDate;
        }

        public Float getaTem() {
            return aTem;
        }

        public Float getmTep() {
            return mTep;
        }

        public Float getrTem() {
            return rTem;
        }


        public void setAfterOpsDays(Integer afterOpsDays) {
            this.afterOpsDays = afterOpsDays;
        }

        public void setBreath(Float breath) {
            this.breath = breath;
        }

        public void setDays(Integer days) {
            this.days = days;
        }

        public void setEarTem(Float earTem) {
            this.earTem = earTem;
        }

        public void setHearTrate(Float hearTrate) {
            this.hearTrate = hearTrate;
        }

        public void setPainLevel(Float painLevel) {
            this.painLevel = painLevel;
        }

        public void setPulses(Float pulses) {
            this.pulses = pulses;
        }

        public void setRecordDate(Date recordDate) {
            this.recordDate = recordDate;
        }

        public void setaTem(Float aTem) {
            this.aTem = aTem;
        }

        public void setmTep(Float mTep) {
            this.mTep = mTep;
        }

        public void setrTem(Float rTem) {
            this.rTem = rTem;
        }
    }
}

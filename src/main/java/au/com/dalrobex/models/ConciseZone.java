/*
 * Holds the settings of one parking zone: name, stay limits, authority, offline and prepaid flags,
 * pre-booking hours, surcharge text, description, tariff start time and the durations a user may
 * pick. The two constructors fill the core fields, and the rest are set afterwards through
 * setters. The String overload of setAllowedDurations turns a comma-separated list into a sorted
 * Integer array with no duplicates. The array overload stores whatever array it is given, as it
 * is.
 */
package au.com.dalrobex.models;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class ConciseZone {
    private String name;
    private int minStay;
    private int maxStay;
    private boolean allDayParking;
    private Integer authorityId;
    private boolean isOfflineZone;
    private boolean isPrepaidZone;
    /**
     * Stays 0 when the five-argument constructor is used.
     */
    private int PreBookHoursInAdvance;
    /**
     * May be null, and the getter carries the same annotation, so callers must check before
     * displaying it.
     */
    @Nullable
    private String SurchargeToDisplay;
    private String zoneDesc;
    private boolean allowDurationSelect;
    /**
     * Null until a setter runs. After the String setter runs, it is sorted ascending and holds no
     * duplicates.
     */
    private Integer[] allowedDurations;
    private String tariffStartTime;

    /**
     * Leaves isOfflineZone and isPrepaidZone false, PreBookHoursInAdvance at 0, and the
     * description, durations, tariff start time and surcharge fields null.
     */
    public ConciseZone(String name, int minStay, int maxStay, boolean allDayParking, Integer authorityId) {
        this.name = name;
        this.minStay = minStay;
        this.maxStay = maxStay;
        this.allDayParking = allDayParking;
        this.authorityId = authorityId;
    }

    public ConciseZone(String name, int minStay, int maxStay, boolean allDayParking, Integer authorityId, boolean isOfflineZone, boolean isPrepaidZone, int PreBookHoursInAdvance) {
        this.name = name;
        this.minStay = minStay;
        this.maxStay = maxStay;
        this.allDayParking = allDayParking;
        this.authorityId = authorityId;
        this.isOfflineZone = isOfflineZone;
        this.isPrepaidZone = isPrepaidZone;
        this.PreBookHoursInAdvance = PreBookHoursInAdvance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinStay() {
        return minStay;
    }

    public void setMinStay(int minStay) {
        this.minStay = minStay;
    }

    public int getMaxStay() {
        return maxStay;
    }

    public void setMaxStay(int maxStay) {
        this.maxStay = maxStay;
    }

    public boolean isAllDayParking() {
        return allDayParking;
    }

    public void setAllDayParking(boolean allDayParking) {
        this.allDayParking = allDayParking;
    }

    public Integer getAuthorityId() {
        return authorityId;
    }

    public void setAuthorityId(Integer authorityId) {
        this.authorityId = authorityId;
    }

    public String getZoneDesc() {
        return zoneDesc;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }

    public boolean isAllowDurationSelect() {
        return allowDurationSelect;
    }

    public void setAllowDurationSelect(boolean allowDurationSelect) {
        this.allowDurationSelect = allowDurationSelect;
    }

    /**
     * Returns the field array itself, so a caller that changes its elements changes this zone.
     */
    public Integer[] getAllowedDurations() {
        return allowedDurations;
    }

    public void setAllowedDurations(Integer[] allowedDurations) {
        this.allowedDurations = allowedDurations;
    }

    /**
     * Null or empty input leaves the current array untouched. So does input made only of commas,
     * such as ",,", because split drops trailing empty strings and returns length 0.
     */
    public void setAllowedDurations(String allowedDurations) {
        if (!TextUtils.isEmpty(allowedDurations) && allowedDurations.split(",").length > 0) {
            String[] allowedDurationStrings = allowedDurations.split(",");
            Set<Integer> allowedDurationsSet = new HashSet<>(allowedDurationStrings.length);
            for (int i = 0; i < allowedDurationStrings.length; i++) {
                try {
                    // Tokens are parsed without trimming, so " 15" or "abc" throws and is skipped,
                    // and the set absorbs duplicates. For example, "30,15,abc,30" collects {15,
                    // 30}.
                    allowedDurationsSet.add(Integer.parseInt(allowedDurationStrings[i]));
                } catch (NumberFormatException e) {
                    //do nothing
                }
            }
            // The array is sized to the set, so toArray fills this very array instead of
            // allocating a new one. If every token failed, the field becomes an empty array, not
            // null.
            this.allowedDurations = new Integer[allowedDurationsSet.size()];
            List<Integer> durationList = Arrays.asList(allowedDurationsSet.toArray(this.allowedDurations));
            // Arrays.asList is a view over that same array, so the sort reorders the field
            // directly, and the toArray after it writes the same order back. For example, "30,15"
            // ends as [15, 30].
            Collections.sort(durationList);
            durationList.toArray(this.allowedDurations);
        }
    }

    public String getTariffStartTime() {
        return tariffStartTime;
    }

    public void setTariffStartTime(String tariffStartTime) {
        this.tariffStartTime = tariffStartTime;
    }

    public boolean isOfflineZone() {
        return isOfflineZone;
    }

    public void setOfflineZone(boolean offlineZone) {
        isOfflineZone = offlineZone;
    }

    public boolean isPrepaidZone() {
        return isPrepaidZone;
    }

    public void setPrepaidZone(boolean prepaidZone) {
        isPrepaidZone = prepaidZone;
    }

    public int getPreBookHoursInAdvance() {
        return PreBookHoursInAdvance;
    }

    public void setPreBookHoursInAdvance(int preBookHoursInAdvance) {
        PreBookHoursInAdvance = preBookHoursInAdvance;
    }


    @Nullable
    public String getSurchargeToDisplay() {
        return SurchargeToDisplay;
    }

    public void setSurchargeToDisplay(@Nullable String SurchargeToDisplay) {
        this.SurchargeToDisplay = SurchargeToDisplay;
    }
}

/*
 * Holds targeting values; one shared instance sits at CAS.targetingOptions. Every field starts
 * unset (null or 0), and each setter stores the given value as it is, with no checks.
 */
package com.cleversolutions.ads;

import android.location.Location;

import java.util.Set;

/**
 * Targeting data the app gives for ad requests.
 */
public class TargetingOptions {
    /**
     * gender starts at 0, which matches neither code.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private String userID;
    private int gender;
    private int age;
    private Location location;
    private String contentUrl;
    private Set<String> keywords;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    /**
     * The set is kept by reference, so later changes to the caller's set show through here.
     */
    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }
}

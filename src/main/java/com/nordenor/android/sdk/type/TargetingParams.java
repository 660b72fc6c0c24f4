package com.nordenor.android.sdk.type;

import android.location.Location;

import java.util.List;

/**
 * What the app tells about its user; each adapter hands the parts its network takes on to it.
 * Unset values are null, an age of 0 means unknown.
 */
public class TargetingParams {

    private Location location;
    private int age;
    private Gender gender;
    private String language;
    private boolean forChildren;
    private List<String> interests;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isForChildren() {
        return forChildren;
    }

    public void setForChildren(boolean forChildren) {
        this.forChildren = forChildren;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }
}

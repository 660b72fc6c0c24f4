// Stand-in for the Inneractive ad SDK (not served by any registry): the user's targeting, which an
// ad request carries.
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
    public enum Gender { MALE, FEMALE }

    private Integer age;
    private Gender gender;
    private String zipCode;

    public InneractiveUserConfig setAge(int age) {
        this.age = age;
        return this;
    }

    public InneractiveUserConfig setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public InneractiveUserConfig setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    /** The fields that are set, such as "age 25, MALE, zip 10001". */
    @Override public String toString() {
        StringBuilder text = new StringBuilder();
        if (age != null) text.append(", age ").append(age);
        if (gender != null) text.append(", ").append(gender);
        if (zipCode != null) text.append(", zip ").append(zipCode);
        return text.length() == 0 ? "" : text.substring(2);
    }
}

// Stand-in for the myTarget SDK (not served by any registry): the user's data sent with a
// request. Gender: 1 male, 2 female; 0 and null mean not set.
package com.my.target.ads;

public class CustomParams {
    private int age, gender;
    private String lang;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public String toString() {
        return "age " + age + ", gender " + gender + ", lang " + lang;
    }
}

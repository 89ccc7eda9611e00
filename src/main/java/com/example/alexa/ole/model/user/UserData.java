/*
 * User profile fields (name, age, gender and avatar), all held as strings, so age is text and not
 * a number.
 */
package com.example.alexa.ole.model.user;

public class UserData {
    private String name;
    private String age;
    private String gender;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }
}

package com.example.alexa.ole.model.user;

public class UserData {
    private String email;
    private String name;
    private String age;
    private String gender;
    private String avatar;

    public String getEmail() {
        return email;
    }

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

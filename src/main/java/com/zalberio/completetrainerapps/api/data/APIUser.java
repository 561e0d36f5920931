package com.zalberio.completetrainerapps.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account as the server returns it. uid and secret authenticate every later call.
 * A student belongs to a school; homeCustomization lists, comma separated, the home cards shown
 * to the student in place of the default ones (custom programs as "cp:" plus the program uid).
 */
public class APIUser {
    public static final int NAME_MAXIMUM_LENGTH = 30;

    public int uid;
    public String secret;
    public String name;
    public String email;
    public String avatarUrl;
    public boolean student;
    public String schoolName;
    public String homeCustomization;
    public List<UserLicense> licenses = new ArrayList<>();

    public int getUID() {
        return uid;
    }

    public String getSecret() {
        return secret;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isAStudent() {
        return student;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String[] getHomeCustomizationArray() {
        if (homeCustomization == null || homeCustomization.trim().isEmpty()) {
            return new String[0];
        }
        return homeCustomization.trim().split("\\s*,\\s*");
    }
}

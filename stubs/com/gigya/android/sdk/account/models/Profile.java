/*
 * Stand-in for the Gigya Android SDK and its sign-in service, which the registry does not serve.
 */
package com.gigya.android.sdk.account.models;

/**
 * An account's profile, filled from its JSON by field name.
 */
public class Profile {

    private String firstName;
    private String lastName;
    private String email;
    private Integer age;
    private Integer birthDay;
    private Integer birthMonth;
    private Integer birthYear;
    private Long followingCount;
    private String gender;
    private String city;
    private String state;
    private String country;
    private String zip;
    private String photoURL;
    private String thumbnailURL;
    private String interests;
    private String languages;
    private String address;
    private String honors;
    private String bio;
    private String industry;
    private String religion;
    private String interestedIn;
    private String relationshipStatus;
    private String hometown;
    private String locale;
    private String verified;
    private String timezone;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Integer getAge() {
        return age;
    }

    public Integer getBirthDay() {
        return birthDay;
    }

    public Integer getBirthMonth() {
        return birthMonth;
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    public Long getFollowingCount() {
        return followingCount;
    }

    public String getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getInterests() {
        return interests;
    }

    public String getLanguages() {
        return languages;
    }

    public String getAddress() {
        return address;
    }

    public String getHonors() {
        return honors;
    }

    public String getBio() {
        return bio;
    }

    public String getIndustry() {
        return industry;
    }

    public String getReligion() {
        return religion;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public String getHometown() {
        return hometown;
    }

    public String getLocale() {
        return locale;
    }

    public String getVerified() {
        return verified;
    }

    public String getTimezone() {
        return timezone;
    }
}

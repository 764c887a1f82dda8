package com.valvozo.android.api.storage;

/**
 * User details sent with each session.
 */
public interface ColorTvUserProfile {

    void setAge(int age);

    void setGender(Gender gender);

    void setKeywords(String keywords);

    enum Gender {
        MALE,
        FEMALE
    }
}

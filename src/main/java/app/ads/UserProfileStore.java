/*
 * Saves the user's age, gender and keywords in a private preferences file, each under its
 * ProfileKey name. Unset values read back as -1 for age, null for gender and an empty string for
 * keywords.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvozo.android.api.storage.ColorTvUserProfile;

public class UserProfileStore implements ColorTvUserProfile {
    private final SharedPreferences prefs;

    public UserProfileStore(Context context) {
        this.prefs = context.getSharedPreferences("com.valvozo.android.storage.UserProfile", Context.MODE_PRIVATE);
    }

    @Override
    public void setAge(int age) {
        prefs.edit().putInt(ProfileKey.AGE.name(), age).apply();
    }

    @Override
    public void setGender(Gender gender) {
        // Gender is stored by its enum name, so getGender returns that name as text.
        prefs.edit().putString(ProfileKey.GENDER.name(), gender.name()).apply();
    }

    @Override
    public void setKeywords(String keywords) {
        prefs.edit().putString(ProfileKey.KEYWORDS.name(), keywords).apply();
    }

    public int getAge() {
        return prefs.getInt(ProfileKey.AGE.name(), -1);
    }

    public String getGender() {
        return prefs.getString(ProfileKey.GENDER.name(), null);
    }

    public String getKeywords() {
        return prefs.getString(ProfileKey.KEYWORDS.name(), "");
    }

    private enum ProfileKey {
        AGE,
        GENDER,
        KEYWORDS,
    }
}

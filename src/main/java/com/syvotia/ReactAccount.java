/*
 * Converts a CustomAccount into React Native WritableMaps for JavaScript. exportAccount writes the
 * top-level account fields and nests profile and data maps, built by exportProfile and exportData,
 * only when those objects exist. Each section is a new map filled directly from the SDK getters.
 */
package com.syvotia;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.gigya.android.sdk.account.models.Profile;

class ReactAccount {

    static WritableMap exportProfile (Profile profile) {

        WritableMap profileData = Arguments.createMap();

        profileData.putString("firstName", profile.getFirstName());
        profileData.putString("lastName", profile.getLastName());
        profileData.putString("email", profile.getEmail());

        // An unset numeric field is left out on its own; the fields after it are still written.
        try {
            // If one of these puts throws, the remaining numeric fields in this block are skipped,
            // while the string fields after the catch are still written.
            if (profile.getAge() != null) profileData.putInt("age", profile.getAge());
            if (profile.getBirthDay() != null) profileData.putInt("birthDay", profile.getBirthDay());
            if (profile.getBirthMonth() != null) profileData.putInt("birthMonth", profile.getBirthMonth());
            if (profile.getBirthYear() != null) profileData.putInt("birthYear", profile.getBirthYear());
            // WritableMap has no long setter, so the count goes through longValue() and is widened
            // to double. Any fractional part is dropped first, so 12.7 would be stored as 12.0.
            if (profile.getFollowingCount() != null) profileData.putDouble("followingCount", profile.getFollowingCount().longValue());

        } catch (Exception e){

        }

        profileData.putString("gender", profile.getGender());
        profileData.putString("city", profile.getCity());
        profileData.putString("state", profile.getState());
        profileData.putString("country", profile.getCountry());
        profileData.putString("zip", profile.getZip());
        profileData.putString("photoURL", profile.getPhotoURL());
        profileData.putString("thumbnailURL", profile.getThumbnailURL());
        profileData.putString("interests", profile.getInterests());
        profileData.putString("languages", profile.getLanguages());
        profileData.putString("address", profile.getAddress());
        profileData.putString("honors", profile.getHonors());
        profileData.putString("bio", profile.getBio());
        profileData.putString("industry", profile.getIndustry());
        profileData.putString("religion", profile.getReligion());
        profileData.putString("interestedIn", profile.getInterestedIn());
        profileData.putString("relationshipStatus", profile.getRelationshipStatus());
        profileData.putString("hometown", profile.getHometown());
        profileData.putString("locale", profile.getLocale());
        profileData.putString("verified", profile.getVerified());
        profileData.putString("timezone", profile.getTimezone());

        return profileData;
    }

    static WritableMap exportData(CustomAccount.CustomData data) {

        WritableMap customData = Arguments.createMap();

        customData.putString("BEInterests", data.getBEInterests());
        customData.putString("BEWork", data.getBEWork());
        customData.putString("BEWorkGooglePlaceID", data.getBEWorkGooglePlaceID());
        customData.putString("BEHasFilledDetails", data.getBEHasFilledDetails());
        customData.putString("SFMCGlobalID", data.getSFMCGlobalID());

        return customData;
    }

    static WritableMap exportAccount(CustomAccount account) {

        WritableMap accountData = Arguments.createMap();

        accountData.putString("socialProviders", account.getSocialProviders());
        accountData.putString("UID", account.getUID());
        accountData.putBoolean("isActive", account.isActive());
        // isVerified and verified both read getVerified(), so JS receives the same value under two
        // keys.
        accountData.putString("isVerified", account.getVerified());
        accountData.putString("loginProvider", account.getLoginProvider());
        accountData.putString("verified", account.getVerified());
        accountData.putString("lastLogin", account.getLastLogin());

        // When profile or data is null its key is left out entirely instead of being set to null,
        // so JS should check that the key exists.
        if (account.getProfile() != null) {

            WritableMap profileData = exportProfile(account.getProfile());

            accountData.putMap("profile", profileData);
        }

        if(account.getData() != null) {

            accountData.putMap("data", exportData(account.getData()));

        }

        return accountData;
    }


}

package com.syvotia;

import com.facebook.react.bridge.WritableMap;
import com.gigya.android.sdk.account.models.GigyaAccount;

/**
 * The app's account model: the SDK's account with the app's custom data, filled from the account
 * JSON by field name.
 */
public class CustomAccount extends GigyaAccount {

    private CustomData data;

    public CustomData getData() {
        return data;
    }

    /**
     * The map that every account result and onAccountChange event carries to JS.
     */
    public WritableMap toParams() {
        return ReactAccount.exportAccount(this);
    }

    public static class CustomData {

        private String BEInterests;
        private String BEWork;
        private String BEWorkGooglePlaceID;
        private String BEHasFilledDetails;
        private String SFMCGlobalID;

        public String getBEInterests() {
            return BEInterests;
        }

        public String getBEWork() {
            return BEWork;
        }

        public String getBEWorkGooglePlaceID() {
            return BEWorkGooglePlaceID;
        }

        public String getBEHasFilledDetails() {
            return BEHasFilledDetails;
        }

        public String getSFMCGlobalID() {
            return SFMCGlobalID;
        }
    }
}

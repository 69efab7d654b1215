/*
 * Holds the two Room entities for member details, one for the host backend and one for Archtics.
 * Each is stored as a row keyed by its member id, with the country flattened into prefixed
 * columns. The Archtics list of related accounts is stored in one TEXT column through the
 * converter named on that entity.
 */
package com.dranotix.presencesdk.login;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.dranotix.presencesdk.datastore.room.converters.TmxArchticsMemberInfoConverter;

import java.util.List;

/** The signed-in member's account details on each backend, as they are stored. */
public class TmxAccountDetailsResponseBody {

    @Entity
    public static class TmxHostMemberInfo {
        /**
         * Defaults to the empty string, so the non-null key holds a value even before the details
         * are filled in.
         */
        @PrimaryKey
        @NonNull
        public String mHostMemberId = "";
        public String mPostalCode;
        public String mMarket;
        public String mFirstName;
        public String mLastName;
        public String mPreferredLang;
        public String mEmail;
        public boolean mDoNotSell;
        /**
         * Stored as the columns country_mId and country_mStandard; when both are null, Room reads
         * the object back as null.
         */
        @Embedded(prefix = "country_")
        public Country mCountry;

        public static class Country {
            public int mId;
            public String mStandard;
        }
    }

    @Entity
    @TypeConverters(TmxArchticsMemberInfoConverter.class)
    public static class TmxArchticsMemberInfo {
        /**
         * Same empty-string default as the host key, so an Archtics row never has a null id.
         */
        @PrimaryKey
        @NonNull
        public String mArchticsMemberId = "";
        public String mMemberType;
        public boolean mCanEdit;
        public boolean mCanEditPassword;
        public String mEmail;
        public String mFirstName;
        public String mMiddleName;
        public String mLastName;
        public String mPhone;
        public String mCompanyName;
        public String mPostalCode;
        public String mBirthDate;
        public String mGender;
        public String mTitle;
        public String mTermsOfUseVersion;
        public boolean mIsTouAcceptanceRequired;
        public boolean mCanTransfer;
        public boolean mCanResale;
        public boolean mCanRender;
        public boolean mHasInventory;
        public boolean mIsUsingTemporaryPassword;
        public boolean mCanSitWithFriendsInVenue;
        public boolean mCanReturnTicketInVenue;
        public boolean mCanUpgradeInVenue;
        public boolean mDoNotSell;
        /**
         * Lands in the TEXT column mMemberRelatedAccounts through the class's type converter.
         */
        public List<MemberRelatedAccount> mMemberRelatedAccounts;
        @Embedded(prefix = "country_")
        public Country mCountry;

        public static class Country {
            public String mCountryId;
            public String mName;
        }

        /** Another member account related to this one. */
        public static class MemberRelatedAccount {
            public String mMemberId;
            public String mName;
        }
    }
}

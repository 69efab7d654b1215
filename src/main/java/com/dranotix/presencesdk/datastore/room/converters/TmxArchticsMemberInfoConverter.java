/*
 * Converts a list of MemberRelatedAccount objects to a JSON string with Gson and back, so Room can
 * store the whole list in one text column.
 */
package com.dranotix.presencesdk.datastore.room.converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo.MemberRelatedAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * converter for list, list will be written as a single JSON string in a cell
 */
public class TmxArchticsMemberInfoConverter {

    @TypeConverter
    public String fromRelatedMemberList(List<MemberRelatedAccount> relatedAccountList) {
        // A null list is stored as an empty string rather than SQL NULL.
        if (relatedAccountList == null) {
            return "";
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<MemberRelatedAccount>>() {
        }.getType();
        String json = gson.toJson(relatedAccountList, type);
        return json;
    }

    @TypeConverter
    public List<MemberRelatedAccount> toRelatedMemberList(String relatedAccountList) {
        // Only an SQL NULL cell takes this branch and gives an empty list; an empty string goes on
        // to Gson.
        if (relatedAccountList == null) {
            return (new ArrayList<>());
        }
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type so Gson builds MemberRelatedAccount
        // objects.
        java.lang.reflect.Type type = new TypeToken<List<MemberRelatedAccount>>() {}.getType();
        List<MemberRelatedAccount> relatedAccounts = gson.fromJson(relatedAccountList, type);

        return relatedAccounts;
    }

}

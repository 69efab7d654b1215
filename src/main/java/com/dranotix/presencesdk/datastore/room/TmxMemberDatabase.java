/*
 * Declares the Room database that holds the two member tables, one row per host member and one per
 * Archtics member, each keyed by its member id. Callers reach the rows only through the two DAOs
 * it returns.
 */
package com.dranotix.presencesdk.datastore.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dranotix.presencesdk.datastore.room.dao.TmxArchticsMemberDao;
import com.dranotix.presencesdk.datastore.room.dao.TmxHostMemberDao;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxHostMemberInfo;

/** The stored account details of the signed-in members. */
@Database(entities = {TmxHostMemberInfo.class, TmxArchticsMemberInfo.class}, version = 1, exportSchema = false)
public abstract class TmxMemberDatabase extends RoomDatabase {

    public abstract TmxHostMemberDao hostMemberDao();

    public abstract TmxArchticsMemberDao archticsMemberDao();
}

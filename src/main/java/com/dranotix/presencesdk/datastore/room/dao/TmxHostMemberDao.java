/*
 * Room DAO over the host member table, keyed by host member id. Inserting an existing id
 * overwrites that row, and delete matches on the key alone.
 */
package com.dranotix.presencesdk.datastore.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxHostMemberInfo;

import java.util.List;

@Dao
public interface TmxHostMemberDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMember(TmxHostMemberInfo hostMember);

    @Delete
    void deleteMember(TmxHostMemberInfo member);

    @Query("DELETE FROM TmxHostMemberInfo")
    void deleteAllMembers();

    @Query("SELECT * FROM TmxHostMemberInfo")
    List<TmxHostMemberInfo> getAllMembers();
}

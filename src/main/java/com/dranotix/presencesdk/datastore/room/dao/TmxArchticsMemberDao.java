/*
 * Room DAO over the Archtics member table. Inserting replaces any row with the same member id,
 * delete removes the row whose key matches the given member's, and the two queries clear or read
 * the whole table.
 */
package com.dranotix.presencesdk.datastore.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo;

import java.util.List;

@Dao
public interface TmxArchticsMemberDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMember(TmxArchticsMemberInfo member);

    @Delete
    void deleteMember(TmxArchticsMemberInfo member);

    @Query("DELETE FROM TmxArchticsMemberInfo")
    void deleteAllMembers();

    @Query("SELECT * FROM TmxArchticsMemberInfo")
    List<TmxArchticsMemberInfo> getAllMembers();
}

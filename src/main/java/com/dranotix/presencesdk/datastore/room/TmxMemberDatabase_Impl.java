/*
 * Room database implementation that creates, drops and opens the two member tables and builds the
 * SQLite helper from the configuration. It also tracks both tables for invalidation and hands out
 * one lazily built DAO of each kind. The open helper runs createAllTables on a fresh file and
 * checks the stored identity hash against the one given here. The app's callbacks are told of
 * create, open and destructive migration.
 */
package com.dranotix.presencesdk.datastore.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dranotix.presencesdk.datastore.room.dao.TmxArchticsMemberDao;
import com.dranotix.presencesdk.datastore.room.dao.TmxArchticsMemberDao_Impl;
import com.dranotix.presencesdk.datastore.room.dao.TmxHostMemberDao;
import com.dranotix.presencesdk.datastore.room.dao.TmxHostMemberDao_Impl;

import java.util.HashMap;
import java.util.Set;

public final class TmxMemberDatabase_Impl extends TmxMemberDatabase {
  /**
   * Volatile so the unlocked first check in hostMemberDao sees a DAO that another thread has fully
   * built.
   */
  private volatile TmxHostMemberDao _tmxHostMemberDao;

  private volatile TmxArchticsMemberDao _tmxArchticsMemberDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column names mirror the entity's fields, the embedded Country adds country_-prefixed
        // columns, and boolean fields are stored as INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TmxHostMemberInfo` (`mHostMemberId` TEXT NOT NULL, `mPostalCode` TEXT, `mMarket` TEXT, `mFirstName` TEXT, `mLastName` TEXT, `mPreferredLang` TEXT, `mEmail` TEXT, `mDoNotSell` INTEGER NOT NULL, `country_mId` INTEGER, `country_mStandard` TEXT, PRIMARY KEY(`mHostMemberId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TmxArchticsMemberInfo` (`mArchticsMemberId` TEXT NOT NULL, `mMemberType` TEXT, `mCanEdit` INTEGER NOT NULL, `mCanEditPassword` INTEGER NOT NULL, `mEmail` TEXT, `mFirstName` TEXT, `mMiddleName` TEXT, `mLastName` TEXT, `mPhone` TEXT, `mCompanyName` TEXT, `mPostalCode` TEXT, `mBirthDate` TEXT, `mGender` TEXT, `mTitle` TEXT, `mTermsOfUseVersion` TEXT, `mIsTouAcceptanceRequired` INTEGER NOT NULL, `mCanTransfer` INTEGER NOT NULL, `mCanResale` INTEGER NOT NULL, `mCanRender` INTEGER NOT NULL, `mHasInventory` INTEGER NOT NULL, `mIsUsingTemporaryPassword` INTEGER NOT NULL, `mCanSitWithFriendsInVenue` INTEGER NOT NULL, `mCanReturnTicketInVenue` INTEGER NOT NULL, `mCanUpgradeInVenue` INTEGER NOT NULL, `mDoNotSell` INTEGER NOT NULL, `mMemberRelatedAccounts` TEXT, `country_mCountryId` TEXT, `country_mName` TEXT, PRIMARY KEY(`mArchticsMemberId`))");
        // Room's bookkeeping table; the row written next records the schema identity that the open
        // helper checks on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e5c9d311ccc5e305682b9d0fdb3654c4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this on a destructive migration. The tables are dropped before the callbacks
        // are told, so the callbacks see the emptied schema.
        _db.execSQL("DROP TABLE IF EXISTS `TmxHostMemberInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `TmxArchticsMemberInfo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is initialised and the callbacks run, so both find the open
        // database in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "e5c9d311ccc5e305682b9d0fdb3654c4", "e5c9d311ccc5e305682b9d0fdb3654c4");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names are registered, so observers are told when either table changes; there are
    // no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TmxHostMemberInfo","TmxArchticsMemberInfo");
  }

  @Override
  public void clearAllTables() {
    // Unless the builder allowed main-thread queries, calling this on the main thread throws
    // before anything is deleted.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TmxHostMemberInfo`");
      _db.execSQL("DELETE FROM `TmxArchticsMemberInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the log is checkpointed. Then VACUUM shrinks the file unless
      // an outer transaction of the caller is still running, because VACUUM cannot run inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TmxHostMemberDao hostMemberDao() {
    if (_tmxHostMemberDao != null) {
      return _tmxHostMemberDao;
    } else {
      // The lock is taken only while the DAO is missing, and the second check stops two threads
      // from each building one.
      synchronized(this) {
        if(_tmxHostMemberDao == null) {
          _tmxHostMemberDao = new TmxHostMemberDao_Impl(this);
        }
        return _tmxHostMemberDao;
      }
    }
  }

  @Override
  public TmxArchticsMemberDao archticsMemberDao() {
    // Same lazy, locked construction as hostMemberDao, here for the Archtics DAO.
    if (_tmxArchticsMemberDao != null) {
      return _tmxArchticsMemberDao;
    } else {
      synchronized(this) {
        if(_tmxArchticsMemberDao == null) {
          _tmxArchticsMemberDao = new TmxArchticsMemberDao_Impl(this);
        }
        return _tmxArchticsMemberDao;
      }
    }
  }
}

/*
 * Stores host member records in a SQLite table through Room and reads them back. It can insert a
 * member (replacing any row it conflicts with), delete one member by its mHostMemberId, clear the
 * table, and load every row. Each write runs in its own transaction on __db, which is marked
 * successful only after the statement runs and is ended in a finally block, so a thrown exception
 * rolls the write back. The nested Country object is flattened into the country_mId and
 * country_mStandard columns on write and rebuilt from them on read. The three statement holders
 * are built once in the constructor and reused by every call.
 */
package com.dranotix.presencesdk.datastore.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxHostMemberInfo;

import java.util.ArrayList;
import java.util.List;

public final class TmxHostMemberDao_Impl implements TmxHostMemberDao {
  private final RoomDatabase __db;

  /**
   * Writes all ten columns of one member. Because of "OR REPLACE", a row that clashes with an
   * existing row on a unique or primary key overwrites that row instead of failing.
   */
  private final EntityInsertionAdapter<TmxHostMemberInfo> __insertionAdapterOfTmxHostMemberInfo;

  private final EntityDeletionOrUpdateAdapter<TmxHostMemberInfo> __deletionAdapterOfTmxHostMemberInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMembers;

  public TmxHostMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTmxHostMemberInfo = new EntityInsertionAdapter<TmxHostMemberInfo>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 10 in bind() and the names looked up in
        // getAllMembers, so adding or reordering a column means changing all three places
        // together.
        return "INSERT OR REPLACE INTO `TmxHostMemberInfo` (`mHostMemberId`,`mPostalCode`,`mMarket`,`mFirstName`,`mLastName`,`mPreferredLang`,`mEmail`,`mDoNotSell`,`country_mId`,`country_mStandard`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TmxHostMemberInfo value) {
        if (value.mHostMemberId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mHostMemberId);
        }
        if (value.mPostalCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mPostalCode);
        }
        if (value.mMarket == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mMarket);
        }
        if (value.mFirstName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mFirstName);
        }
        if (value.mLastName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mLastName);
        }
        if (value.mPreferredLang == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mPreferredLang);
        }
        if (value.mEmail == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mEmail);
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and getAllMembers reads any nonzero value back as true.
        _tmp = value.mDoNotSell ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final TmxHostMemberInfo.Country _tmpCountry = value.mCountry;
        // A null Country writes NULL to both country columns. getAllMembers turns "both NULL" back
        // into a null Country, so a null survives the round trip.
        if (_tmpCountry != null) {
          stmt.bindLong(9, _tmpCountry.mId);
          // A Country whose mStandard is null still stores its mId, for example (7, NULL). It
          // reads back as a Country with mId 7 and a null mStandard.
          if (_tmpCountry.mStandard == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCountry.mStandard);
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
    // Matches rows by mHostMemberId alone, and every other field of the passed object is ignored.
    // A null id binds NULL, and in SQL "= NULL" matches no row, so nothing is deleted.
    this.__deletionAdapterOfTmxHostMemberInfo = new EntityDeletionOrUpdateAdapter<TmxHostMemberInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TmxHostMemberInfo` WHERE `mHostMemberId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TmxHostMemberInfo value) {
        if (value.mHostMemberId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mHostMemberId);
        }
      }
    };
    // One compiled statement is shared across calls. Every acquire() must be paired with a
    // release() so the statement can be handed out again.
    this.__preparedStmtOfDeleteAllMembers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TmxHostMemberInfo";
        return _query;
      }
    };
  }

  @Override
  public void insertMember(final TmxHostMemberInfo hostMember) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
      // back.
      __insertionAdapterOfTmxHostMemberInfo.insert(hostMember);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMember(final TmxHostMemberInfo member) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows is not returned, so deleting a member that is not stored
      // completes silently.
      __deletionAdapterOfTmxHostMemberInfo.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMembers() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in finally after
    // endTransaction, so it goes back to the shared holder even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMembers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMembers.release(_stmt);
    }
  }

  @Override
  public List<TmxHostMemberInfo> getAllMembers() {
    final String _sql = "SELECT * FROM TmxHostMemberInfo";
    // The query takes zero bind arguments because it selects every row without a filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. A missing column throws here
      // instead of misreading rows later.
      final int _cursorIndexOfMHostMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "mHostMemberId");
      final int _cursorIndexOfMPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mPostalCode");
      final int _cursorIndexOfMMarket = CursorUtil.getColumnIndexOrThrow(_cursor, "mMarket");
      final int _cursorIndexOfMFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "mFirstName");
      final int _cursorIndexOfMLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "mLastName");
      final int _cursorIndexOfMPreferredLang = CursorUtil.getColumnIndexOrThrow(_cursor, "mPreferredLang");
      final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "mEmail");
      final int _cursorIndexOfMDoNotSell = CursorUtil.getColumnIndexOrThrow(_cursor, "mDoNotSell");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_mId");
      final int _cursorIndexOfMStandard = CursorUtil.getColumnIndexOrThrow(_cursor, "country_mStandard");
      // The list is sized to the row count, so an empty table returns an empty list, never null.
      final List<TmxHostMemberInfo> _result = new ArrayList<TmxHostMemberInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TmxHostMemberInfo _item;
        final String _tmpMHostMemberId;
        _tmpMHostMemberId = _cursor.getString(_cursorIndexOfMHostMemberId);
        final String _tmpMPostalCode;
        _tmpMPostalCode = _cursor.getString(_cursorIndexOfMPostalCode);
        final String _tmpMMarket;
        _tmpMMarket = _cursor.getString(_cursorIndexOfMMarket);
        final String _tmpMFirstName;
        _tmpMFirstName = _cursor.getString(_cursorIndexOfMFirstName);
        final String _tmpMLastName;
        _tmpMLastName = _cursor.getString(_cursorIndexOfMLastName);
        final String _tmpMPreferredLang;
        _tmpMPreferredLang = _cursor.getString(_cursorIndexOfMPreferredLang);
        final String _tmpMEmail;
        _tmpMEmail = _cursor.getString(_cursorIndexOfMEmail);
        final boolean _tmpMDoNotSell;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMDoNotSell);
        _tmpMDoNotSell = _tmp != 0;
        final TmxHostMemberInfo.Country _tmpCountry;
        // Country becomes null only when both of its columns are NULL. If either column has a
        // value, a Country object is built.
        if (_cursor.isNull(_cursorIndexOfMId) && _cursor.isNull(_cursorIndexOfMStandard)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = new TmxHostMemberInfo.Country();
          _tmpCountry.mId = _cursor.getInt(_cursorIndexOfMId);
          _tmpCountry.mStandard = _cursor.getString(_cursorIndexOfMStandard);
        }
        _item = new TmxHostMemberInfo();
        _item.mHostMemberId = _tmpMHostMemberId;
        _item.mPostalCode = _tmpMPostalCode;
        _item.mMarket = _tmpMMarket;
        _item.mFirstName = _tmpMFirstName;
        _item.mLastName = _tmpMLastName;
        _item.mPreferredLang = _tmpMPreferredLang;
        _item.mEmail = _tmpMEmail;
        _item.mDoNotSell = _tmpMDoNotSell;
        _item.mCountry = _tmpCountry;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

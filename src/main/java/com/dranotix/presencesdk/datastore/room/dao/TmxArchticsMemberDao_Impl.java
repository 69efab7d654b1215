/*
 * Persists TmxArchticsMemberInfo rows in one Room table: it inserts or replaces a member, deletes
 * one by member id or deletes them all, and reads every row back. The constructor builds three
 * reusable statement helpers over the shared RoomDatabase. Each write method wraps its helper in a
 * begin/success/end transaction, so a thrown exception rolls the change back. Booleans are stored
 * as 1 or 0, and the related-account list goes through the shared converter as one JSON text
 * column. The nested Country is flattened into two prefixed columns that getAllMembers folds back
 * into an object.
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

import com.dranotix.presencesdk.datastore.room.converters.TmxArchticsMemberInfoConverter;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo.Country;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo.MemberRelatedAccount;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TmxArchticsMemberDao_Impl implements TmxArchticsMemberDao {
  /**
   * Database that every helper and method runs against; all transactions begin and end on it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement used by insertMember; its 28 placeholders
   * match the column list in order.
   */
  private final EntityInsertionAdapter<TmxArchticsMemberInfo> __insertionAdapterOfTmxArchticsMemberInfo;

  /**
   * One converter instance, shared by bind and getAllMembers, turns the related-account list into
   * JSON and back.
   */
  private final TmxArchticsMemberInfoConverter __tmxArchticsMemberInfoConverter = new TmxArchticsMemberInfoConverter();

  /**
   * Binds the member id into the DELETE used by deleteMember.
   */
  private final EntityDeletionOrUpdateAdapter<TmxArchticsMemberInfo> __deletionAdapterOfTmxArchticsMemberInfo;

  /**
   * Reusable compiled statement for deleteAllMembers; it must be acquired before each use and
   * released afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMembers;

  public TmxArchticsMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTmxArchticsMemberInfo = new EntityInsertionAdapter<TmxArchticsMemberInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing on a unique or primary key column is deleted and
        // the new row written. Inserting a member whose key already exists therefore overwrites
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `TmxArchticsMemberInfo` (`mArchticsMemberId`,`mMemberType`,`mCanEdit`,`mCanEditPassword`,`mEmail`,`mFirstName`,`mMiddleName`,`mLastName`,`mPhone`,`mCompanyName`,`mPostalCode`,`mBirthDate`,`mGender`,`mTitle`,`mTermsOfUseVersion`,`mIsTouAcceptanceRequired`,`mCanTransfer`,`mCanResale`,`mCanRender`,`mHasInventory`,`mIsUsingTemporaryPassword`,`mCanSitWithFriendsInVenue`,`mCanReturnTicketInVenue`,`mCanUpgradeInVenue`,`mDoNotSell`,`mMemberRelatedAccounts`,`country_mCountryId`,`country_mName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TmxArchticsMemberInfo value) {
        // Bind indexes are 1-based and follow the column order above, so adding a column shifts
        // every later index; each nullable String binds SQL NULL when absent.
        if (value.mArchticsMemberId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mArchticsMemberId);
        }
        if (value.mMemberType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mMemberType);
        }
        final int _tmp;
        // Booleans become 1 for true and 0 for false because SQLite has no boolean type;
        // getAllMembers reads any non-zero value back as true.
        _tmp = value.mCanEdit ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.mCanEditPassword ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.mEmail == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mEmail);
        }
        if (value.mFirstName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mFirstName);
        }
        if (value.mMiddleName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mMiddleName);
        }
        if (value.mLastName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mLastName);
        }
        if (value.mPhone == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mPhone);
        }
        if (value.mCompanyName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.mCompanyName);
        }
        if (value.mPostalCode == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mPostalCode);
        }
        if (value.mBirthDate == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.mBirthDate);
        }
        if (value.mGender == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.mGender);
        }
        if (value.mTitle == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.mTitle);
        }
        if (value.mTermsOfUseVersion == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.mTermsOfUseVersion);
        }
        final int _tmp_2;
        _tmp_2 = value.mIsTouAcceptanceRequired ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.mCanTransfer ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.mCanResale ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.mCanRender ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.mHasInventory ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.mIsUsingTemporaryPassword ? 1 : 0;
        stmt.bindLong(21, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.mCanSitWithFriendsInVenue ? 1 : 0;
        stmt.bindLong(22, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.mCanReturnTicketInVenue ? 1 : 0;
        stmt.bindLong(23, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.mCanUpgradeInVenue ? 1 : 0;
        stmt.bindLong(24, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.mDoNotSell ? 1 : 0;
        stmt.bindLong(25, _tmp_11);
        // The converter turns a null list into an empty string, so this column receives text
        // rather than NULL. A list holding one account becomes a one-element JSON array.
        final String _tmp_12 = __tmxArchticsMemberInfoConverter.fromRelatedMemberList(value.mMemberRelatedAccounts);
        if (_tmp_12 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_12);
        }
        // The nested Country is stored in two columns, 27 for its id and 28 for its name, and each
        // part binds NULL independently when absent.
        final TmxArchticsMemberInfo.Country _tmpCountry = value.mCountry;
        if (_tmpCountry != null) {
          if (_tmpCountry.mCountryId == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpCountry.mCountryId);
          }
          if (_tmpCountry.mName == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpCountry.mName);
          }
        } else {
          // A missing Country writes NULL to both columns, which is exactly the pattern
          // getAllMembers reads back as a null Country.
          stmt.bindNull(27);
          stmt.bindNull(28);
        }
      }
    };
    // Deletion matches only on mArchticsMemberId; no other field of the passed member affects
    // which row is removed.
    this.__deletionAdapterOfTmxArchticsMemberInfo = new EntityDeletionOrUpdateAdapter<TmxArchticsMemberInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TmxArchticsMemberInfo` WHERE `mArchticsMemberId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TmxArchticsMemberInfo value) {
        // A null id binds NULL, and because NULL = NULL is not true in SQL, the delete then
        // removes no row.
        if (value.mArchticsMemberId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mArchticsMemberId);
        }
      }
    };
    // Deletes every row of the table with no condition; the statement is compiled once and shared
    // across calls.
    this.__preparedStmtOfDeleteAllMembers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TmxArchticsMemberInfo";
        return _query;
      }
    };
  }

  @Override
  public void insertMember(final TmxArchticsMemberInfo member) {
    // Room checks here that the calling thread is not inside a suspending coroutine transaction,
    // where a blocking call like this one is not permitted.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside a transaction. setTransactionSuccessful marks it for commit, and if
    // insert throws, endTransaction in the finally block rolls it back instead.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTmxArchticsMemberInfo.insert(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMember(final TmxArchticsMemberInfo member) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the member's id and runs the DELETE; if no row has that id, the table is left
      // unchanged.
      __deletionAdapterOfTmxArchticsMemberInfo.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMembers() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts and released in the finally
    // block after it ends, so it goes back for reuse even when the delete throws.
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

  /**
   * Reads the whole table into a new list, one TmxArchticsMemberInfo per row in cursor order; an
   * empty table gives an empty list, not null.
   */
  @Override
  public List<TmxArchticsMemberInfo> getAllMembers() {
    final String _sql = "SELECT * FROM TmxArchticsMemberInfo";
    // The query has no placeholders, hence an argument count of 0; the RoomSQLiteQuery comes from
    // a pool and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened without copying and without a cancellation signal, and it is closed in
    // the finally block even if a column lookup or conversion throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once before the loop. getColumnIndexOrThrow throws if the
      // table lacks a column, so a schema mismatch fails before any row is read.
      final int _cursorIndexOfMArchticsMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "mArchticsMemberId");
      final int _cursorIndexOfMMemberType = CursorUtil.getColumnIndexOrThrow(_cursor, "mMemberType");
      final int _cursorIndexOfMCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanEdit");
      final int _cursorIndexOfMCanEditPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanEditPassword");
      final int _cursorIndexOfMEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "mEmail");
      final int _cursorIndexOfMFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "mFirstName");
      final int _cursorIndexOfMMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "mMiddleName");
      final int _cursorIndexOfMLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "mLastName");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "mPhone");
      final int _cursorIndexOfMCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "mCompanyName");
      final int _cursorIndexOfMPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mPostalCode");
      final int _cursorIndexOfMBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mBirthDate");
      final int _cursorIndexOfMGender = CursorUtil.getColumnIndexOrThrow(_cursor, "mGender");
      final int _cursorIndexOfMTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "mTitle");
      final int _cursorIndexOfMTermsOfUseVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mTermsOfUseVersion");
      final int _cursorIndexOfMIsTouAcceptanceRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "mIsTouAcceptanceRequired");
      final int _cursorIndexOfMCanTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanTransfer");
      final int _cursorIndexOfMCanResale = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanResale");
      final int _cursorIndexOfMCanRender = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanRender");
      final int _cursorIndexOfMHasInventory = CursorUtil.getColumnIndexOrThrow(_cursor, "mHasInventory");
      final int _cursorIndexOfMIsUsingTemporaryPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "mIsUsingTemporaryPassword");
      final int _cursorIndexOfMCanSitWithFriendsInVenue = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanSitWithFriendsInVenue");
      final int _cursorIndexOfMCanReturnTicketInVenue = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanReturnTicketInVenue");
      final int _cursorIndexOfMCanUpgradeInVenue = CursorUtil.getColumnIndexOrThrow(_cursor, "mCanUpgradeInVenue");
      final int _cursorIndexOfMDoNotSell = CursorUtil.getColumnIndexOrThrow(_cursor, "mDoNotSell");
      final int _cursorIndexOfMMemberRelatedAccounts = CursorUtil.getColumnIndexOrThrow(_cursor, "mMemberRelatedAccounts");
      final int _cursorIndexOfCountryMCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_mCountryId");
      final int _cursorIndexOfCountryMName = CursorUtil.getColumnIndexOrThrow(_cursor, "country_mName");
      // The list is presized to the cursor's row count so it does not have to grow while rows are
      // added.
      final List<TmxArchticsMemberInfo> _result = new ArrayList<TmxArchticsMemberInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TmxArchticsMemberInfo _item;
        final Country _tmpCountry;
        // A Country is built unless both of its columns are NULL. For example, a NULL id with a
        // name set still yields a Country with a null id, while a Country saved with both fields
        // null comes back as null.
        if (! (_cursor.isNull(_cursorIndexOfCountryMCountryId) && _cursor.isNull(_cursorIndexOfCountryMName))) {
          _tmpCountry = new Country();
          _tmpCountry.mCountryId = _cursor.getString(_cursorIndexOfCountryMCountryId);
          _tmpCountry.mName = _cursor.getString(_cursorIndexOfCountryMName);
        }  else  {
          _tmpCountry = null;
        }
        // Fields are assigned directly on a new instance, so the entity needs a no-argument
        // constructor and writable fields.
        _item = new TmxArchticsMemberInfo();
        _item.mArchticsMemberId = _cursor.getString(_cursorIndexOfMArchticsMemberId);
        _item.mMemberType = _cursor.getString(_cursorIndexOfMMemberType);
        final boolean _tmpMCanEdit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMCanEdit);
        // Any non-zero integer reads as true, so a stored 1 maps to true and 0 to false.
        _tmpMCanEdit = _tmp != 0;
        _item.mCanEdit = _tmpMCanEdit;
        final boolean _tmpMCanEditPassword;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMCanEditPassword);
        _tmpMCanEditPassword = _tmp_1 != 0;
        _item.mCanEditPassword = _tmpMCanEditPassword;
        _item.mEmail = _cursor.getString(_cursorIndexOfMEmail);
        _item.mFirstName = _cursor.getString(_cursorIndexOfMFirstName);
        _item.mMiddleName = _cursor.getString(_cursorIndexOfMMiddleName);
        _item.mLastName = _cursor.getString(_cursorIndexOfMLastName);
        _item.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        _item.mCompanyName = _cursor.getString(_cursorIndexOfMCompanyName);
        _item.mPostalCode = _cursor.getString(_cursorIndexOfMPostalCode);
        _item.mBirthDate = _cursor.getString(_cursorIndexOfMBirthDate);
        _item.mGender = _cursor.getString(_cursorIndexOfMGender);
        _item.mTitle = _cursor.getString(_cursorIndexOfMTitle);
        _item.mTermsOfUseVersion = _cursor.getString(_cursorIndexOfMTermsOfUseVersion);
        final boolean _tmpMIsTouAcceptanceRequired;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsTouAcceptanceRequired);
        _tmpMIsTouAcceptanceRequired = _tmp_2 != 0;
        _item.mIsTouAcceptanceRequired = _tmpMIsTouAcceptanceRequired;
        final boolean _tmpMCanTransfer;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMCanTransfer);
        _tmpMCanTransfer = _tmp_3 != 0;
        _item.mCanTransfer = _tmpMCanTransfer;
        final boolean _tmpMCanResale;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfMCanResale);
        _tmpMCanResale = _tmp_4 != 0;
        _item.mCanResale = _tmpMCanResale;
        final boolean _tmpMCanRender;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMCanRender);
        _tmpMCanRender = _tmp_5 != 0;
        _item.mCanRender = _tmpMCanRender;
        final boolean _tmpMHasInventory;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfMHasInventory);
        _tmpMHasInventory = _tmp_6 != 0;
        _item.mHasInventory = _tmpMHasInventory;
        final boolean _tmpMIsUsingTemporaryPassword;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfMIsUsingTemporaryPassword);
        _tmpMIsUsingTemporaryPassword = _tmp_7 != 0;
        _item.mIsUsingTemporaryPassword = _tmpMIsUsingTemporaryPassword;
        final boolean _tmpMCanSitWithFriendsInVenue;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfMCanSitWithFriendsInVenue);
        _tmpMCanSitWithFriendsInVenue = _tmp_8 != 0;
        _item.mCanSitWithFriendsInVenue = _tmpMCanSitWithFriendsInVenue;
        final boolean _tmpMCanReturnTicketInVenue;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfMCanReturnTicketInVenue);
        _tmpMCanReturnTicketInVenue = _tmp_9 != 0;
        _item.mCanReturnTicketInVenue = _tmpMCanReturnTicketInVenue;
        final boolean _tmpMCanUpgradeInVenue;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfMCanUpgradeInVenue);
        _tmpMCanUpgradeInVenue = _tmp_10 != 0;
        _item.mCanUpgradeInVenue = _tmpMCanUpgradeInVenue;
        final boolean _tmpMDoNotSell;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfMDoNotSell);
        _tmpMDoNotSell = _tmp_11 != 0;
        _item.mDoNotSell = _tmpMDoNotSell;
        final List<MemberRelatedAccount> _tmpMMemberRelatedAccounts;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfMMemberRelatedAccounts);
        // The JSON text goes through the converter, where a NULL cell becomes an empty list;
        // malformed JSON makes Gson throw out of this loop, and the finally block still closes the
        // cursor.
        _tmpMMemberRelatedAccounts = __tmxArchticsMemberInfoConverter.toRelatedMemberList(_tmp_12);
        _item.mMemberRelatedAccounts = _tmpMMemberRelatedAccounts;
        _item.mCountry = _tmpCountry;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every exit, including
      // exceptions thrown while reading rows.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Implements MemberDao on a RoomDatabase. The constructor builds one adapter or shared statement
 * per write operation, and each write then runs inside its own transaction. Reads acquire a pooled
 * query, bind arguments by position, walk the cursor and turn each row into a Member through the
 * private cursor converter, releasing cursor and query in finally blocks. The column order in each
 * SQL string and the bind indexes in each bind method must stay in step, and every column written
 * or read maps to a Member getter and setter pair.
 */
package com.seldara.digi.member.repositories;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.seldara.digi.member.model.Member;

import java.util.ArrayList;
import java.util.List;

public final class MemberDao_Impl implements MemberDao {
  /**
   * Database that every adapter is bound to; it also supplies the transactions and query calls
   * used by each DAO method.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by each createMember call; its query text and bind order together define
   * the insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMember;

  /**
   * Deletes by id only: its bind sets just the id, so the other fields of the passed Member play
   * no part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMember;

  /**
   * Rewrites all 18 columns of the row whose id matches the passed Member's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMember;

  /**
   * Holds the parameterless DELETE FROM Member so that deleteAllMember calls can acquire and
   * release its compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMember;

  public MemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The 18 column names in createQuery map one to one onto bind indexes 1 to 18, so adding a
    // column means changing the list, the placeholders and the bind calls in the same order.
    this.__insertionAdapterOfMember = new EntityInsertionAdapter<Member>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a Member whose id is still 0 is
        // inserted without an explicit id value; OR REPLACE makes a row that conflicts with an
        // existing one replace it instead of failing.
        return "INSERT OR REPLACE INTO `Member`(`id`,`nik`,`user_name`,`email`,`password`,`full_name`,`dob`,`entityName`,`groupName`,`memberId`,`walletId`,`absensiId`,`oldpassword`,`simcardId`,`noHp`,`login`,`timeZone`,`appVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Member value) {
        // The id is a primitive long and is bound without a null check; index 1 feeds the nullif
        // placeholder.
        stmt.bindLong(1, value.getId());
        // bindString is never given null here; a missing value is written as SQL NULL instead.
        if (value.getNik() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNik());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        // getName feeds the full_name column, which is sixth in the column list.
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getDob() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDob());
        }
        if (value.getEntityName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEntityName());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGroupName());
        }
        if (value.getMemberId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMemberId());
        }
        if (value.getWalletId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWalletId());
        }
        if (value.getAbsensiId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAbsensiId());
        }
        if (value.getOldpassword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOldpassword());
        }
        if (value.getSimcardId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSimcardId());
        }
        if (value.getNoHp() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNoHp());
        }
        final int _tmp;
        // The boolean login flag is stored as integer 1 or 0, and the converter reads any nonzero
        // value back as true.
        _tmp = value.isLogin() ? 1 : 0;
        stmt.bindLong(16, _tmp);
        if (value.getTimeZone() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTimeZone());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAppVersion());
        }
      }
    };
    this.__deletionAdapterOfMember = new EntityDeletionOrUpdateAdapter<Member>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Member` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Member value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMember = new EntityDeletionOrUpdateAdapter<Member>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: SET `id` = ? takes index 1 and WHERE `id` = ? takes index 19, both
        // from getId, so the key itself is left unchanged. OR ABORT makes a constraint violation
        // stop the statement with an error rather than replace rows.
        return "UPDATE OR ABORT `Member` SET `id` = ?,`nik` = ?,`user_name` = ?,`email` = ?,`password` = ?,`full_name` = ?,`dob` = ?,`entityName` = ?,`groupName` = ?,`memberId` = ?,`walletId` = ?,`absensiId` = ?,`oldpassword` = ?,`simcardId` = ?,`noHp` = ?,`login` = ?,`timeZone` = ?,`appVersion` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Member value) {
        stmt.bindLong(1, value.getId());
        if (value.getNik() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNik());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPassword());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getDob() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDob());
        }
        if (value.getEntityName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEntityName());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGroupName());
        }
        if (value.getMemberId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMemberId());
        }
        if (value.getWalletId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWalletId());
        }
        if (value.getAbsensiId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAbsensiId());
        }
        if (value.getOldpassword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOldpassword());
        }
        if (value.getSimcardId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSimcardId());
        }
        if (value.getNoHp() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNoHp());
        }
        final int _tmp;
        _tmp = value.isLogin() ? 1 : 0;
        stmt.bindLong(16, _tmp);
        if (value.getTimeZone() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTimeZone());
        }
        if (value.getAppVersion() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAppVersion());
        }
        // Binds the WHERE clause's id, which selects the row to rewrite.
        stmt.bindLong(19, value.getId());
      }
    };
    // Statement for deleteAllMember; the query has no placeholders, so nothing is bound before it
    // runs.
    this.__preparedStmtOfDeleteAllMember = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM Member";
        return _query;
      }
    };
  }

  @Override
  public long createMember(Member member) {
    // Transaction pattern shared by the write methods: setTransactionSuccessful is reached only if
    // the write returns normally, and endTransaction in finally commits in that case or rolls back
    // if an exception escaped first.
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id of the row just written, including a row that replaced
      // an older one.
      long _result = __insertionAdapterOfMember.insertAndReturnId(member);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMember(Member member) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but this method discards it, so a Member with
      // no matching id deletes nothing and raises no error.
      __deletionAdapterOfMember.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMember(Member member) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // _total is the count of rows whose id matched, 0 when none did, which lets callers tell
      // whether anything was updated.
      _total += __updateAdapterOfMember.handle(member);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllMember() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMember.acquire();
    __db.beginTransaction();
    try {
      // Number of rows removed, 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMember.release(_stmt);
    }
  }

  @Override
  public List<Member> getAllMember() {
    final String _sql = "SELECT * FROM Member";
    // The second argument of acquire is the number of bind arguments, 0 here because the query has
    // no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized to the row count, and it is empty, not null, when the table has no
      // rows.
      final List<Member> _result = new ArrayList<Member>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Member _item;
        _item = __entityCursorConverter_comPnmDigiMemberModelMember(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor close and query release run in finally, so they happen even when converting a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Member getMemberById(long id) {
    final String _sql = "SELECT * FROM Member WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes start at 1, matching the single placeholder in the SQL.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Member _result;
      // Only the first matching row is converted; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comPnmDigiMemberModelMember(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Member getMemberByUserName(String name) {
    final String _sql = "SELECT * FROM Member WHERE user_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL, and because user_name = NULL is never true in SQL, such a
    // call finds no row and returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Member _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comPnmDigiMemberModelMember(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Member getMemberByNameAndPassword(String name, String password) {
    final String _sql = "SELECT * FROM Member WHERE user_name = ? AND password = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The password takes index 2, matching its position after user_name in the WHERE clause; both
    // values must match the same row for a Member to be returned.
    _argIndex = 2;
    if (password == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, password);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Member _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comPnmDigiMemberModelMember(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Turns the cursor's current row into a new Member. Column indexes are looked up by name, and
   * getColumnIndex yields -1 for a column missing from the result, in which case that setter is
   * skipped and the field keeps what new Member() gave it. Looking up by name keeps the mapping
   * correct whatever column order SELECT * returns.
   */
  private Member __entityCursorConverter_comPnmDigiMemberModelMember(Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfNik = cursor.getColumnIndex("nik");
    final int _cursorIndexOfUserName = cursor.getColumnIndex("user_name");
    final int _cursorIndexOfEmail = cursor.getColumnIndex("email");
    final int _cursorIndexOfPassword = cursor.getColumnIndex("password");
    // Column full_name is read into setName, mirroring the getName binding used on writes.
    final int _cursorIndexOfName = cursor.getColumnIndex("full_name");
    final int _cursorIndexOfDob = cursor.getColumnIndex("dob");
    final int _cursorIndexOfEntityName = cursor.getColumnIndex("entityName");
    final int _cursorIndexOfGroupName = cursor.getColumnIndex("groupName");
    final int _cursorIndexOfMemberId = cursor.getColumnIndex("memberId");
    final int _cursorIndexOfWalletId = cursor.getColumnIndex("walletId");
    final int _cursorIndexOfAbsensiId = cursor.getColumnIndex("absensiId");
    final int _cursorIndexOfOldpassword = cursor.getColumnIndex("oldpassword");
    final int _cursorIndexOfSimcardId = cursor.getColumnIndex("simcardId");
    final int _cursorIndexOfNoHp = cursor.getColumnIndex("noHp");
    final int _cursorIndexOfLogin = cursor.getColumnIndex("login");
    final int _cursorIndexOfTimeZone = cursor.getColumnIndex("timeZone");
    final int _cursorIndexOfAppVersion = cursor.getColumnIndex("appVersion");
    final Member _entity = new Member();
    final long _tmpId;
    if (_cursorIndexOfId != -1) {
      _tmpId = cursor.getLong(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    final String _tmpNik;
    if (_cursorIndexOfNik != -1) {
      _tmpNik = cursor.getString(_cursorIndexOfNik);
      _entity.setNik(_tmpNik);
    }
    final String _tmpUserName;
    if (_cursorIndexOfUserName != -1) {
      _tmpUserName = cursor.getString(_cursorIndexOfUserName);
      _entity.setUserName(_tmpUserName);
    }
    final String _tmpEmail;
    if (_cursorIndexOfEmail != -1) {
      _tmpEmail = cursor.getString(_cursorIndexOfEmail);
      _entity.setEmail(_tmpEmail);
    }
    final String _tmpPassword;
    if (_cursorIndexOfPassword != -1) {
      _tmpPassword = cursor.getString(_cursorIndexOfPassword);
      _entity.setPassword(_tmpPassword);
    }
    final String _tmpName;
    if (_cursorIndexOfName != -1) {
      _tmpName = cursor.getString(_cursorIndexOfName);
      _entity.setName(_tmpName);
    }
    final String _tmpDob;
    if (_cursorIndexOfDob != -1) {
      _tmpDob = cursor.getString(_cursorIndexOfDob);
      _entity.setDob(_tmpDob);
    }
    final String _tmpEntityName;
    if (_cursorIndexOfEntityName != -1) {
      _tmpEntityName = cursor.getString(_cursorIndexOfEntityName);
      _entity.setEntityName(_tmpEntityName);
    }
    final String _tmpGroupName;
    if (_cursorIndexOfGroupName != -1) {
      _tmpGroupName = cursor.getString(_cursorIndexOfGroupName);
      _entity.setGroupName(_tmpGroupName);
    }
    final String _tmpMemberId;
    if (_cursorIndexOfMemberId != -1) {
      _tmpMemberId = cursor.getString(_cursorIndexOfMemberId);
      _entity.setMemberId(_tmpMemberId);
    }
    final String _tmpWalletId;
    if (_cursorIndexOfWalletId != -1) {
      _tmpWalletId = cursor.getString(_cursorIndexOfWalletId);
      _entity.setWalletId(_tmpWalletId);
    }
    final String _tmpAbsensiId;
    if (_cursorIndexOfAbsensiId != -1) {
      _tmpAbsensiId = cursor.getString(_cursorIndexOfAbsensiId);
      _entity.setAbsensiId(_tmpAbsensiId);
    }
    final String _tmpOldpassword;
    if (_cursorIndexOfOldpassword != -1) {
      _tmpOldpassword = cursor.getString(_cursorIndexOfOldpassword);
      _entity.setOldpassword(_tmpOldpassword);
    }
    final String _tmpSimcardId;
    if (_cursorIndexOfSimcardId != -1) {
      _tmpSimcardId = cursor.getString(_cursorIndexOfSimcardId);
      _entity.setSimcardId(_tmpSimcardId);
    }
    final String _tmpNoHp;
    if (_cursorIndexOfNoHp != -1) {
      _tmpNoHp = cursor.getString(_cursorIndexOfNoHp);
      _entity.setNoHp(_tmpNoHp);
    }
    final boolean _tmpLogin;
    if (_cursorIndexOfLogin != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfLogin);
      // Any nonzero integer maps to true, so stored values other than 1 also read as true.
      _tmpLogin = _tmp != 0;
      _entity.setLogin(_tmpLogin);
    }
    final String _tmpTimeZone;
    if (_cursorIndexOfTimeZone != -1) {
      _tmpTimeZone = cursor.getString(_cursorIndexOfTimeZone);
      _entity.setTimeZone(_tmpTimeZone);
    }
    final String _tmpAppVersion;
    if (_cursorIndexOfAppVersion != -1) {
      _tmpAppVersion = cursor.getString(_cursorIndexOfAppVersion);
      _entity.setAppVersion(_tmpAppVersion);
    }
    return _entity;
  }
}

/*
 * Builds the Room database holding the local Member, Operator2 and topup_voucher tables at schema
 * version 4. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates
 * those three tables, and passes it to the configured SQLite open-helper factory under the
 * configured database name. The invalidation tracker watches the same three table names, so
 * observers registered on them are told of changes. clearAllTables empties the three tables in one
 * transaction, then checkpoints and vacuums the file. The two DAO getters each lazily create one
 * shared instance bound to this database.
 */
package com.seldara.digi.architecture.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.seldara.digi.member.repositories.MemberDao;
import com.seldara.digi.member.repositories.MemberDao_Impl;
import com.seldara.digi.ppob_modul.repositories.OperatorDao;
import com.seldara.digi.ppob_modul.repositories.OperatorDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class M2PayDatabase_Impl extends M2PayDatabase {
  // Cached DAO instances. They are volatile so the unlocked null check in the getters sees a fully
  // built object that another thread wrote under the lock.
  private volatile MemberDao _memberDao;

  private volatile OperatorDao _operatorDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number given to Delegate (4) is the schema version. Room compares it with the version
    // stored in the file to decide whether to create the schema or run migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must agree with what validateMigration
        // expects. Besides id, login is the only column declared NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Member` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nik` TEXT, `user_name` TEXT, `email` TEXT, `password` TEXT, `full_name` TEXT, `dob` TEXT, `entityName` TEXT, `groupName` TEXT, `memberId` TEXT, `walletId` TEXT, `absensiId` TEXT, `oldpassword` TEXT, `simcardId` TEXT, `noHp` TEXT, `login` INTEGER NOT NULL, `timeZone` TEXT, `appVersion` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Operator2` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `topup_voucher` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `description` TEXT, `operator_code` TEXT)");
        // room_master_table holds a single row (id 42) with the schema identity hash. The string
        // must equal the first hash argument passed to RoomOpenHelper below, which Room checks on
        // each open to catch a schema that changed without a version change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"536af029c7abd9e81aa4a68bf5b86411\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables. room_master_table stays, and createAllTables
        // overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `Member`");
        _db.execSQL("DROP TABLE IF EXISTS `Operator2`");
        _db.execSQL("DROP TABLE IF EXISTS `topup_voucher`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialized before the builder
        // callbacks run. A callback that queries through this database therefore finds it ready
        // and tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected schema of each table and compares it with what TableInfo.read
        // finds on disk. Any difference in columns, nullability, primary-key position, foreign
        // keys or indices throws IllegalStateException showing both versions, so a mismatched
        // schema fails at open rather than on a later query.
        final HashMap<String, TableInfo.Column> _columnsMember = new HashMap<String, TableInfo.Column>(18);
        // Column arguments are name, declared type, not-null flag and primary-key position.
        // Position 1 marks id as the only key column, and 0 means the column is not part of the
        // key.
        _columnsMember.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMember.put("nik", new TableInfo.Column("nik", "TEXT", false, 0));
        _columnsMember.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsMember.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsMember.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsMember.put("full_name", new TableInfo.Column("full_name", "TEXT", false, 0));
        _columnsMember.put("dob", new TableInfo.Column("dob", "TEXT", false, 0));
        _columnsMember.put("entityName", new TableInfo.Column("entityName", "TEXT", false, 0));
        _columnsMember.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0));
        _columnsMember.put("memberId", new TableInfo.Column("memberId", "TEXT", false, 0));
        _columnsMember.put("walletId", new TableInfo.Column("walletId", "TEXT", false, 0));
        _columnsMember.put("absensiId", new TableInfo.Column("absensiId", "TEXT", false, 0));
        _columnsMember.put("oldpassword", new TableInfo.Column("oldpassword", "TEXT", false, 0));
        _columnsMember.put("simcardId", new TableInfo.Column("simcardId", "TEXT", false, 0));
        _columnsMember.put("noHp", new TableInfo.Column("noHp", "TEXT", false, 0));
        // login is a non-null INTEGER, which matches the NOT NULL declaration in createAllTables.
        _columnsMember.put("login", new TableInfo.Column("login", "INTEGER", true, 0));
        _columnsMember.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0));
        _columnsMember.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0));
        // Empty sets mean no foreign keys or indices are expected. An index present on disk but
        // absent here would make the equals check fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMember = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMember = new TableInfo("Member", _columnsMember, _foreignKeysMember, _indicesMember);
        final TableInfo _existingMember = TableInfo.read(_db, "Member");
        if (!_infoMember.equals(_existingMember)) {
          throw new IllegalStateException("Migration didn't properly handle Member(com.seldara.digi.member.model.Member).\n"
                  + " Expected:\n" + _infoMember + "\n"
                  + " Found:\n" + _existingMember);
        }
        final HashMap<String, TableInfo.Column> _columnsOperator2 = new HashMap<String, TableInfo.Column>(3);
        _columnsOperator2.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOperator2.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsOperator2.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperator2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperator2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperator2 = new TableInfo("Operator2", _columnsOperator2, _foreignKeysOperator2, _indicesOperator2);
        final TableInfo _existingOperator2 = TableInfo.read(_db, "Operator2");
        if (!_infoOperator2.equals(_existingOperator2)) {
          throw new IllegalStateException("Migration didn't properly handle Operator2(com.seldara.digi.ppob_modul.model.Operator2).\n"
                  + " Expected:\n" + _infoOperator2 + "\n"
                  + " Found:\n" + _existingOperator2);
        }
        final HashMap<String, TableInfo.Column> _columnsTopUp_voucher = new HashMap<String, TableInfo.Column>(4);
        _columnsTopUp_voucher.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTopUp_voucher.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsTopUp_voucher.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTopUp_voucher.put("operator_code", new TableInfo.Column("operator_code", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopUp_voucher = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopUp_voucher = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopUp_voucher = new TableInfo("topup_voucher", _columnsTopUp_voucher, _foreignKeysTopUp_voucher, _indicesTopUp_voucher);
        final TableInfo _existingTopUp_voucher = TableInfo.read(_db, "topup_voucher");
        if (!_infoTopUp_voucher.equals(_existingTopUp_voucher)) {
          throw new IllegalStateException("Migration didn't properly handle topup_voucher(com.seldara.digi.ppob_modul.model.TopUpVoucher).\n"
                  + " Expected:\n" + _infoTopUp_voucher + "\n"
                  + " Found:\n" + _existingTopUp_voucher);
        }
      }
    }, "536af029c7abd9e81aa4a68bf5b86411", "d939ff6e176bd3b9a9194429e6f33d2c");
    // The file name comes from the configuration. The open callback built above is what runs the
    // create, migrate and validation steps when the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables exactly, because the tracker only reports changes
    // for tables it was given.
    return new InvalidationTracker(this, "Member","Operator2","topup_voucher");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the deletes
    // and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction. Either all tables are emptied, or, if a statement
      // throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Member`");
      _db.execSQL("DELETE FROM `Operator2`");
      _db.execSQL("DELETE FROM `topup_voucher`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction closes even when a delete throws. If
      // setTransactionSuccessful was not reached, it rolls back.
      super.endTransaction();
      // A full WAL checkpoint moves pending write-ahead-log pages into the main file so the
      // following VACUUM can shrink it. The cursor is closed at once because no rows are read.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller still holds an outer
      // transaction, endTransaction above only closed the nested one and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MemberDao userDao() {
    // Double-checked locking: once the field is set, the fast path returns without locking. The
    // second null check under the lock stops two threads from each creating a DAO.
    if (_memberDao != null) {
      return _memberDao;
    } else {
      synchronized(this) {
        if(_memberDao == null) {
          _memberDao = new MemberDao_Impl(this);
        }
        return _memberDao;
      }
    }
  }

  @Override
  public OperatorDao operatorDao() {
    // Same lazy single-instance pattern as userDao, with this database object as the lock.
    if (_operatorDao != null) {
      return _operatorDao;
    } else {
      synchronized(this) {
        if(_operatorDao == null) {
          _operatorDao = new OperatorDao_Impl(this);
        }
        return _operatorDao;
      }
    }
  }
}

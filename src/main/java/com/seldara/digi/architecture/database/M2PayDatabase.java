package com.seldara.digi.architecture.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberDao;
import com.seldara.digi.ppob_modul.model.Operator2;
import com.seldara.digi.ppob_modul.model.TopUpVoucher;
import com.seldara.digi.ppob_modul.repositories.OperatorDao;

/**
 * The app's Room database (schema version 4); M2PayDatabase_Impl is its generated implementation.
 * One instance per process, opened on first use. Callers query it from the main thread, so main
 * thread queries are allowed.
 */
@Database(entities = {Member.class, Operator2.class, TopUpVoucher.class}, version = 4, exportSchema = false)
public abstract class M2PayDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "m2pay_database";

    private static volatile M2PayDatabase instance;

    public abstract MemberDao userDao();

    public abstract OperatorDao operatorDao();

    public static M2PayDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (M2PayDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    M2PayDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}

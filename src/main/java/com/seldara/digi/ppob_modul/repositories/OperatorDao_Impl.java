package com.seldara.digi.ppob_modul.repositories;

import androidx.room.RoomDatabase;

public final class OperatorDao_Impl implements OperatorDao {
  private final RoomDatabase __db;

  public OperatorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}

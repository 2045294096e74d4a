package com.seldara.digi.ppob_modul.repositories;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import com.seldara.digi.ppob_modul.model.Operator2;
import com.seldara.digi.ppob_modul.model.OperatorWithVoucher;
import com.seldara.digi.ppob_modul.model.TopUpVoucher;

import java.util.ArrayList;
import java.util.Set;

public final class OperatorDao_Impl implements OperatorDao {
  private final RoomDatabase __db;

  public OperatorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public OperatorWithVoucher findOperatorWithVoucherByCode(String code) {
    final String _sql = "SELECT * FROM Operator2 WHERE code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final ArrayMap<String, ArrayList<TopUpVoucher>> _collectionVoucherList = new ArrayMap<String, ArrayList<TopUpVoucher>>();
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final OperatorWithVoucher _result;
        if(_cursor.moveToFirst()) {
          final Operator2 _tmpOperator;
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfName))) {
            _tmpOperator = new Operator2();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _tmpOperator.setId(_tmpId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _tmpOperator.setCode(_tmpCode);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _tmpOperator.setName(_tmpName);
          }  else  {
            _tmpOperator = null;
          }
          _result = new OperatorWithVoucher();
          if (!_cursor.isNull(_cursorIndexOfCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCode);
            ArrayList<TopUpVoucher> _tmpCollection = _collectionVoucherList.get(_tmpKey);
            if(_tmpCollection == null) {
              _tmpCollection = new ArrayList<TopUpVoucher>();
              _collectionVoucherList.put(_tmpKey, _tmpCollection);
            }
            _result.setVoucherList(_tmpCollection);
          } else {
            _result.setVoucherList(new ArrayList<TopUpVoucher>());
          }
          _result.setOperator(_tmpOperator);
        } else {
          _result = null;
        }
        __fetchRelationshiptopupVoucherAscomSeldaraDigiPpobModulModelTopUpVoucher(_collectionVoucherList);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  private void __fetchRelationshiptopupVoucherAscomSeldaraDigiPpobModulModelTopUpVoucher(final ArrayMap<String, ArrayList<TopUpVoucher>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<TopUpVoucher>> _tmpInnerMap = new ArrayMap<String, ArrayList<TopUpVoucher>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _mapIndex = 0;
      int _tmpIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiptopupVoucherAscomSeldaraDigiPpobModulModelTopUpVoucher(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TopUpVoucher>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshiptopupVoucherAscomSeldaraDigiPpobModulModelTopUpVoucher(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`code`,`description`,`operator_code` FROM `topup_voucher` WHERE `operator_code` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("operator_code");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfOperatorCode = _cursor.getColumnIndexOrThrow("operator_code");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          ArrayList<TopUpVoucher> _tmpCollection = _map.get(_tmpKey);
          if (_tmpCollection != null) {
            final TopUpVoucher _item_1;
            _item_1 = new TopUpVoucher();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _item_1.setCode(_tmpCode);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final String _tmpOperatorCode;
            _tmpOperatorCode = _cursor.getString(_cursorIndexOfOperatorCode);
            _item_1.setOperatorCode(_tmpOperatorCode);
            _tmpCollection.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
}

/*
 * Declares the Room operations on the Member table: an insert that replaces on conflict and
 * returns a row id, delete and update by entity, clearing every row, and reads of all rows, or of
 * one row by id, by user_name, or by user_name and password together.
 */
package com.seldara.digi.member.repositories;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.seldara.digi.member.model.Member;

import java.util.List;

@Dao
public interface MemberDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long createMember(Member member);

    @Delete
    void deleteMember(Member member);

    @Update
    int updateMember(Member member);

    @Query("DELETE FROM Member")
    public abstract int deleteAllMember();

    @Query("SELECT * FROM Member")
    List<Member> getAllMember();

    @Query("SELECT * FROM Member WHERE id = :id")
    Member getMemberById(long id);

    @Query("SELECT * FROM Member WHERE user_name = :name")
    Member getMemberByUserName(String name);

    @Query("SELECT * FROM Member WHERE user_name = :name AND password = :password")
    Member getMemberByNameAndPassword(String name, String password);
}

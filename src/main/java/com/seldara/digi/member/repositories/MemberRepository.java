/*
 * Wraps the MemberDao obtained from M2PayDatabase.getInstance and passes each call straight
 * through, returning the DAO's result unchanged. It adds no caching, threading or validation of
 * its own.
 */
package com.seldara.digi.member.repositories;

import android.content.Context;

import com.seldara.digi.architecture.database.M2PayDatabase;
import com.seldara.digi.member.model.Member;

import java.util.List;

public class MemberRepository {
    private MemberDao memberDao;

    public MemberRepository(Context context) {
        M2PayDatabase db = M2PayDatabase.getInstance(context);
        try {
            // userDao() supplies the Member DAO; an exception from it is caught and ignored, which
            // leaves memberDao null for the later calls.
            memberDao = db.userDao();
        } catch (Exception e) {
        }
    }

    public long createMember(Member member) {
        return memberDao.createMember(member);
    }

    public Member getMemberByName(String name) {
        return memberDao.getMemberByUserName(name);
    }

    public List<Member> getMembers() {
        return memberDao.getAllMember();
    }

    public Member getMemberByNameAndPassword(String name, String password) {
        return memberDao.getMemberByNameAndPassword(name, password);
    }

    public int deleteAllMember() {
        return memberDao.deleteAllMember();
    }

    /**
     * Returns the DAO's count of rows whose id matched, 0 when no stored member has that id.
     */
    public int updateMember(Member member){
        return memberDao.updateMember(member);
    }
}

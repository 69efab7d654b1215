/*
 * Robolectric tests of the Room database's two member DAOs, on a new in-memory database for each
 * test. Host members are inserted, replaced on a duplicate id, deleted one at a time and all at
 * once. Archtics members keep their nested country and related accounts through a write and a
 * read.
 */
package com.dranotix.presencesdk.datastore.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.dranotix.presencesdk.datastore.room.dao.TmxArchticsMemberDao;
import com.dranotix.presencesdk.datastore.room.dao.TmxHostMemberDao;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxArchticsMemberInfo;
import com.dranotix.presencesdk.login.TmxAccountDetailsResponseBody.TmxHostMemberInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmxMemberDatabaseTest {

    private TmxMemberDatabase db;

    @Before
    public void open() {
        // An in-memory database keeps nothing after close, so each test starts empty.
        // allowMainThreadQueries lets the DAO calls run on the test thread, which Room otherwise
        // refuses.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TmxMemberDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds a member with only its id and first name set.
     */
    private static TmxHostMemberInfo host(String id, String firstName) {
        TmxHostMemberInfo member = new TmxHostMemberInfo();
        member.mHostMemberId = id;
        member.mFirstName = firstName;
        return member;
    }

    @Test
    public void hostMembersAreInsertedReplacedDeletedAndReadBack() {
        TmxHostMemberDao dao = db.hostMemberDao();
        TmxHostMemberInfo first = host("h1", "Ann");
        first.mDoNotSell = true;
        first.mCountry = new TmxHostMemberInfo.Country();
        first.mCountry.mId = 840;
        first.mCountry.mStandard = "US";
        dao.insertMember(first);
        dao.insertMember(host("h2", "Bob"));
        // Inserting id "h2" again replaces the row: the count stays 2 below, and "Bea" is what
        // reads back.
        dao.insertMember(host("h2", "Bea"));

        List<TmxHostMemberInfo> all = dao.getAllMembers();
        assertEquals(2, all.size());
        // The asserts expect h1 first and h2 second in getAllMembers.
        assertTrue(all.get(0).mDoNotSell);
        assertEquals(840, all.get(0).mCountry.mId);
        assertEquals("US", all.get(0).mCountry.mStandard);
        assertEquals("Bea", all.get(1).mFirstName);
        // The replacing "h2" had no country, so the nested country reads back as null.
        assertNull(all.get(1).mCountry);

        // A new object carrying only id "h1" removes the stored "Ann" row, so deletion here
        // matches on the id.
        dao.deleteMember(host("h1", null));
        assertEquals("h2", dao.getAllMembers().get(0).mHostMemberId);
        assertEquals(1, dao.getAllMembers().size());
        dao.deleteAllMembers();
        assertTrue(dao.getAllMembers().isEmpty());
    }

    @Test
    public void archticsMembersKeepTheirRelatedAccountsAndCountry() {
        TmxArchticsMemberDao dao = db.archticsMemberDao();
        TmxArchticsMemberInfo member = new TmxArchticsMemberInfo();
        member.mArchticsMemberId = "a1";
        member.mCanResale = true;
        member.mCountry = new TmxArchticsMemberInfo.Country();
        member.mCountry.mName = "Canada";
        TmxArchticsMemberInfo.MemberRelatedAccount related = new TmxArchticsMemberInfo.MemberRelatedAccount();
        related.mMemberId = "a2";
        related.mName = "Cy";
        // The related-account list is nested in the member. The reads below check that its member
        // id and name come back.
        member.mMemberRelatedAccounts = List.of(related);
        dao.insertMember(member);

        TmxArchticsMemberInfo read = dao.getAllMembers().get(0);
        assertTrue(read.mCanResale);
        assertEquals("Canada", read.mCountry.mName);
        assertEquals("a2", read.mMemberRelatedAccounts.get(0).mMemberId);
        assertEquals("Cy", read.mMemberRelatedAccounts.get(0).mName);

        // Deleting the inserted member removes the only row.
        dao.deleteMember(member);
        assertTrue(dao.getAllMembers().isEmpty());
    }
}

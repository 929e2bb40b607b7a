/*
 * Tests DBHandler's vote storage by writing votes and ballots through the Host.vote and
 * Host.ballot helpers and reading them back. Each test reads the votes under "01" again after
 * every change. The tests check how ids are assigned, that items keep their order and counts, that
 * a member votes once per vote, that counts move only while a vote runs, and that an edit replaces
 * a vote's items.
 */
package com.jalnoNia.likeVote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnoNia.likeVote.Host;
import com.jalnoNia.likeVote.bean.ItemInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	/**
	 * Declared before db because fields initialise in declaration order, so this Host is built
	 * before Host.db() is read.
	 */
	private final Host host = new Host();
	private final DBHandler db = Host.db();

	/**
	 * Rebuilt on every call, so each assertion sees what is stored at that moment; the list comes
	 * back in ascending vote id here.
	 */
	private List<VoteInfoBean> votes() {
		return db.getVoteListBean("01").getVoteInfoBeanList();
	}

	@Test
	public void newIdsFollowTheHighest() {
		// These two votes get ids 1 and 2.
		db.addVoteInfo(Host.vote("一", "single", 0, "a", "b"));
		db.addVoteInfo(Host.vote("二", "single", 0, "a", "b"));
		// Vote 1 is removed and id 2 remains.
		db.deleteVoteInfo(1, "01");
		assertTrue(db.addVoteInfo(Host.vote("三", "single", 0, "a", "b")));

		// The new vote gets id 3, the highest id plus one, not the freed id 1 or the vote count
		// plus one, which would be 2.
		assertEquals(2, votes().get(0).getVoteId());
		assertEquals(3, votes().get(1).getVoteId());
		assertEquals("三", votes().get(1).getVoteName());

		VoteInfoBean noServerType = Host.vote("四", "single", 0, "a", "b");
		// A vote with a null server type is refused.
		noServerType.setServerType(null);
		assertFalse(db.addVoteInfo(noServerType));
	}

	@Test
	public void voteListsWithItsItemsInOrder() {
		db.addVoteInfo(Host.vote("一", "single", 0, "甲", "乙", "丙"));
		db.addVoteInfo(Host.vote("二", "mulit", 2, "子", "丑"));
		// Adds one to item 3 of vote 1, so its counts become 0, 0, 1.
		db.changeItemRes(1, 3, "01");

		List<VoteInfoBean> votes = votes();
		assertEquals(2, votes.size());
		// Item ids start at 1 within each vote and follow the order in which the names were given.
		assertEquals(Arrays.asList(1, 2, 3), votes.get(0).getItemIdList());
		assertEquals(Arrays.asList("甲", "乙", "丙"), votes.get(0).getItemNameList());
		assertEquals(Arrays.asList(0, 0, 1), votes.get(0).getItemResList());
		assertEquals("mulit", votes.get(1).getVoteType());
		assertEquals(2, votes.get(1).getVoteNum());
		assertEquals(Arrays.asList("子", "丑"), votes.get(1).getItemNameList());

		// getItemInfoList returns the same items for vote 1, with their counts.
		List<ItemInfoBean> items = db.getItemInfoList(1, "01");
		assertEquals(3, items.size());
		assertEquals("丙", items.get(2).getItemName());
		assertEquals(1, items.get(2).getItemRes());
	}

	@Test
	public void aMemberVotesOncePerVote() {
		db.addVoteInfo(Host.vote("一", "mulit", 2, "甲", "乙"));
		db.addVoteInfo(Host.vote("二", "single", 0, "甲", "乙"));

		// Host.ballot takes a member, a vote id and then the item ids, so this is member A
		// choosing items 1 and 2 on vote 1.
		assertTrue(db.addMemberInfo(Host.ballot("A", 1, 1, 2)));
		// A second ballot from A on vote 1 is refused even with other items, and canVote reports 1
		// once a member has voted on the vote.
		assertFalse(db.addMemberInfo(Host.ballot("A", 1, 1)));
		assertEquals(1, db.canVote(Host.ballot("A", 1)));
		// The same member may vote on another vote, and another member may vote on the same vote.
		assertTrue(db.addMemberInfo(Host.ballot("A", 2, 1)));
		assertTrue(db.addMemberInfo(Host.ballot("B", 1, 2)));
		assertEquals(0, db.canVote(Host.ballot("C", 1)));
		// a ballot needs a member and at least one item
		assertFalse(db.addMemberInfo(Host.ballot("", 1, 1)));
		// A ballot with no items is refused and records nothing, so canVote for C stays 0.
		assertFalse(db.addMemberInfo(Host.ballot("C", 1)));
		assertEquals(0, db.canVote(Host.ballot("C", 1)));
	}

	@Test
	public void countsOnlyMoveOnARunningVote() {
		db.addVoteInfo(Host.vote("一", "single", 0, "甲", "乙"));
		// Item 2 moves twice. Item 3 does not exist in a two-item vote, so that change is refused.
		assertTrue(db.changeItemRes(1, 2, "01"));
		assertTrue(db.changeItemRes(1, 2, "01"));
		assertFalse(db.changeItemRes(1, 3, "01"));
		// Once vote 1's stop type changes from "01" to "02", its counts no longer move.
		db.changeStopType(1, "01", "02");
		assertFalse(db.changeItemRes(1, 1, "01"));

		// Counts show the two accepted changes and nothing else.
		assertEquals(Arrays.asList(0, 2), votes().get(0).getItemResList());
	}

	@Test
	public void editReplacesTheItems() {
		db.addVoteInfo(Host.vote("一", "single", 0, "甲", "乙", "丙"));
		VoteInfoBean edit = Host.vote("改", "mulit", 2, "子", "丑");
		// The edit targets the vote by this id.
		edit.setVoteId(1);
		assertTrue(db.editVoteInfo(edit));

		assertEquals(1, votes().size());
		assertEquals("改", votes().get(0).getVoteName());
		// Item ids restart at 1, so three old items become two new items with ids 1 and 2.
		assertEquals(Arrays.asList(1, 2), votes().get(0).getItemIdList());
		assertEquals(Arrays.asList("子", "丑"), votes().get(0).getItemNameList());
	}
}

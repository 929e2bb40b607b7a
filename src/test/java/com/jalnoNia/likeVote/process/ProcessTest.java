/*
 * Calls NewVoteProcess and SponsorProcess directly and inspects the broadcast each sends on the
 * "sponsorBroadcast" action. Before each test the database, emptied by the Host constructor, holds
 * one single-choice vote with two items and one ballot by member "A" for item 1. run() resets the
 * captured reply, runs the process on the test thread and idles the main looper so the broadcast
 * is delivered.
 */
package com.jalnoNia.likeVote.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalnoNia.likeVote.Host;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The processes as VoteService runs them, with the intents the screens send. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTest {

	/**
	 * JUnit builds a new instance per test, so each test gets a fresh database with Bluetooth
	 * switched on.
	 */
	private final Host host = new Host();
	private final Context context = RuntimeEnvironment.getApplication();
	private Intent reply;

	@Before
	public void listen() {
		// The first vote in the emptied database; the ballots and intents below refer to it as id
		// 1.
		Host.db().addVoteInfo(Host.vote("一", "single", 0, "甲", "乙"));
		ballot("A", 1);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				reply = intent;
			}
		}, new IntentFilter("sponsorBroadcast"));
	}

	private static void ballot(String member, int item) {
		Host.db().addMemberInfo(Host.ballot(member, 1, item));
		// Records the vote against that item, which the tally [1, 0] asserted after ending shows.
		Host.db().changeItemRes(1, item, "01");
	}

	private Intent run(BaseProcess process) {
		// Cleared first, so a process that broadcasts nothing returns null.
		reply = null;
		process.run();
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	private static List<VoteInfoBean> listed(Intent reply) {
		return ((VoteInfoListBean) reply.getSerializableExtra("voteBeanArray")).getVoteInfoBeanList();
	}

	/**
	 * The tests read 1 while A's ballot is stored and 0 once ballots are cleared.
	 */
	private static int members() {
		return Host.db().canVote(Host.ballot("A", 1));
	}

	@Test
	public void newVoteProcessAddsOrEdits() {
		Intent publish = new Intent().putExtra("newVoteStart", "")
				.putExtra("voteBean", Host.vote("二", "single", 0, "子", "丑"));
		Intent reply = run(new NewVoteProcess(context, publish));
		// The seeded vote plus the new one.
		assertEquals(2, listed(reply).size());
		assertTrue(reply.hasExtra("newVoteStart"));

		// leaving the edit screen saves it and keeps the ballots
		VoteInfoBean edit = listed(reply).get(0);
		edit.setVoteName("一改");
		edit.setStopType("02");
		// modifyVoteReturn with stopType "02" saves the edit, leaves newVoteStart out of the reply
		// and keeps the ballots.
		Intent leave = new Intent().putExtra("newVoteStart", "").putExtra("modifyVoteReturn", "")
				.putExtra("voteBean", edit);
		reply = run(new NewVoteProcess(context, leave));
		assertEquals("一改", listed(reply).get(0).getVoteName());
		assertFalse(reply.hasExtra("newVoteStart"));
		assertEquals(1, members());

		// publishing the edit clears them
		edit.setStopType("01");
		// The same vote sent without modifyVoteReturn and with stopType "01" clears its ballots.
		reply = run(new NewVoteProcess(context, new Intent().putExtra("newVoteStart", "").putExtra("voteBean", edit)));
		assertTrue(reply.hasExtra("newVoteStart"));
		assertEquals(0, members());

		// without a vote only the broadcast goes out
		reply = run(new NewVoteProcess(context, new Intent().putExtra("newVoteStart", "")));
		assertFalse(reply.hasExtra("voteBeanArray"));
	}

	@Test
	public void sponsorProcessEndsRestartsOrDeletes() {
		Intent end = new Intent().putExtra("endVote", "").putExtra("stopType", "02").putExtra("voteId", 1);
		Intent reply = run(new SponsorProcess(context, end));
		assertTrue(reply.hasExtra("endVote"));
		assertEquals("02", listed(reply).get(0).getStopType());
		// Ending keeps the counts and the ballot; restarting below zeroes the counts and clears
		// the ballots.
		assertEquals(Arrays.asList(1, 0), listed(reply).get(0).getItemResList());
		assertEquals(1, members());

		Intent restart = new Intent().putExtra("restartVote", "").putExtra("stopType", "01").putExtra("voteId", 1);
		reply = run(new SponsorProcess(context, restart));
		assertTrue(reply.hasExtra("restartVote"));
		assertEquals("01", listed(reply).get(0).getStopType());
		assertEquals(Arrays.asList(0, 0), listed(reply).get(0).getItemResList());
		assertEquals(0, members());

		// updateVoteList only sends the list, with neither the end nor the restart marker.
		reply = run(new SponsorProcess(context, new Intent().putExtra("updateVoteList", "")));
		assertEquals(1, listed(reply).size());
		assertFalse(reply.hasExtra("endVote") || reply.hasExtra("restartVote"));

		Intent delete = new Intent().putExtra("deleteVote", "").putExtra("voteBean", listed(reply).get(0));
		reply = run(new SponsorProcess(context, delete));
		// After the only vote is deleted, the reply carries no list.
		assertNull(reply.getSerializableExtra("voteBeanArray"));
	}
}

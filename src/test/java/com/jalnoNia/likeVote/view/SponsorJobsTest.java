/*
 * Drives the sponsor's screens end to end with a participant simulated through
 * Host.participantConnects. signInAsSponsor goes from the launcher through the name, the Sponsor
 * button and the discoverability request, and opens VSponsor. Tests prepare votes and ballots
 * directly in the shared DBHandler, then act through list taps, long presses and dialog buttons.
 * runServices is called after each action so the service's work is done before the stored state is
 * checked. The simulated peer returns each message the service sends through next(), and sends
 * messages of its own with send().
 */
package com.jalnoNia.likeVote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnoNia.likeVote.Host;
import com.jalnoNia.likeVote.Host.Peer;
import com.jalnoNia.likeVote.Launch;
import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.TransferBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.view.p00_login.VLogin;
import com.jalnoNia.likeVote.view.p02_server.VNewVote;
import com.jalnoNia.likeVote.view.p02_server.VSponsor;
import com.jalnoNia.likeVote.view.p02_server.VVoteOperateDialog;
import com.jalnoNia.likeVote.view.p02_server.VVoteResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SponsorJobsTest {

	/**
	 * The address the simulated participant connects from, under which the sponsor stores its
	 * ballots.
	 */
	private static final String PARTICIPANT = "00:11:22:33:44:55";

	private final Host host = new Host();
	private Activity login;
	/**
	 * Kept so job13 can make the user leave the sponsor screen.
	 */
	private ActivityController<VSponsor> sponsorScreen;

	/** Job 1 as a user does it: name, Sponsor, allow discovery. */
	private VSponsor signInAsSponsor(String name) throws Exception {
		login = Launch.launch().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		login.findViewById(R.id.sponsor).performClick();
		// Android reports the granted discoverable time in seconds as the result code, so 300 is
		// an accepted request rather than RESULT_OK.
		IntentForResult discoverable = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
		shadowOf(login).receiveResult(discoverable.intent, 300, null);
		// Services run both after the result and after VSponsor opens, so the service is started
		// and the list is filled before the screen is returned.
		host.runServices();
		sponsorScreen = Host.open(VSponsor.class);
		host.runServices();
		return sponsorScreen.get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// Returns the drawable resource id the icon was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View row(Activity activity, int list, int position) {
		return Host.rows(activity, list).get(position);
	}

	private static void click(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		view.performItemClick(row(activity, list, position), position, position);
	}

	private static VVoteOperateDialog longPress(VSponsor sponsor, int position) {
		ListView list = (ListView) sponsor.findViewById(R.id.subject_list);
		// consumed, so the row's click does not open the results too
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(sponsor, R.id.subject_list, position), position, position));
		return (VVoteOperateDialog) ShadowDialog.getLatestDialog();
	}

	private static void confirm(int button) {
		// Idles the main looper so work posted by the button runs before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void storeBallot(String member, int voteId, int itemId) {
		// addMemberInfo records who voted and changeItemRes moves the count; the tests need both
		// to match a real ballot.
		Host.db().addMemberInfo(Host.ballot(member, voteId, itemId));
		Host.db().changeItemRes(voteId, itemId, "01");
	}

	private static VoteInfoBean stored(int index) {
		return Host.db().getVoteListBean("01").getVoteInfoBeanList().get(index);
	}

	@Test
	public void job1SignInAsSponsor() throws Exception {
		Host.db().addVoteInfo(Host.vote("午饭吃什么", "single", 0, "面", "饭"));
		VSponsor sponsor = signInAsSponsor("张三");

		// Signing in prefixes the adapter name and saves the plain name in the
		// bluetoothAdapterName preferences.
		assertEquals("发起者:张三", host.adapter.getName());
		assertEquals("张三", RuntimeEnvironment.getApplication()
				.getSharedPreferences("bluetoothAdapterName", 0).getString("username", ""));
		assertEquals("午饭吃什么", text(row(sponsor, R.id.subject_list, 0), R.id.objectNameTV));
		// the service listens for participants
		host.participantConnects(PARTICIPANT).next();
	}

	@Test
	public void loginNeedsANameAndFillsInTheSavedOne() throws Exception {
		login = Launch.launch().get();
		// With an empty name, only a toast appears and no discoverability request starts.
		login.findViewById(R.id.sponsor).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivityForResult());

		// A saved name is filled into the next launcher.
		RuntimeEnvironment.getApplication().getSharedPreferences("bluetoothAdapterName", 0)
				.edit().putString("username", "李四").commit();
		login = Launch.launch().get();
		assertEquals("李四", ((EditText) login.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void loginWithoutBluetoothCloses() throws Exception {
		// With Bluetooth off, launch asks to enable it; cancelling ends the app with a toast.
		shadowOf(host.adapter).setEnabled(false);
		login = Launch.launch().get();
		IntentForResult enable = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(login).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertEquals("蓝牙未启动，程序退出", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());

		// Without a Bluetooth adapter, the launcher shows a toast and finishes.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		login = Launch.launch().get();
		assertEquals("蓝牙不可用", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void job2VoteListNewestFirstWithStateIcons() throws Exception {
		Host.db().addVoteInfo(Host.vote("第一", "single", 0, "甲", "乙"));
		Host.db().addVoteInfo(Host.vote("第二", "single", 0, "甲", "乙"));
		// Vote 1 is stopped while vote 2 still runs.
		Host.db().changeStopType(1, "01", "02");
		VSponsor sponsor = signInAsSponsor("张三");

		List<View> rows = Host.rows(sponsor, R.id.subject_list);
		assertEquals(2, rows.size());
		// Newest first: running vote 2 on top with icon_list_04, stopped vote 1 below with
		// icon_list_03.
		assertEquals("第二", text(rows.get(0), R.id.objectNameTV));
		assertEquals(R.drawable.icon_list_04, icon(rows.get(0), R.id.voteStatusImageIV));
		assertEquals("第一", text(rows.get(1), R.id.objectNameTV));
		assertEquals(R.drawable.icon_list_03, icon(rows.get(1), R.id.voteStatusImageIV));
	}

	@Test
	public void job3CreateAVote() throws Exception {
		VSponsor sponsor = signInAsSponsor("张三");
		// The peer connects first and its opening message is read now, so the next message is the
		// one this vote causes.
		Peer peer = host.participantConnects(PARTICIPANT);
		peer.next();

		sponsor.findViewById(R.id.createNewVoteBtn).performClick();
		VNewVote newVote = Host.open(VNewVote.class).get();
		((EditText) newVote.findViewById(R.id.objectNameET)).setText("去哪里春游");
		newVote.findViewById(R.id.multiRB).performClick();
		((EditText) newVote.findViewById(R.id.voteNumET)).setText("2");
		// a user types each option in turn, adds one more, then deletes the second
		String[] typed = {"公园", "山上", "海边", "湖边"};
		for (int i = 0; i < typed.length; i++) {
			// Rows 0 to 2 are typed without adding, so the form starts with three option rows; the
			// fourth comes from addBtn.
			if (i == 3) {
				newVote.findViewById(R.id.addBtn).performClick();
			}
			EditText option = (EditText) row(newVote, R.id.optionItemLV, i).findViewById(R.id.contentET);
			assertTrue(option.requestFocus());
			option.setText(typed[i]);
		}
		// Deleting 山上 renumbers the remaining rows, so the last is labelled 选项3.
		row(newVote, R.id.optionItemLV, 1).findViewById(R.id.deleteBtn).performClick();
		List<View> rows = Host.rows(newVote, R.id.optionItemLV);
		assertEquals(3, rows.size());
		assertEquals("选项3", text(rows.get(2), R.id.itemIDTV));
		String[] names = {"公园", "海边", "湖边"};
		// Starting stores the vote with item ids 1 to 3, finishes the form and puts the vote at
		// the top of the list.
		newVote.findViewById(R.id.startBtn).performClick();
		host.runServices();

		assertTrue(newVote.isFinishing());
		VoteInfoBean vote = stored(0);
		assertEquals("去哪里春游", vote.getVoteName());
		assertEquals("mulit", vote.getVoteType());
		assertEquals(2, vote.getVoteNum());
		assertEquals(Arrays.asList(names), vote.getItemNameList());
		assertEquals(Arrays.asList(1, 2, 3), vote.getItemIdList());
		assertEquals("去哪里春游", text(row(sponsor, R.id.subject_list, 0), R.id.objectNameTV));
		// The peer receives a reset message that carries the new vote list.
		TransferBean reset = peer.next();
		assertEquals("reset", reset.getTransferType());
		assertEquals("去哪里春游", reset.getVoteInfoListBean().getVoteInfoBeanList().get(0).getVoteName());
	}

	@Test
	public void job4ManageAVote() throws Exception {
		Host.db().addVoteInfo(Host.vote("周末去哪", "single", 0, "山", "海"));
		// One ballot on item 2 of vote 1.
		storeBallot(PARTICIPANT, 1, 2);
		VSponsor sponsor = signInAsSponsor("张三");

		VVoteOperateDialog dialog = longPress(sponsor, 0);
		// A running vote can only be stopped.
		assertTrue(dialog.findViewById(R.id.stopVoteTV).isEnabled());
		assertFalse(dialog.findViewById(R.id.againVoteTV).isEnabled());
		assertFalse(dialog.findViewById(R.id.modifyVoteTV).isEnabled());
		assertFalse(dialog.findViewById(R.id.deleteVoteTV).isEnabled());
		// Stopping sets stop type "02" and keeps the counts.
		dialog.findViewById(R.id.stopVoteTV).performClick();
		host.runServices();
		assertEquals("02", stored(0).getStopType());
		assertEquals(Arrays.asList(0, 1), stored(0).getItemResList());
		assertEquals(R.drawable.icon_list_03, icon(row(sponsor, R.id.subject_list, 0), R.id.voteStatusImageIV));

		dialog = longPress(sponsor, 0);
		assertFalse(dialog.findViewById(R.id.stopVoteTV).isEnabled());
		assertTrue(dialog.findViewById(R.id.againVoteTV).isEnabled());
		// Starting again sets stop type "01", zeroes the counts and clears the ballots, so the
		// participant may vote again.
		dialog.findViewById(R.id.againVoteTV).performClick();
		host.runServices();
		assertEquals("01", stored(0).getStopType());
		assertEquals(Arrays.asList(0, 0), stored(0).getItemResList());
		assertEquals(0, Host.db().canVote(Host.ballot(PARTICIPANT, 1)));

		storeBallot(PARTICIPANT, 1, 1);
		// Modify is reached only after stopping the vote.
		longPress(sponsor, 0).findViewById(R.id.stopVoteTV).performClick();
		host.runServices();
		longPress(sponsor, 0).findViewById(R.id.modifyVoteTV).performClick();
		VNewVote modify = Host.open(VNewVote.class).get();
		assertEquals("周末去哪", ((EditText) modify.findViewById(R.id.objectNameET)).getText().toString());
		((EditText) modify.findViewById(R.id.objectNameET)).setText("周日去哪");
		// Saving keeps the one vote and its items, with the new name.
		modify.findViewById(R.id.startBtn).performClick();
		host.runServices();
		assertEquals(1, Host.db().getVoteListBean("01").getVoteInfoBeanList().size());
		assertEquals("周日去哪", stored(0).getVoteName());
		assertEquals(Arrays.asList("山", "海"), stored(0).getItemNameList());
		// its ballots are cleared, counts included
		assertEquals(Arrays.asList(0, 0), stored(0).getItemResList());
		assertEquals(0, Host.db().canVote(Host.ballot(PARTICIPANT, 1)));
		assertEquals("周日去哪", text(row(sponsor, R.id.subject_list, 0), R.id.objectNameTV));

		longPress(sponsor, 0).findViewById(R.id.stopVoteTV).performClick();
		host.runServices();
		// Delete asks for confirmation first; afterwards getVoteListBean returns null because no
		// votes are left.
		longPress(sponsor, 0).findViewById(R.id.deleteVoteTV).performClick();
		assertEquals("确定删除本投票么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm(DialogInterface.BUTTON_POSITIVE);
		host.runServices();
		assertNull(Host.db().getVoteListBean("01"));
		assertEquals(0, Host.rows(sponsor, R.id.subject_list).size());
	}

	@Test
	public void job5Results() throws Exception {
		// The second item's name contains a colon, which must survive to the results text.
		Host.db().addVoteInfo(Host.vote("选班长", "single", 0, "甲", "乙:二班"));
		// One ballot for item 1 and three for item 2, four in all, so the bars show 1/4 = 25 and
		// 3/4 = 75.
		storeBallot("AA:00:00:00:00:01", 1, 1);
		for (int i = 2; i <= 4; i++) {
			storeBallot("AA:00:00:00:00:0" + i, 1, 2);
		}
		VSponsor sponsor = signInAsSponsor("张三");
		Peer peer = host.participantConnects(PARTICIPANT);
		// The opening message is read now so that next() later returns the results message.
		peer.next();

		click(sponsor, R.id.subject_list, 0);
		VVoteResult result = Host.open(VVoteResult.class).get();
		assertEquals("选班长", ((TextView) result.findViewById(R.id.voteNameTV)).getText().toString());
		List<View> rows = Host.rows(result, R.id.voteResultListLV);
		assertEquals("1、甲", text(rows.get(0), R.id.itemInfoTV));
		assertEquals("1票", text(rows.get(0), R.id.itemResultNumTV));
		assertEquals(25, ((ProgressBar) rows.get(0).findViewById(R.id.itemResultProgressBar)).getProgress());
		assertEquals("2、乙:二班", text(rows.get(1), R.id.itemInfoTV));
		assertEquals("3票", text(rows.get(1), R.id.itemResultNumTV));
		assertEquals(75, ((ProgressBar) rows.get(1).findViewById(R.id.itemResultProgressBar)).getProgress());

		result.findViewById(R.id.sendResultBtn).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		host.runServices();
		// The sent text lists items by count, highest first, each block ending in a line of equals
		// signs.
		TransferBean sent = peer.next();
		assertEquals("send", sent.getTransferType());
		assertEquals("主题：选班长\n\n选项：2、乙:二班\n结果：3票\n===============\n"
				+ "选项：1、甲\n结果：1票\n===============\n", sent.getVoteRes());
	}

	@Test
	public void job6CollectBallots() throws Exception {
		Host.db().addVoteInfo(Host.vote("选班长", "single", 0, "甲", "乙"));
		Host.db().addVoteInfo(Host.vote("已结束", "single", 0, "是", "否"));
		// Vote 2 is stopped; newest first puts it on row 0, so row 1 opens vote 1.
		Host.db().changeStopType(2, "01", "02");
		VSponsor sponsor = signInAsSponsor("张三");
		click(sponsor, R.id.subject_list, 1);
		final VVoteResult result = Host.open(VVoteResult.class).get();

		Peer peer = host.participantConnects(PARTICIPANT);
		// The opening message lists only the running vote, marked "01" because this participant
		// has not voted.
		List<VoteInfoBean> open = peer.next().getVoteInfoListBean().getVoteInfoBeanList();
		assertEquals(1, open.size());
		assertEquals("选班长", open.get(0).getVoteName());
		assertEquals("01", open.get(0).getCanVote());

		TransferBean ballot = new TransferBean();
		// The ballot names OWN_ADDRESS, but the sponsor stores it under PARTICIPANT, the connected
		// device.
		ballot.setMemberInfoBean(Host.ballot(Host.OWN_ADDRESS, 1, 2));
		peer.send(ballot);
		// The open results screen updates to 1 of 1 ballots, which is 100 percent.
		Host.until(() -> "1票".equals(text(row(result, R.id.voteResultListLV, 1), R.id.itemResultNumTV)));
		assertEquals(100, ((ProgressBar) row(result, R.id.voteResultListLV, 1).findViewById(R.id.itemResultProgressBar)).getProgress());
		// the participant is the device that sent the ballot
		assertEquals(1, Host.db().canVote(Host.ballot(PARTICIPANT, 1)));

		// A repeat ballot on vote 1 is answered "2", and a ballot on stopped vote 2 is answered
		// "1"; neither changes the counts.
		peer.send(ballot);
		assertEquals("2", peer.next().getTransferType());
		ballot.setMemberInfoBean(Host.ballot(Host.OWN_ADDRESS, 2, 1));
		peer.send(ballot);
		assertEquals("1", peer.next().getTransferType());
		assertEquals(Arrays.asList(0, 1), stored(0).getItemResList());

		Peer again = host.participantConnects(PARTICIPANT);
		// A new connection lists vote 1 as "02" now that this device has voted on it.
		assertEquals("02", again.next().getVoteInfoListBean().getVoteInfoBeanList().get(0).getCanVote());
	}

	@Test
	public void job12Exit() throws Exception {
		VSponsor sponsor = signInAsSponsor("张三");
		assertEquals("发起者:张三", host.adapter.getName());

		// Back on the login screen asks whether to exit; the negative button keeps the app open.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(login.isFinishing());

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The neutral button moves the task to the back and posts a notification that reopens
		// VLogin.
		confirm(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(login).isTaskMovedToBack());
		assertEquals(VLogin.class.getName(), Host.reopened());
		assertFalse(login.isFinishing());

		// Menu item 1 on the sponsor screen, once confirmed, gives the adapter back the name
		// Pixel, finishes the screen and stops the service.
		shadowOf(sponsor).clickMenuItem(1);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Pixel", host.adapter.getName());
		assertTrue(sponsor.isFinishing());
		host.runServices();
		assertFalse(host.serviceRunning());
	}

	@Test
	public void job13LeavingAScreenShowsANotificationThatReopensIt() throws Exception {
		signInAsSponsor("张三");
		// Leaving the sponsor screen posts a notification that reopens VSponsor.
		sponsorScreen.userLeaving();
		assertEquals(VSponsor.class.getName(), Host.reopened());
	}
}

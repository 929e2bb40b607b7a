/*
 * Drives the participant's screens end to end against a sponsor service that runs in the same
 * test. Before each test, two votes are stored, the sponsor side is started, and the sponsor's
 * device becomes the only bonded device. pickTheSponsor goes through the launcher and device
 * picker. connectAndOpenTheVotes then joins the sponsor's accepted socket to the participant's
 * socket and opens the vote list. pick, icon and tick read and tap list rows, and counts reads
 * stored item counts. Results that arrive from the other end are checked through Host.until
 * conditions rather than read at once.
 */
package com.jalnoNia.likeVote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoNia.likeVote.Host;
import com.jalnoNia.likeVote.Launch;
import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.view.p00_login.DeviceListActivity;
import com.jalnoNia.likeVote.view.p01_client.VCheckBoxTicket;
import com.jalnoNia.likeVote.view.p01_client.VRadioTicket;
import com.jalnoNia.likeVote.view.p01_client.VVoteTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The participant's jobs from the launcher on. The sponsor at the other end of the radio is the
 * app's own VoteService, started as a sponsor on votes its own DBHandler stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantJobsTest {

	/**
	 * This address is also the text under the name in the device row, and the address the
	 * participant's service must record.
	 */
	private static final String SPONSOR = "00:11:22:33:44:AA";

	private final Host host = new Host();
	private final Host sponsor = new Host(host);
	/**
	 * The sponsor's device as the participant's adapter sees it.
	 */
	private final BluetoothDevice sponsorDevice = host.adapter.getRemoteDevice(SPONSOR);
	private Activity login;
	/**
	 * The participant's end of the link, set in pickTheSponsor.
	 */
	private BluetoothSocket toSponsor;

	@Before
	public void sponsorListens() {
		// Vote 1, single choice with three items, and vote 2, a "mulit" vote with at most 2
		// choices; the tests pick them by these ids and positions.
		Host.db().addVoteInfo(Host.vote("选班长", "single", 0, "甲", "乙", "丙"));
		Host.db().addVoteInfo(Host.vote("去哪春游", "mulit", 2, "公园", "山上", "海边"));
		// Starts the sponsor's service with the sponsorStart extra and the user name.
		sponsor.start(new Intent().putExtra("sponsorStart", "").putExtra("userName", "张三"));
		// This is the same name that signing in as a sponsor gives the adapter.
		shadowOf(sponsorDevice).setName("发起者:张三");
		// As the only bonded device it is row 0 of the paired list.
		shadowOf(host.adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(sponsorDevice)));
	}

	/** Job 7: the Participant button, the sponsor's device picked; the radio joins the phones. */
	private void pickTheSponsor() throws Exception {
		login = Launch.launch().get();
		login.findViewById(R.id.participator).performClick();
		DeviceListActivity devices = Host.open(DeviceListActivity.class).get();
		View row = Host.rows(devices, R.id.paired_devices).get(0);
		assertEquals("发起者:张三\n" + SPONSOR, ((TextView) row).getText().toString());
		((ListView) devices.findViewById(R.id.paired_devices)).performItemClick(row, 0, 0);
		// Hands the picked device back to the login screen as its activity result, and runServices
		// then starts the service that connects.
		Host.returnResult(login, devices);
		host.runServices();
		// The test relies on this returning the socket the app's connect uses, whatever UUID is
		// passed. job11FailedConnectionClosesTheWaitDialog closes it first to make the connect
		// fail.
		toSponsor = sponsorDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	private VVoteTicket connectAndOpenTheVotes() throws Exception {
		pickTheSponsor();
		Host.until(() -> toSponsor.isConnected());
		// Joins the sponsor side accepted for OWN_ADDRESS to toSponsor only after the participant
		// has connected.
		Host.link(sponsor.accept(Host.OWN_ADDRESS), toSponsor);
		// The vote list screen is opened only once some activity has been started.
		Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Host.open(VVoteTicket.class).get();
	}

	private static void pick(Activity tickets, int position) {
		ListView list = (ListView) tickets.findViewById(R.id.commit_list);
		// The position is also passed as the row id.
		list.performItemClick(Host.rows(tickets, R.id.commit_list).get(position), position, position);
	}

	private static int icon(Activity tickets, int position) {
		// Returns the drawable resource id the row's icon was created from, so tests can compare
		// it with R.drawable values.
		ImageView image = (ImageView) Host.rows(tickets, R.id.commit_list).get(position).findViewById(R.id.image);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static CompoundButton tick(Activity ballot, int position, int id) {
		return (CompoundButton) Host.rows(ballot, R.id.ticket_list).get(position).findViewById(id);
	}

	private static List<Integer> counts(int voteId) {
		// Indexing by voteId - 1 holds only while votes are listed by ascending id and none was
		// deleted.
		return Host.db().getVoteListBean("01").getVoteInfoBeanList().get(voteId - 1).getItemResList();
	}

	@Test
	public void job7FindTheSponsor() throws Exception {
		pickTheSponsor();

		Dialog wait = ShadowDialog.getLatestDialog();
		// A progress dialog shows while the connection is made.
		assertTrue(wait instanceof ProgressDialog);
		assertTrue(wait.isShowing());
		Host.until(() -> toSponsor.isConnected());
		// the service is linked to the device picked
		Host.until(() -> SPONSOR.equals(ReflectionHelpers.getField(host.service(), "mConnectedAddressName")));
	}

	@Test
	public void job8TheVoteList() throws Exception {
		// OWN_ADDRESS has already voted on vote 1, so picking that vote shows the already-voted
		// alert instead of a ballot.
		Host.db().addMemberInfo(Host.ballot(Host.OWN_ADDRESS, 1, 1));
		VVoteTicket tickets = connectAndOpenTheVotes();

		// The wait dialog is closed once the vote list opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<View> rows = Host.rows(tickets, R.id.commit_list);
		assertEquals(2, rows.size());
		assertEquals("选班长?", ((TextView) rows.get(0).findViewById(R.id.voteticketname)).getText().toString());
		assertEquals(R.drawable.icon_list_01, icon(tickets, 0));
		// Row ids are shown with a "、" after the number.
		assertEquals("2、", ((TextView) rows.get(1).findViewById(R.id.voteticketid)).getText().toString());
		assertEquals(R.drawable.icon_list_02, icon(tickets, 1));

		pick(tickets, 0);
		assertEquals("该投票已经投过,请点确认参与其他投票或者退出投票.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the sponsor publishes a new vote, then resets its participants, as its screens do
		sponsor.start(new Intent().putExtra("newVoteStart", "").putExtra("voteBean", Host.vote("第三", "single", 0, "是", "否")));
		sponsor.start(new Intent().putExtra("reset", ""));
		Host.until(() -> Host.rows(tickets, R.id.commit_list).size() == 3);
		assertEquals(R.drawable.icon_list_01, icon(tickets, 0));

		// The results text sent by the sponsor appears unchanged in an alert titled 投票结果.
		sponsor.start(new Intent().putExtra("send", "").putExtra("voteResInfo", "主题：选班长\n\n选项：1、甲\n结果：1票\n"));
		Host.until(() -> "投票结果".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("主题：选班长\n\n选项：1、甲\n结果：1票\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void job9SingleChoiceBallot() throws Exception {
		VVoteTicket tickets = connectAndOpenTheVotes();
		pick(tickets, 0);
		ActivityController<VRadioTicket> screen = Host.open(VRadioTicket.class);
		VRadioTicket radio = screen.get();
		assertEquals("选班长", ((TextView) radio.findViewById(R.id.tickettext)).getText().toString());
		// The first option is checked when the ballot opens.
		assertTrue(tick(radio, 0, R.id.radioticket).isChecked());
		assertEquals("丙", ((TextView) Host.rows(radio, R.id.ticket_list).get(2).findViewById(R.id.ticketname)).getText().toString());

		// Leaving the screen posts a notification that reopens the same ballot screen.
		screen.userLeaving();
		assertEquals(VRadioTicket.class.getName(), Host.reopened());

		// Checking option 2 unchecks option 1, so only one choice is sent.
		tick(radio, 1, R.id.radioticket).performClick();
		assertFalse(tick(radio, 0, R.id.radioticket).isChecked());
		// Committing finishes the screen, and runServices delivers the ballot.
		radio.findViewById(R.id.commit_ticket).performClick();
		host.runServices();
		assertTrue(radio.isFinishing());
		// Returns the ballot screen's result to the vote list.
		Host.returnResult(tickets, radio);

		// Option 2 of vote 1 gains one vote, and the sponsor records the ballot under OWN_ADDRESS.
		Host.until(() -> counts(1).equals(Arrays.asList(0, 1, 0)));
		assertEquals(1, Host.db().canVote(Host.ballot(Host.OWN_ADDRESS, 1, 1)));
		assertEquals(R.drawable.icon_list_01, icon(tickets, 0));
		assertEquals(R.drawable.icon_list_02, icon(tickets, 1));
	}

	@Test
	public void job10MultiChoiceBallot() throws Exception {
		VVoteTicket tickets = connectAndOpenTheVotes();
		pick(tickets, 1);
		ActivityController<VCheckBoxTicket> screen = Host.open(VCheckBoxTicket.class);
		VCheckBoxTicket ballot = screen.get();
		// Shows the vote's limit of 2 choices.
		assertEquals("2", ((TextView) ballot.findViewById(R.id.checkbox_num)).getText().toString());

		screen.userLeaving();
		assertEquals(VCheckBoxTicket.class.getName(), Host.reopened());

		ballot.findViewById(R.id.allchoose).performClick();
		for (int i = 0; i < 3; i++) {
			assertTrue(tick(ballot, i, R.id.checkticket).isChecked());
		}
		// Three ticks exceed the limit of 2, so an alert shows and no service is started.
		ballot.findViewById(R.id.commit_ticket).performClick();
		assertEquals("选项不能超过2个", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// contrarychoose inverts every tick, so all three become unchecked.
		ballot.findViewById(R.id.contrarychoose).performClick();
		for (int i = 0; i < 3; i++) {
			assertFalse(tick(ballot, i, R.id.checkticket).isChecked());
		}
		tick(ballot, 0, R.id.checkticket).performClick();
		tick(ballot, 2, R.id.checkticket).performClick();
		// Items 1 and 3 are sent, which gives counts 1, 0, 1.
		ballot.findViewById(R.id.commit_ticket).performClick();
		host.runServices();
		assertTrue(ballot.isFinishing());
		Host.returnResult(tickets, ballot);

		Host.until(() -> counts(2).equals(Arrays.asList(1, 0, 1)));
		// Vote 2's icon now matches vote 1's icon after voting.
		assertEquals(R.drawable.icon_list_01, icon(tickets, 1));
	}

	@Test
	public void job11AnswersAndALostConnection() throws Exception {
		VVoteTicket tickets = connectAndOpenTheVotes();
		pick(tickets, 0);
		VRadioTicket radio = Host.open(VRadioTicket.class).get();
		// the sponsor stops the vote while the participant chooses
		sponsor.start(new Intent().putExtra("endVote", "").putExtra("stopType", "02").putExtra("voteId", 1));
		radio.findViewById(R.id.commit_ticket).performClick();
		host.runServices();
		Host.until(() -> "投票已终止。".equals(ShadowToast.getTextOfLatestToast()));
		Host.returnResult(tickets, radio);

		pick(tickets, 1);
		VCheckBoxTicket ballot = Host.open(VCheckBoxTicket.class).get();
		tick(ballot, 0, R.id.checkticket).performClick();
		// a second tap before the screen closes sends the ballot again
		ballot.findViewById(R.id.commit_ticket).performClick();
		// The second send is refused with 不能重复投票。, so the count is still 1.
		ballot.findViewById(R.id.commit_ticket).performClick();
		host.runServices();
		Host.until(() -> "不能重复投票。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(1, 0, 0), counts(2));

		// Closing the socket's input feeder ends the stream, and the participant reports the lost
		// connection.
		shadowOf(toSponsor).getInputStreamFeeder().close();
		Host.until(() -> "设备连接已断开".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void job11FailedConnectionClosesTheWaitDialog() throws Exception {
		// Closing the socket before connecting makes the connect fail; the app then shows a toast
		// and closes the wait dialog.
		sponsorDevice.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		pickTheSponsor();

		Host.until(() -> "无法连接设备".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

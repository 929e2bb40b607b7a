/*
 * Robolectric tests for VNewVote's start-button checks and its exits. Every invalid form must show
 * exactly one matching toast, keep the screen open and start no service, while a valid form
 * finishes the screen. Leaving through the return button or the back key must finish the screen
 * and store no vote, even after Host runs the pending services. fill builds each screen and enters
 * the subject, an optional multi-choice maximum and the option texts.
 */
package com.jalnoNia.likeVote.view.p02_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalnoNia.likeVote.Host;
import com.jalnoNia.likeVote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The new-vote screen's checks, as VSponsor opens it. */
@RunWith(RobolectricTestRunner.class)
public class VNewVoteTest {

	/**
	 * Used only to run the services the screens start, so any vote they would save reaches the
	 * database before it is checked.
	 */
	private final Host host = new Host();

	private VNewVote fill(String subject, String max, String... options) {
		VNewVote screen = Robolectric.buildActivity(VNewVote.class, new Intent().putExtra("newVote", "")).setup().get();
		((EditText) screen.findViewById(R.id.objectNameET)).setText(subject);
		// A null max leaves the default choice mode. Any other value, even "", selects
		// multi-choice and types that value as the maximum.
		if (max != null) {
			screen.findViewById(R.id.multiRB).performClick();
			((EditText) screen.findViewById(R.id.voteNumET)).setText(max);
		}
		for (int i = 0; i < options.length; i++) {
			// Host.rows must already hold at least options.length rows, or get(i) throws.
			EditText option = (EditText) Host.rows(screen, R.id.optionItemLV).get(i).findViewById(R.id.contentET);
			option.requestFocus();
			option.setText(options[i]);
		}
		return screen;
	}

	@Test
	public void eachCheckShowsItsToastOnce() {
		// Every screen is built before the loop. Each case breaks one rule: empty subject, empty
		// maximum, options partly filled, maximum 4 over 3 options, and maximum 1.
		Object[][] cases = {
				{"主题不能为空", fill("", null, "甲", "乙", "丙")},
				{"多选时，多选数字不能为空", fill("春游", "", "甲", "乙", "丙")},
				{"只能全空或者全填", fill("春游", null, "甲", "", "丙")},
				{"多选数字不能大于选项数", fill("春游", "4", "甲", "乙", "丙")},
				{"多选还能小于等于一么？", fill("春游", "1", "甲", "乙", "丙")},
		};
		for (Object[] check : cases) {
			VNewVote screen = (VNewVote) check[1];
			// The count is taken before each click, so toasts from earlier cases don't count and
			// exactly one new toast is required.
			int shown = ShadowToast.shownToastCount();
			screen.findViewById(R.id.startBtn).performClick();
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(check[0], ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// all options empty and a maximum within the count are accepted
		VNewVote screen = fill("春游", "3");
		screen.findViewById(R.id.startBtn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void returnOrBackLeavesWithoutANewVote() {
		// The maximum 4 exceeds the 3 options, so start is rejected first, and the return button
		// is then pressed on a screen still open.
		VNewVote screen = fill("春游", "4", "甲", "乙", "丙");
		screen.findViewById(R.id.startBtn).performClick();
		screen.findViewById(R.id.returnFromNewVoteBtn).performClick();
		host.runServices();
		assertTrue(screen.isFinishing());
		assertNull(Host.db().getVoteListBean("01"));

		screen = fill("春游", null, "甲", "乙", "丙");
		// Sends the back key straight to the activity, covering the second exit path.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.runServices();
		assertTrue(screen.isFinishing());
		assertNull(Host.db().getVoteListBean("01"));
	}
}

/*
 * Robolectric tests drive the friend search, profile, friend list, friend chat, recommender list
 * and one-to-one chat screens against a stub backend. The stub's store is seeded directly with
 * users, friend picks, posts, scraps and chats. Each test starts with twoUsers, which sets b, me
 * and jy, so the store helpers (pick, cody, lastPush) work only after it. Most screens are started
 * from the intent a main menu button produces, and asynchronous loads are awaited with waitFor on
 * the list adapter rather than fixed sleeps. Tests then check list rows, dialogs, toasts and the
 * push_msg rows the store records.
 */
package com.evlaren.activity;

import static com.evlaren.TestSupport.backend;
import static com.evlaren.TestSupport.next;
import static com.evlaren.TestSupport.row;
import static com.evlaren.TestSupport.start;
import static com.evlaren.TestSupport.text;
import static com.evlaren.TestSupport.loggedIn;
import static com.evlaren.TestSupport.user;
import static com.evlaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlaren.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Stub backend for the current test; set by twoUsers and used by every store helper.
	 */
	private Backend b;
	/**
	 * me is the logged-in user's seq, read from LoginInfo after login; jy is the seq that user()
	 * returns for the second user.
	 */
	private String me, jy;

	/** 민수 (logged in) and 지영, two users who joined. */
	private void twoUsers() throws Exception {
		// A fresh backend comes first so the user rows go into a new store.
		b = backend();
		loggedIn(b, "minsu01", "pw1234", "민수");
		// loggedIn leaves the user's seq in the static LoginInfo.seq, so me is the id the screens
		// use for the current user.
		me = com.evlaren.dto.LoginInfo.seq;
		jy = user(b, "jiyoung", "pw5678", "지영");
	}

	/**
	 * Stores one pick from one user to another; the tests treat a pair of picks in both directions
	 * as a match.
	 */
	private void pick(String from, String to) {
		b.store.insert("friend", "friend_idx", "user_seq", from, "scrap_user_seq", to, "regdate", "2026-03-01 10:00:00");
	}

	/** A post as CodyApi stores it (table "cody", owner in user_idx). */
	private String cody(String owner, String name, String style) {
		// Returns the generated cody_idx; view_cnt starts at "0", which is why a title later reads
		// "name(0)".
		return b.store.insert("cody", "cody_idx", "user_idx", owner, "product_name", name, "concept", "", "view_cnt", "0",
				"cody_style_idx", style, "cody_image1", "", "cody_image5", "", "regdate", com.evlaren.stub.Store.now()).get("cody_idx");
	}

	/** The intent a main menu button (page 2) starts. */
	private static Intent fromMenu(int button) {
		// A new menu activity is built for each call; buttons on page 2 are found by id without
		// scrolling the pager.
		MenuViewPagerFragmentActivity m = Robolectric.buildActivity(MenuViewPagerFragmentActivity.class).setup().get();
		// A single ACTION_UP event is enough to start the button's activity, whose intent is then
		// read back rather than launched.
		m.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(m).getNextStartedActivity();
	}

	private static int count(ListView lv) {
		// Returns -1 while no adapter is set, so a wait for "> 0" or "== 0" cannot pass before the
		// first load.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** Taps the view and waits for the list's next adapter. */
	private static void reload(ListView lv, View tap) {
		reload(lv, tap::performClick);
	}

	private static void reload(ListView lv, Runnable taps) {
		// The wait compares adapters by identity, so it ends only when the taps lead to a new
		// adapter object; setting the same adapter again would not end it.
		Object before = lv.getAdapter();
		taps.run();
		waitFor(() -> lv.getAdapter() != before);
	}

	/** Answers the confirm dialog now showing with its message; yes. */
	private static void confirm(String message) {
		// The newest dialog is taken, and checking its message makes sure the expected confirm is
		// the one answered.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posts before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addFriend(View tap) {
		tap.performClick();
		confirm("친구로 추가하시겠습니까?");
	}

	private static void toast(String expected) {
		// String.valueOf turns "no toast yet" (null) into "null", so the wait simply goes on; the
		// reset keeps the next check from matching this toast.
		waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
	}

	private Map<String, String> lastPush(String to) {
		List<Map<String, String>> rows = b.store.where("push_msg", "receiver_idx", to);
		// Takes the last push row in the store's order; with no row for the receiver, get(-1)
		// throws.
		return rows.get(rows.size() - 1);
	}

	/** Friend search from the main menu for the nick; the profile intent its first row starts. */
	private Intent profileOf(String nick) {
		UserSearch s = start(UserSearch.class, fromMenu(R.id.menu_btn12));
		s.srhEt.setText(nick);
		s.findViewById(R.id.cl_search_btn).performClick();
		// The first result must be in the list before row 0 can be clicked.
		waitFor(() -> count(s.listView) > 0);
		s.listView.performItemClick(null, 0, 0);
		return next(s, ProfileDetail.class);
	}

	@Test
	public void userSearchByNickIsPagedAndOpensProfile() throws Exception {
		// Twelve nicks contain the search text: the second user's and the eleven added here; the
		// logged-in user's does not.
		twoUsers();
		for (int i = 1; i <= 11; i++)
			user(b, "jisu" + i, "pw", "지수" + i);
		UserSearch s = start(UserSearch.class, fromMenu(R.id.menu_btn12));
		// A whitespace-only query produces no adapter even after a pause and an idle, so no search
		// is sent.
		s.srhEt.setText("   ");
		s.findViewById(R.id.cl_search_btn).performClick();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(s.listView.getAdapter());

		s.srhEt.setText("지");
		s.findViewById(R.id.cl_search_btn).performClick();
		// With 10 rows per page, 12 matches give 10 rows on page 1 and 12 - 10 = 2 on page 2.
		waitFor(() -> count(s.listView) == 10);
		assertEquals(12, s.allCnt);
		View first = row(s.listView, 0);
		assertEquals("지영", text(first, R.id.fli_nick));
		assertEquals("성별 여 나이 25 활동지역 서울",
				text(first, R.id.fli_sex) + " " + text(first, R.id.fli_age) + " " + text(first, R.id.fli_area));
		// There is no third page for 12 rows, so the page stays at 1.
		s.findViewById(R.id.go_3).performClick();
		assertEquals(1, s.page);
		s.findViewById(R.id.go_2).performClick();
		waitFor(() -> count(s.listView) == 2);
		// Rows follow join order: the second user is first on page 1, and the last user added is
		// last on page 2.
		assertEquals("지수11", text(row(s.listView, 1), R.id.fli_nick));
		assertEquals("2", ((TextView) s.findViewById(R.id.go_2)).getText().toString());
		// A new search by the button starts at page 1.
		s.srhEt.setText("지영");
		s.findViewById(R.id.cl_search_btn).performClick();
		waitFor(() -> count(s.listView) == 1);

		// profileOf opens a new search screen from the menu.
		Intent profile = profileOf("지영");
		assertEquals(jy, profile.getStringExtra("user_seq"));
		assertEquals("지영", profile.getStringExtra("nick_name"));
	}

	/** The profile fields come from user_info (content_box shown). */
	@Test
	public void profileOfOtherShowsPostsAddsFriendOnceAndOpensGuestbook() throws Exception {
		twoUsers();
		cody(jy, "봄 니트", "1");
		String shirt = cody(jy, "린넨 셔츠", "2");
		ProfileDetail p = start(ProfileDetail.class, profileOf("지영"));
		// Two posts give three items: position 0 is not a post, and position 1 holds the later
		// insert.
		waitFor(() -> count(p.listView) == 3);
		View newest = row(p.listView, 1);
		assertEquals("린넨 셔츠(0)", text(newest, R.id.cli_title));
		assertEquals("지영", text(newest, R.id.cli_nick));
		assertEquals("오피스룩", text(newest, R.id.cli_type));
		assertEquals(View.GONE, p.btnModify.getVisibility());
		assertEquals(View.VISIBLE, p.btnAddFreind.getVisibility());
		// The profile fields, from user_info:
		waitFor(() -> p.findViewById(R.id.content_box).getVisibility() == View.VISIBLE);
		assertEquals("지영", p.txt_nicknames.getText().toString());
		// No separators are added here; the " / " parts come from the fields' own text.
		assertEquals("여자 / 25세 / 서울", p.txtGender.getText() + "" + p.txtAge.getText() + p.txtArea.getText());

		ShadowDialog.reset();
		// A long click on another user's post shows no dialog.
		p.listView.getOnItemLongClickListener().onItemLongClick(p.listView, newest, 1, 0);
		assertNull(ShadowDialog.getLatestDialog());

		// The first add succeeds and leaves a push of msg_type "2" from the logged-in user; the
		// second add of the same user is refused.
		addFriend(p.btnAddFreind);
		toast("친구로 추가되었습니다.");
		Map<String, String> push = lastPush(jy);
		assertEquals("2", push.get("msg_type"));
		assertEquals("민수", push.get("sender_nick"));
		addFriend(p.btnAddFreind);
		toast("이미 친구로 추가한 사용자입니다.");

		p.btnUserComment.performClick();
		assertEquals(jy, next(p, UserComment.class).getStringExtra("user_idx"));
		// A plain click on position 1 opens the post view for the later insert.
		p.listView.performItemClick(newest, 1, 0);
		assertEquals(shirt, next(p, CodyView.class).getStringExtra("cody_idx"));
	}

	/** The delete goes through codydel. */
	@Test
	public void ownProfileOffersModifyAndDeletesOwnPost() throws Exception {
		twoUsers();
		String idx = cody(me, "청바지", "4");
		// Searching for one's own nick opens one's own profile, which shows modify instead of add
		// friend.
		ProfileDetail p = start(ProfileDetail.class, profileOf("민수"));
		waitFor(() -> count(p.listView) == 2);
		assertEquals("민수", text(row(p.listView, 1), R.id.cli_nick));
		assertEquals(View.VISIBLE, p.btnModify.getVisibility());
		assertEquals(View.GONE, p.btnAddFreind.getVisibility());
		p.btnModify.performClick();
		assertEquals(me, next(p, ProfileUp.class).getStringExtra("user_seq"));

		assertTrue(p.listView.getOnItemLongClickListener().onItemLongClick(p.listView, null, 1, 0)); // consumed: the release opens nothing
		confirm("삭제하시겠습니까?");
		// codydel answers:
		toast("삭제되었습니다.");
		waitFor(() -> count(p.listView) == 1);
		// After the delete, the post row is gone from the store itself, not only from the list.
		assertNull(b.store.find("cody", "cody_idx", idx));
	}

	@Test
	public void myFriendsTabsCountsAndDeleteOfAMatch() throws Exception {
		twoUsers();
		// The third user has no picture; only the second user gets a user_image under the stub's
		// base.
		String nr = user(b, "nari01", "pw", "나리");
		b.store.user(jy).put("user_image", b.base + "files/jy.jpg");
		// These three picks give two in "my picks", one in "picked me" and one match (the second
		// user); the scrap row makes codyPickCnt "1".
		pick(me, jy);
		pick(me, nr);
		pick(jy, me);
		b.store.insert("scrap", "scrap_idx", "user_idx", me, "cody_idx", "77");
		MyFriends f = start(MyFriends.class, fromMenu(R.id.menu_btn10));
		// tabBtn4 carries the match count; the first tab starts loaded with both picks.
		waitFor(() -> f.tabBtn4.getText().toString().contains("(1)") && count(f.listView) == 2);
		assertEquals("내가 찜한 친구\n(2)", f.tabBtn2.getText().toString());
		assertEquals("나를 찜한 친구\n(1)", f.tabBtn3.getText().toString());
		assertEquals("1", f.codyPickCnt);
		assertEquals("나리", text(row(f.listView, 1), R.id.fli_nick));
		// 지영's row (with a picture) reused for 나리 (without one) shows the layout's picture again.
		View reused = f.listView.getAdapter().getView(1, row(f.listView, 0), f.listView);
		assertEquals(R.drawable.profile_image, shadowOf(((ImageView) reused.findViewById(R.id.fli_img)).getDrawable()).getCreatedFromResId());
		f.listView.performItemClick(null, 1, 0);
		assertEquals(nr, next(f, ProfileDetail.class).getStringExtra("user_seq"));

		// The "picked me" tab lists only the second user and offers no delete on a long click.
		reload(f.listView, f.tabBtn3);
		assertEquals(1, count(f.listView));
		assertEquals("지영", text(row(f.listView, 0), R.id.fli_nick));
		ShadowDialog.reset();
		f.listView.getOnItemLongClickListener().onItemLongClick(f.listView, null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());

		// The match tab's delete removes the logged-in user's pick, so afterwards "my picks" holds
		// only the third user.
		reload(f.listView, f.tabBtn4);
		assertEquals(1, count(f.listView));
		assertTrue(f.listView.getOnItemLongClickListener().onItemLongClick(f.listView, null, 0, 0)); // consumed: the release opens nothing
		confirm("삭제하시겠습니까?");
		waitFor(() -> count(f.listView) == 0);
		reload(f.listView, f.tabBtn2);
		assertEquals("나리", text(row(f.listView, 0), R.id.fli_nick));
	}

	/** 민수 picked 나리, then 지영; 지영 picked back (a match) and wrote; 다은 picked 민수. */
	private String friendsAndChat() {
		// Picks here make the second user the only match, and the fourth user someone who picked
		// the logged-in user without a pick back; the chat is unread (read_yn "N").
		String nr = user(b, "nari01", "pw", "나리"), de = user(b, "daeun01", "pw", "다은");
		pick(me, nr);
		pick(me, jy);
		pick(jy, me);
		pick(de, me);
		b.store.insert("chat", "chat_idx", "sender_idx", jy, "receiver_idx", me, "content", "안녕", "regdate",
				"2026-03-01 10:00:00", "read_yn", "N");
		return de;
	}

	@Test
	public void friendsChatListsFriendsByInitialChatsAndRecommends() throws Exception {
		twoUsers();
		String de = friendsAndChat();
		FriendsChat c = start(FriendsChat.class, fromMenu(R.id.menu_btn11));
		// The friend tab shows both picked users, yet its label counts 1; the recommend tab's
		// "(1)" is the unanswered pick from the fourth user.
		waitFor(() -> count(c.listView) == 2 && c.tabBtn4.getText().toString().endsWith("(1)"));
		assertEquals("친구 목록(1)", c.tabBtn2.getText().toString());
		assertEquals("대화(1)", c.tabBtn3.getText().toString());
		assertEquals("나리", text(row(c.listView, 0), R.id.fli_nick));
		SectionIndexer index = (SectionIndexer) c.listView.getAdapter();
		// Sections are the nicks' initial consonants; section 1 starts at position 1, the second
		// user's row.
		assertEquals("[ㄴ, ㅈ]", java.util.Arrays.toString(index.getSections()));
		assertEquals(1, index.getPositionForSection(1));
		// Tapping a user who is not a match gives the chat-impossible toast; tapping the match
		// opens ChatOne with that mate.
		c.listView.performItemClick(null, 0, 0);
		toast(c.getString(R.string.chat_impossible_msg));
		c.listView.performItemClick(null, 1, 0);
		Intent chat = next(c, ChatOne.class);
		assertEquals(jy, chat.getStringExtra("mate_idx"));

		// The order button reloads the list; afterwards its label reads the name order and the
		// second user is first.
		c.btnOrderType.performClick();
		waitFor(() -> "이름순".equals(c.btnOrderType.getText().toString()) && count(c.listView) == 2
				&& "지영".equals(text(row(c.listView, 0), R.id.fli_nick)));

		// A tap right after the tab switch, before the chats have come, is on the friend row shown.
		reload(c.listView, () -> {
			c.tabBtn3.performClick();
			c.listView.performItemClick(null, 0, 0);
			assertEquals(jy, next(c, ChatOne.class).getStringExtra("mate_idx"));
		});
		assertEquals(1, count(c.listView));
		View room = row(c.listView, 0);
		assertEquals("안녕", text(room, R.id.tv_chat_content));
		// new_mate is visible for the unread message.
		assertEquals(View.VISIBLE, room.findViewById(R.id.new_mate).getVisibility());

		reload(c.listView, c.tabBtn4);
		assertEquals(1, count(c.listView));
		// Adding from the recommend tab removes that row and pushes msg_type "3" to the added
		// user.
		addFriend(row(c.listView, 0).findViewById(R.id.tv_chat_friend_pick));
		toast("친구로 추가되었습니다.");
		waitFor(() -> count(c.listView) == 0);
		assertEquals("3", lastPush(de).get("msg_type"));

		// The older screen gets the same intent, retargeted; after the add, three picks show and
		// position 2 is still the match.
		FriendsChat190back old = start(FriendsChat190back.class, new Intent(fromMenu(R.id.menu_btn11)).setClass(c, FriendsChat190back.class));
		waitFor(() -> count(old.listView) == 3);
		assertEquals("친구 목록(3)", old.tabBtn2.getText().toString());
		old.listView.performItemClick(null, 2, 0);
		assertEquals(jy, next(old, ChatOne.class).getStringExtra("mate_idx"));
	}

	/** The page buttons count the rows that one request asks for: 1000 in FriendsChat, 50 in the older screen. */
	@Test
	public void friendsChatPagesByItsOwnRowsPerPage() throws Exception {
		twoUsers();
		for (int i = 1; i <= 60; i++)
			pick(me, user(b, "friend" + i, "pw", "친구" + i));
		Intent intent = fromMenu(R.id.menu_btn11);
		FriendsChat c = start(FriendsChat.class, intent);
		waitFor(() -> count(c.listView) == 60);
		// FriendsChat asks for 1000 rows at a time, so all 60 fit on page 1 and go_2 changes
		// nothing.
		c.findViewById(R.id.go_2).performClick(); // all 60 are on page 1
		assertEquals(1, c.page);

		FriendsChat190back old = start(FriendsChat190back.class, new Intent(intent).setClass(c, FriendsChat190back.class));
		// The older screen asks for 50 rows: 50 on page 1, 60 - 50 = 10 on page 2, and no page 3.
		waitFor(() -> count(old.listView) == 50);
		old.findViewById(R.id.go_2).performClick();
		waitFor(() -> count(old.listView) == 10);
		old.findViewById(R.id.go_3).performClick(); // no third page of 50
		assertEquals(2, old.page);
	}

	@Test
	public void friendsCoolListsRecommendersAndPicksOnlyOthersOnce() throws Exception {
		twoUsers();
		pick(jy, me);
		// Both users recommend post 5; null means the store supplies no key column for these rows.
		b.store.insert("recom", null, "user_idx", jy, "cody_idx", "5");
		b.store.insert("recom", null, "user_idx", me, "cody_idx", "5");
		// As CodyView's "cool" count starts it.
		FriendsCool f = start(FriendsCool.class, new Intent(com.evlaren.TestSupport.context(), FriendsCool.class).putExtra("cody_idx", "5"));
		waitFor(() -> count(f.listView) == 2);
		View r = row(f.listView, 0);
		assertEquals("지영", text(r, R.id.fli_nick));
		// Row 0 is the second user: the first add pushes msg_type "3", the second is refused; row
		// 1 is the logged-in user, who cannot add themselves.
		addFriend(r.findViewById(R.id.tv_chat_friend_pick));
		toast("친구로 추가되었습니다.");
		assertEquals("3", lastPush(jy).get("msg_type"));
		addFriend(r.findViewById(R.id.tv_chat_friend_pick));
		toast("이미 친구로 추가한 사용자입니다.");
		addFriend(row(f.listView, 1).findViewById(R.id.tv_chat_friend_pick));
		toast("자기 자신은 친구로 추가할 수 없습니다.");
		f.listView.performItemClick(null, 0, 0);
		assertEquals(jy, next(f, ProfileDetail.class).getStringExtra("user_seq"));
	}

	@Test
	public void chatOneSendsRefreshesWithToneAndDeletesOwn() throws Exception {
		twoUsers();
		String de = friendsAndChat();
		FriendsChat fc = start(FriendsChat.class, fromMenu(R.id.menu_btn11));
		waitFor(() -> count(fc.listView) == 2);
		fc.listView.performItemClick(null, 1, 0);
		// A controller is kept so the chat's lifecycle can be paused and restarted later.
		ActivityController<ChatOne> chat = Robolectric.buildActivity(ChatOne.class, next(fc, ChatOne.class)).setup();
		ChatOne c = chat.get();
		assertEquals("지영님과의 대화", c.tvTitleUser.getText().toString());
		waitFor(() -> count(c.listView) == 1);
		View hers = row(c.listView, 0);
		assertEquals("안녕", text(hers, R.id.cmt_l_content));
		// Her message is on the left, so the right-hand side is hidden.
		assertEquals(View.GONE, hers.findViewById(R.id.cmt_right).getVisibility());

		// A blank message is refused with a toast; a real one clears the box, shows on the right
		// with the sender's nick and pushes msg_type "5".
		c.cmtEt.setText("  ");
		c.findViewById(R.id.c_mento_insert_btn).performClick();
		toast("내용을 입력해 주세요.");
		c.cmtEt.setText("반가워");
		c.findViewById(R.id.c_mento_insert_btn).performClick();
		waitFor(() -> count(c.listView) == 2);
		assertEquals("", c.cmtEt.getText().toString());
		View mine = row(c.listView, 1);
		assertEquals("반가워", text(mine, R.id.cmt_r_content));
		assertEquals("민수", text(mine, R.id.cmt_r_nickname));
		assertEquals("5", lastPush(jy).get("msg_type"));

		b.store.insert("chat", "chat_idx", "sender_idx", jy, "receiver_idx", me, "content", "뭐해?", "regdate",
				"2026-03-01 11:00:00", "read_yn", "N");
		// Her chat's push, while this chat is the top screen, reloads it with the tone.
		PushTest.top(c.getPackageName(), ChatOne.class.getName());
		PushTest.c2dm("RECEIVE", "title", ChatOne.mate_idx, "msg", "[CHAT] 뭐해?");
		waitFor(() -> count(c.listView) == 3);
		assertTrue(shadowOf(c.pool).wasResourcePlayed(R.raw.chuk));

		ShadowDialog.reset();
		// Only one's own message offers delete: position 0 is hers and shows no dialog, position 1
		// is one's own.
		c.listView.getOnItemLongClickListener().onItemLongClick(c.listView, null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
		c.listView.getOnItemLongClickListener().onItemLongClick(c.listView, null, 1, 0);
		confirm("삭제하시겠습니까?");
		waitFor(() -> count(c.listView) == 2);
		assertEquals("뭐해?", text(row(c.listView, 1), R.id.cmt_l_content));

		// Another chat opened over this one and closed again: this one still talks with 지영.
		chat.pause().stop();
		Robolectric.buildActivity(ChatOne.class, new Intent(c, ChatOne.class).putExtra("mate_idx", de).putExtra("nick_name", "다은"))
				.setup().pause().stop().destroy();
		chat.restart().resume();
		c.cmtEt.setText("다시 왔어");
		c.findViewById(R.id.c_mento_insert_btn).performClick();
		waitFor(() -> count(c.listView) == 3);
		assertEquals("다시 왔어", text(row(c.listView, 2), R.id.cmt_r_content));

		// No longer a match: the message is refused and stays in the box.
		b.store.table("friend").removeIf(f -> f.get("user_seq").equals(jy));
		c.cmtEt.setText("잘 지내?");
		c.findViewById(R.id.c_mento_insert_btn).performClick();
		toast(c.getString(R.string.chat_impossible_msg));
		assertEquals("잘 지내?", c.cmtEt.getText().toString());
	}
}

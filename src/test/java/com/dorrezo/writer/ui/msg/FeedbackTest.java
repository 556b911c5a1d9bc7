/*
 * Drives the feedback screens under Robolectric against TestServer and checks both the UI and what
 * the server stored. Each test logs a writer in, then acts on a screen. It counts server-side
 * feedback threads or conversation messages through WriterApi so the screen can be compared with
 * the server's records. The tap and text helpers come from MsgCenterTest, so each tap first idles
 * the main looper past the click guard. The server is started once for the class, before any test.
 */
package com.dorrezo.writer.ui.msg;

import static com.dorrezo.writer.ui.msg.MsgCenterTest.tap;
import static com.dorrezo.writer.ui.msg.MsgCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import api.book.WriterApi;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.msg.feedback.FeedBackGroupActivity;
import com.dorrezo.writer.ui.msg.feedback.FeedBackMsgListActivity;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Counts feedback threads by calling the feedback endpoint with no parameters and blocking on
   * Await.call; notificationGroupSendsNewFeedback compares this count before and after posting.
   */
  static int threads() { return Await.call(WriterApi.getInstance().feedback(new HashMap<>())).data.size(); }

  /**
   * Returns how many messages the server holds in one feedback thread, looked up by groupId; used
   * to prove a reply was stored and an empty one was not.
   */
  static int conversation(String id) {
    HashMap<String, String> params = new HashMap<>();
    params.put("groupId", id);
    return Await.call(WriterApi.getInstance().feedbackGroups(params)).data.size();
  }

  /** The notification group's "post" button sends new feedback and then opens the feedback list. */
  @Test public void notificationGroupSendsNewFeedback() {
    Session.loginWriter();
    int before = threads();
    // The extras are what the group screen reads when opened; group_id selects the notification
    // group it loads.
    Intent intent = new Intent().putExtra("title", "通知").putExtra("msg_title", "notification").putExtra("group_id", "notification");
    GroupMsgListActivity screen = Robolectric.buildActivity(GroupMsgListActivity.class, intent).setup().get();
    tap(screen.findViewById(R.id.post_con));
    Intent editor = shadowOf(screen).getNextStartedActivity();
    assertEquals(SingleEdittextActivity.class.getName(), editor.getComponent().getClassName());
    // Hands the editor's result back as if text was typed and confirmed; the screen reads it from
    // the EDIT_INFO extra and posts it.
    shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("EDIT_INFO", "封面上传失败"));
    // Posting is asynchronous, so the test waits until the screen asks to start its next activity
    // before checking which one.
    Await.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    assertEquals(FeedBackGroupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // One more thread on the server than before proves the post reached it, not just that the list
    // opened.
    assertEquals(before + 1, threads());
  }

  /** The feedback list shows a thread with the staff answer unread; its conversation reads it and takes a reply. */
  @Test public void feedbackConversationTakesReply() {
    Session.loginWriter();
    HashMap<String, Object> ask = new HashMap<>();
    ask.put("content", "怎么申请签约");
    // A feedbackId of 0 starts a new thread; the id in the response is the one the list row must
    // later pass on.
    ask.put("feedbackId", 0);
    String id = String.valueOf(Await.call(WriterApi.getInstance().zwMessage(ask)).data.feedbackId);
    // Advances the server's clock by 601 before the list loads; the checks below expect a staff
    // answer in this thread by then.
    TestServer.server().advance(601);
    FeedBackGroupActivity list = Robolectric.buildActivity(FeedBackGroupActivity.class).setup().get();
    RecyclerView rows = list.findViewById(R.id.recyclerView);
    Await.idleUntil(() -> rows.getChildCount() > 0);
    // The new thread is expected as the last row of the list.
    View row = rows.getChildAt(rows.getChildCount() - 1);
    assertEquals("怎么申请签约", text(row, R.id.tv_back_name));
    // A visible tv_back_num is what marks the unread staff answer on the row.
    assertEquals(View.VISIBLE, row.findViewById(R.id.tv_back_num).getVisibility());
    tap(row);
    Intent open = shadowOf(list).getNextStartedActivity();
    assertEquals(id, open.getStringExtra("feedback_id"));
    FeedBackMsgListActivity chat = Robolectric.buildActivity(FeedBackMsgListActivity.class, open).setup().get();
    RecyclerView answers = chat.findViewById(R.id.question_answer_list);
    // Two items: the writer's question and the staff answer.
    Await.idleUntil(() -> answers.getChildCount() == 2);
    assertEquals("怎么申请签约", text(answers.getChildAt(0), R.id.feedback_text)); // oldest at the top
    assertEquals(1, answers.getAdapter().getItemViewType(0)); // the writer's own, on the right
    assertEquals(0, answers.getAdapter().getItemViewType(1)); // staff, on the left
    // Opening the conversation must have cleared the unread flag on the server, so hasUnread reads
    // 0.
    assertEquals(0, Await.call(WriterApi.getInstance().feedbackUnread(new HashMap<>())).data.hasUnread);
    testsupport.Seen.check(chat.findViewById(R.id.edit_question));
    ((EditText) chat.findViewById(R.id.edit_question)).setText("谢谢");
    tap(chat.findViewById(R.id.btn_feedback));
    // Three items, with view type 1 at index 2, show the sent reply appended as the writer's own.
    Await.idleUntil(() -> answers.getAdapter().getItemCount() == 3);
    assertEquals(1, answers.getAdapter().getItemViewType(2));
    assertEquals(3, conversation(id));
    // an empty reply is not sent
    tap(chat.findViewById(R.id.btn_feedback));
    // The loading overlay staying hidden shows no request started, and the unchanged count of 3
    // confirms nothing reached the server.
    assertEquals(View.GONE, chat.findViewById(R.id.ll_loading_group).getVisibility());
    assertEquals(3, conversation(id));
  }
}

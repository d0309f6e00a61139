/*
 * Runs the Q&A flows against the stub server: asking with pictures, finding the question in the
 * newest list, opening it, answering, and opening the answer page. Activities are built through
 * open, which records their controllers so tearDown can destroy each one before logging out.
 * Screens started for a result are built from the recorded intent, and their result is delivered
 * back by hand with receiveResult. List rows are read only after the adapter has loaded at least
 * one row.
 */
package com.garridex.xiaoshi.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.AnswerAndQuestionsActivity;
import com.garridex.xiaoshi.activity.AnswerQuestionsActivity;
import com.garridex.xiaoshi.activity.AnswerQuestionsDetailsActivity;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Png;
import stubserver.StubServer;

import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.pick;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.settle;
import static com.garridex.xiaoshi.TestSupport.tap;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Q&A: ask with pictures, the lists, a question with its answers, answering one. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /**
     * Controllers of every activity built through open; tearDown walks them in order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server();
        LocalImageHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Takes each opened activity through pause, stop and destroy, ending its lifecycle
            // before the session is dropped.
            c.pause().stop().destroy();
        }
        logout();
    }

    @Test
    public void askAQuestionWithPicturesAndFindItInTheNewestList() throws IOException {
        login("13750000010");
        AnswerQuestionsActivity channel = open(AnswerQuestionsActivity.class, new Intent());
        channel.findViewById(R.id.tv_ask).performClick();
        type(channel, R.id.et_title, "阳台漏水找谁修？");
        type(channel, R.id.et_describe, "下雨天阳台往下渗水，物业说不管");

        RecyclerView grid = channel.findViewById(R.id.dragView);
        // Lets the picture grid lay out its first cell before it is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(grid, grid.getChildAt(0));
        ShadowActivity.IntentForResult album = shadowOf(channel).getNextStartedActivityForResult();
        // The question form allows 3 pictures, compared with 9 on the feedback screen.
        assertEquals(3, album.intent.getIntExtra("TOTALCOUNT", 0));
        pick(picture("leak1.png"));
        pick(picture("leak2.png"));
        shadowOf(channel).receiveResult(album.intent, Activity.RESULT_OK, null);
        settle(100);
        // Two pictures plus one more cell give 3 items.
        assertEquals(3, grid.getAdapter().getItemCount());

        channel.findViewById(R.id.tv_right).performClick();
        // a question that was posted clears the form
        waitFor(() -> text(channel, R.id.et_title).isEmpty());

        // A second channel screen is built to load the list anew; its first row is the question
        // just posted.
        View row = firstRow(open(AnswerQuestionsActivity.class, new Intent()));
        assertEquals("阳台漏水找谁修？", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("下雨天阳台往下渗水，物业说不管", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sdv_photo).getVisibility());
    }

    @Test
    public void openAQuestionAnswerItAndOpenTheAnswer() {
        User user = login("13750000011");
        // Type 1 opens AnswerAndQuestionsActivity as the question form, titled 问题发布; opened from
        // the details screen it is titled 回答 instead.
        AnswerAndQuestionsActivity ask = open(AnswerAndQuestionsActivity.class, new Intent().putExtra("type", 1));
        assertEquals("问题发布", text(ask, R.id.tv_middle));
        type(ask, R.id.et_describe, "附近哪里可以修自行车？");
        ask.findViewById(R.id.tv_right).performClick();
        waitFor(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());

        AnswerQuestionsActivity channel = open(AnswerQuestionsActivity.class, new Intent());
        firstRow(channel).performClick();
        Intent detail = shadowOf(channel).getNextStartedActivity();
        AnswerQuestionsDetailsActivity question = open(AnswerQuestionsDetailsActivity.class, detail);
        waitFor(() -> "附近哪里可以修自行车？".equals(text(question, R.id.tv_top_title)));
        // A new question starts with zero answers.
        assertEquals("全部0条回答", text(question, R.id.tv_answer_num));

        question.findViewById(R.id.rl_answer).performClick();
        ShadowActivity.IntentForResult toAnswer = shadowOf(question).getNextStartedActivityForResult();
        AnswerAndQuestionsActivity answer = open(AnswerAndQuestionsActivity.class, toAnswer.intent);
        assertEquals("回答", text(answer, R.id.tv_middle));
        type(answer, R.id.et_describe, "小区门口的修车铺就能修");
        answer.findViewById(R.id.tv_right).performClick();
        waitFor(answer::isFinishing);
        // Robolectric does not link separately built activities, so the answer screen's result
        // code is handed to the details screen, which then reloads its answers.
        shadowOf(question).receiveResult(toAnswer.intent, shadowOf(answer).getResultCode(), null);

        ListView answers = question.findViewById(R.id.lv_ace_answer);
        waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1);
        // The row is built straight from the adapter rather than from laid-out children, so no
        // layout pass is needed.
        View row = answers.getAdapter().getView(0, null, answers);
        assertEquals("小区门口的修车铺就能修", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(user.userName, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        answers.performItemClick(row, 0, 0);
        Intent page = shadowOf(question).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The answer page URL is built on the stub server's base, with the answer id in the query
        // and the viewer's uid as the last parameter.
        assertTrue(url.startsWith(StubServer.base() + "/app/html/question/answer.html?id="));
        assertTrue(url.endsWith("&uid=" + user.id));
    }

    @Test
    public void anEmptyQuestionIsNotSent() {
        login("13750000012");
        AnswerAndQuestionsActivity ask = open(AnswerAndQuestionsActivity.class, new Intent().putExtra("type", 1));
        // Spaces only count as empty, so no request is sent.
        type(ask, R.id.et_describe, "   ");
        ask.findViewById(R.id.tv_right).performClick();
        // The toast is shown synchronously on click, so it is read at once without waiting.
        assertEquals("请详细描述问题", ShadowToast.getTextOfLatestToast());
        // A short wait gives any late finishing a chance to show before asserting the screen is
        // still open.
        settle(300);
        assertFalse(ask.isFinishing());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume; the controller is kept for
        // tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The first row of the newest list of the Q&A channel, once it has loaded. */
    private static View firstRow(AnswerQuestionsActivity channel) {
        RecyclerView list = channel.findViewById(R.id.lv_list);
        // Waits until the adapter is set and at least one row is laid out, since rows come from an
        // asynchronous load.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File picture(String name) throws IOException {
        // Writes the Png.videoCover bytes under the given name, for the album pick.
        return TestSupport.file(name, Png.videoCover());
    }
}

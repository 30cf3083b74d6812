/*
 * Tests the message screen. A logged-in user receives eleven packets placed by another user, and
 * the screen shows the latest receipt in its coupon row. Clicking that row opens a paged list of
 * receipts, whose next-page load is checked with the network off and then on. The helpers drive
 * paging by hand: scrollToEnd forces a layout pass after scrolling, and recycler finds the list
 * inside its refresh container.
 */
package com.norronor.redpay.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.redpay.R;
import com.norronor.redpay.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import redpay.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 消息：最新的各类消息，点开一类分页看全部
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void latestReceiptMessageOpensItsPagedList() throws Exception {
        Backend backend = TestSupport.backend();
        String me = TestSupport.login();
        String owner = TestSupport.register(TestSupport.newCell(), null);
        for (int i = 0; i < 11; i++) {
            Backend.Red red = backend.addRed(owner, 1, 1, 120.14, 30.24, 1, 0.5, "");
            TestSupport.post("receiveArRedPacket.do", "userId=" + me + "&advertiseId=" + red.id);
        }

        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Only the receipt category has messages, so the withdrawal row must stay empty while the
        // coupon row fills.
        final TextView coupon = (TextView) activity.findViewById(R.id.coupon_content);
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return coupon.getText().length() > 0;
            }
        });
        assertTrue(coupon.getText().toString().startsWith("您领取了大鹅"));
        assertEquals("", ((TextView) activity.findViewById(R.id.drawcash_content)).getText().toString());

        activity.findViewById(R.id.item_message_coupon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The row must pass type 3 in the intent. The list's title must then match the text of the
        // row's first child.
        assertEquals(3, intent.getIntExtra("type", 0));
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        assertEquals("红包领取通知", list.getTitle().toString());
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.item_message_coupon);
        assertEquals(list.getTitle().toString(), ((TextView) row.getChildAt(0)).getText().toString());
        final RecyclerView recycler = recycler(list.findViewById(R.id.refresh));
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                return recycler.getAdapter().getItemCount() == 11;
            }
        });
        // 断网时滑到底，下一页没取到；联网后再滑到底仍取这一页
        TestSupport.network(false);
        scrollToEnd(recycler);
        TestSupport.waitText(list.getWindow().getDecorView(), R.id.empty_text, "亲爱哒，网络不给力哦");
        TestSupport.network(true);
        // The condition scrolls again on every poll, because one scroll can run before the list
        // has reloaded.
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean holds() {
                scrollToEnd(recycler);
                return recycler.getAdapter().getItemCount() == 12;
            }
        });
    }

    private static void scrollToEnd(RecyclerView recycler) {
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        // The explicit measure and layout with a fixed 480 by 800 area run a layout pass. That is
        // when the scroll takes effect and the last row gets bound.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
    }

    private static RecyclerView recycler(View refresh) {
        // refresh must be a ViewGroup holding a RecyclerView; the first child of that type is
        // returned.
        ViewGroup group = (ViewGroup) refresh;
        for (int i = 0; ; i++) {
            if (group.getChildAt(i) instanceof RecyclerView) return (RecyclerView) group.getChildAt(i);
        }
    }
}

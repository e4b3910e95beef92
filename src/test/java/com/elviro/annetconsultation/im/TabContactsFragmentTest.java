/*
 * Hosts the contacts tab in a bare FragmentActivity while an account login's IM sync stores
 * friends, then checks what the ExpandableListView's adapter shows. Friendships are set up on
 * IMHost first, the login triggers the sync, and the test waits for the adapter's group names to
 * change rather than assuming timing. A second sync with an unread notice, the letter index popup,
 * a detach and attach of the fragment, and the search row are then checked on that same fragment.
 */
package com.elviro.annetconsultation.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.adapter.ContactsAdapter;
import com.elviro.annetconsultation.fragment.TabContactsFragment;
import com.elviro.annetconsultation.manager.ChatManagerHolder;
import com.elviro.annetconsultation.tencent.GroupManager;
import com.tencent.IMHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class TabContactsFragmentTest extends AppTestBase {

    /**
     * Renders a child row with a null convertView and reads its name TextView, so it reports the
     * text actually displayed rather than the bean's stored name.
     */
    private static String shown(ContactsAdapter adapter, ExpandableListView list, int group, int child) {
        View row = adapter.getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(R.id.tv_contacts_name)).getText().toString();
    }

    @Test
    public void friendsSyncedAtLoginAreGroupedByLetterBelowTheFixedGroup() throws Exception {
        IMHost.addUser("doc002", "李娜", null);
        IMHost.addUser("doc003", "王强", null);
        IMHost.addUser("doc004", "Alice", null);
        IMHost.addUser("doc005", "赵六", null);
        // doc005 is left out here so the later sync has a new friend to add; u1001 is the user the
        // account login signs in.
        for (String id : new String[] {"doc002", "doc003", "doc004", "doc006"}) { // doc006 has no nick
            IMHost.makeFriends("u1001", id);
        }
        // the contacts tab is open while the login's IM sync stores the friends
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabContactsFragment fragment = new TabContactsFragment();
        // commitNow makes the view exist before getView() is read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ExpandableListView list = fragment.getView().findViewById(R.id.edlv);
        ContactsAdapter adapter = (ContactsAdapter) list.getExpandableListAdapter();
        // The login runs after the fragment is attached, so the adapter it holds must pick up the
        // friends stored by the sync.
        ImTestSupport.logInByAccount();
        // The fixed "♥" group comes first, then letter groups in order: doc004's "Alice" gives A,
        // doc006 (no nick) gives D, and the nicks of doc002 and doc003 land under L and W.
        ImTestSupport.await(() -> Arrays.asList("♥", "A", "D", "L", "W").equals(adapter.getGroupNames()));
        assertEquals(5, adapter.getChildrenCount(0));
        assertEquals("李娜", adapter.getChild(3, 0).getName());
        // doc006 has no nick on IMHost, so its id is what the row shows, which is why it sits
        // under D.
        assertEquals("doc006", shown(adapter, list, 2, 0));
        assertEquals(list.getContext().getString(R.string.new_friends_str), shown(adapter, list, 0, 1));
        assertTrue(list.isGroupExpanded(4));
        // No unread notice yet, so the fixed group's second row is not flagged.
        assertFalse(adapter.getChild(0, 1).isNotice());

        // a new friend and an unread notice, then the next sync
        IMHost.makeFriends("u1001", "doc005");
        // Set before the sync so the rebuilt fixed group flags its notice row.
        ChatManagerHolder.getInstance().getNoticeManager().setUnreadCount(1);
        GroupManager.syncContacts();
        ImTestSupport.await(() -> adapter.getGroupNames().contains("Z"));
        assertEquals(Arrays.asList("♥", "A", "D", "L", "W", "Z"), adapter.getGroupNames());
        assertTrue(adapter.getChild(0, 1).isNotice());
        // Sets the shared notice manager's count back to zero after the check.
        ChatManagerHolder.getInstance().getNoticeManager().setUnreadCount(0);

        // the letter index shows the touched letter
        View index = fragment.getView().findViewById(R.id.assort_net_friends_list);
        // y = 0 touches the top of the index, where the first entry, "↑", sits.
        float y = 0;
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        PopupWindow letter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("↑", ((TextView) letter.getContentView().findViewById(R.id.content)).getText().toString());
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
        assertFalse(letter.isShowing());

        // the view is created again when the tab comes back: registering twice must not throw
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Attaching runs onCreateView again on the same fragment instance, so the search row below
        // is looked up on the new view.
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        fragment.getView().findViewById(R.id.ll_contacts_search).performClick();
        // The fragment starts the search screen through its host activity, so the intent is read
        // from the host's shadow.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TabContactsFragment", next.getStringExtra("fromActivity"));
    }
}

package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synoria.StartApp;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.bean.InfoBarItem;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 find a user, J10 accept a friend request, J11 my QR code: from the chat home's menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends Phones {

    /** Taps an entry of the chat home's "+" menu. */
    private static Activity menu(Activity chatHome, int entry) {
        chatHome.findViewById(com.synoria.trip.R.id.img_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return StartApp.next();
    }

    @Test
    public void acceptsAFriendRequestFromTheNewFriendsTab() throws Exception {
        Activity home = loggedIn();
        bobPhone.sendPacket(friendRequest(ann, bobNick, "shall we travel together?"));
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatOperDb.getInstance().getNewfriendCount() == 1;
            }
        }));
        final Activity chatHome = chatHome(home, bobNick, "shall we travel together?", "1");
        final TextView accept = (TextView) find(chatHome.getWindow().getDecorView(), chatHome.getString(com.synoria.trip.R.string.sChatFriendAccept));
        Presence answer = (Presence) next(bobPhone, new PacketTypeFilter(Presence.class), new Callable<Void>() {
            @Override
            public Void call() {
                accept.performClick();
                return null;
            }
        });
        assertNotNull("Bob was told", answer);
        assertEquals(Presence.Type.subscribed, answer.getType());
        assertTrue(String.valueOf(answer.getProperty("jsonStr")).contains(annNick));
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ContactBean c = ContactOperDb.getInstance().getContact(bob, ann);
                return c != null && bobNick.equals(c.getNickName()) && ChatOperDb.getInstance().getNewfriendCount() == 0;
            }
        }));
    }

    @Test
    public void findsAUserByNameAndOpensTheirCard() throws Exception {
        Activity home = loggedIn();
        final Activity add = menu(chatHome(home), com.synoria.trip.R.id.layout_add_people);
        assertEquals(AddFriendActivity.class, add.getClass());
        EditText search = (EditText) add.findViewById(com.synoria.trip.R.id.edit_search);
        search.setText(bobNick);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StartApp.texts(add).contains(bobNick);
            }
        }));
        ListView results = (ListView) add.findViewById(com.synoria.trip.R.id.mList);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        final Intent[] card = new Intent[1];
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                card[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return card[0] != null;
            }
        }));
        assertEquals(MapActivity.class.getName(), card[0].getComponent().getClassName());
        assertEquals(bob, ((InfoBarItem) card[0].getSerializableExtra("InfoBarItem")).m_lBoobuzUserId);
    }

    @Test
    public void myQrCodeCarriesMyUserIdAndName() throws Exception {
        Activity home = loggedIn();
        final Activity qr = menu(chatHome(home), com.synoria.trip.R.id.layout_my_qrcode);
        assertEquals(QrPreviewActivity.class, qr.getClass());
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StartApp.texts(qr).contains(annNick);
            }
        }));
        Bitmap code = null;
        for (View image : images(qr.getWindow().getDecorView())) {
            Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
            code = code == null || b.getWidth() > code.getWidth() ? b : code;
        }
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("userId=" + ann, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<View> images(View view) {
        List<View> out = new java.util.ArrayList<View>();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(images(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

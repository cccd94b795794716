package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.chat.activitys.AddExperienceActivity;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;
import com.synoria.utils.VersionDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 post an experience: a text and a photo, from the chat home, published to the social service. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceTest extends Phones {

    @Test
    public void postsAnExperienceWithAPhoto() throws Exception {
        Activity chatHome = chatHome(loggedIn());
        chatHome.findViewById(com.synoria.trip.R.id.img_exprience).performClick();
        Activity add = StartApp.next();
        assertEquals(AddExperienceActivity.class, add.getClass());

        File photo = new File(Environment.getExternalStorageDirectory(), "tower.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        add.findViewById(com.synoria.trip.R.id.experience_photos).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        ImageItem picked = new ImageItem();
        picked.setSourcePath(photo.getAbsolutePath());
        Bimp.tempSelectBitmap.add(picked);
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertTrue(StartApp.texts(add).contains(add.getString(com.synoria.trip.R.string.sChatPhotosChosen, 1)));

        ((EditText) add.findViewById(com.synoria.trip.R.id.chat_edit)).setText("Sunset at the tower");
        add.findViewById(com.synoria.trip.R.id.chat_ok).performClick();
        assertEquals(add.getString(com.synoria.trip.R.string.sChatExperienceSaved), ShadowToast.getTextOfLatestToast());
        final JsonObject[] published = new JsonObject[1];
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JsonObject params = new JsonObject();
                JsonArray users = new JsonArray();
                users.add(ann);
                params.add("users", users);
                JsonArray moments = post(VersionDef.UPLOADSERVICEURL + "getNewMomentsByUserlist", params).getAsJsonArray("momentObjs");
                published[0] = moments.size() == 0 ? null : moments.get(0).getAsJsonObject();
                return published[0] != null && DbUtilDao.getDb().count(ExperienceSaveBean.class) == 0;
            }
        }));
        assertEquals("Sunset at the tower", published[0].get("content").getAsString());
        assertEquals(8, published[0].get("momentType").getAsInt());
        String url = published[0].getAsJsonArray("attachments").get(0).getAsJsonObject().get("url").getAsString();
        assertEquals(photo.length(), new java.net.URL(url).openConnection().getContentLengthLong());
    }
}

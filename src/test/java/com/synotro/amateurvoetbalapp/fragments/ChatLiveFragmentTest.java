/*
 * Exercises the live chat inside MatchInfoActivity. Before each test, the club colours and a user
 * are stored in preferences. open() builds the activity for one match and, when messages are
 * expected, waits until the list holds that many. push() feeds JSON through GcmIntentService as a
 * push would arrive. The write, score and photo flows start child activities, and their effect is
 * checked by reopening the chat and counting one more message.
 */
package com.synotro.amateurvoetbalapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.AppTestBase;
import com.synotro.amateurvoetbalapp.GcmIntentService;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.activities.MessageActivity;
import com.synotro.amateurvoetbalapp.activities.StatActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ChatLiveFragmentTest extends AppTestBase {
    /**
     * JSON of the user the chat acts as; messages written in these tests are expected to carry its
     * nickname.
     */
    private static final String JAN = "{\"uid\":\"u1\",\"nickname\":\"Jan\",\"email_address\":\"jan@example.nl\"}";
    /**
     * The activity built by the latest open(). The click helpers read views and started intents
     * from it.
     */
    private MatchInfoActivity chat;

    @Before
    public void storeSettings() {
        // The secondary colour stored here is the one the home team label is expected to take.
        // Both entries are committed before any activity is built.
        prefs.edit().putString("com.synotro.amateurvoetballapp.club.settings", "{\"primary_app_color\":\"#0B3D91\",\"secondary_app_color\":\"#FFD200\"}")
                .putString("com.synotro.amateurvoetbalapp.user", JAN).commit();
    }

    private static Match match(String uid) throws Exception {
        // Only the uid varies, so each test picks which match's chat the API answers for. The
        // start date carries a +0100 offset.
        return Match.fromJSON(new JSONObject("{\"uid\":\"" + uid + "\",\"team_name\":\"Zaterdag 1\",\"opponent_team_name\":\"VV De Meeuwen\","
                + "\"location\":0,\"start_date\":\"2026-12-18T14:30:00+0100\",\"type\":\"cup\"}"), "t1");
    }

    /** Opens the chat of a match and waits for the messages the API has, if any. */
    private ListView open(String uid, int messages) throws Exception {
        // Each call builds a new activity, so calling open again after sending shows the chat as
        // freshly fetched. That is how the later tests count a new message.
        chat = Robolectric.buildActivity(MatchInfoActivity.class, new Intent().putExtra("item", match(uid))).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.fragment_chat_live_listview);
        // With messages 0 nothing is awaited, because a chat without messages leaves the adapter
        // null, as the push test asserts.
        waitFor(() -> messages == 0 || (list.getAdapter() != null && list.getAdapter().getCount() == messages));
        return list;
    }

    private static Message lastMessage(ListView list) {
        // The newest message is the last adapter item, so this reads what was just added.
        return (Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private static void push(String json) {
        // Delivers the JSON under the "message" extra of a fresh GcmIntentService. create() has to
        // run before startCommand.
        Robolectric.buildService(GcmIntentService.class, new Intent().putExtra("message", json)).create().startCommand(0, 1);
    }

    @Test
    public void openingAMatchShowsItsTeamsAndMessagesNewestInView() throws Exception {
        ListView list = open("m1", 3);
        TextView home = (TextView) chat.findViewById(R.id.fragment_chat_live_home_team);
        // The home label is expected with the club name in front of the team name, while the away
        // label is the opponent name exactly as given.
        assertEquals("VV Sportpark Zaterdag 1", home.getText().toString());
        assertEquals("VV De Meeuwen", ((TextView) chat.findViewById(R.id.fragment_chat_live_away_team)).getText().toString());
        assertEquals(Color.parseColor("#FFD200"), home.getCurrentTextColor());
        assertEquals("Vergeet de tassen niet!", lastMessage(list).getMessage());
    }

    @Test
    public void leavingTheChatBeforeItsMessagesArriveDoesNotCrash() throws Exception {
        // The stand-in answers nothing while the test holds it.
        synchronized (server) {
            // The whole lifecycle runs to destroy while the messages request is still unanswered.
            Robolectric.buildActivity(MatchInfoActivity.class, new Intent().putExtra("item", match("m1"))).setup().pause().stop().destroy();
        }
        // settle() runs once the block is left and answers can arrive at the destroyed activity.
        // The test passes if nothing throws.
        settle();
    }

    @Test
    public void pushedMessagesAreAppendedAlsoToAnEmptyChat() throws Exception {
        ListView list = open("m2", 0);
        // An empty chat starts with no adapter at all, so the first push has to create one rather
        // than add to it.
        assertNull(list.getAdapter());
        push("{\"uid\":\"p1\",\"nickname\":\"Kees\",\"message\":\"1-0!\"}");
        waitFor(() -> list.getAdapter() != null);
        push("{\"uid\":\"p2\",\"nickname\":\"Kees\",\"message\":\"2-0!\"}");
        // The second push must extend that same adapter to two items, with the newest last.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2-0!", lastMessage(list).getMessage());
    }

    @Test
    public void aWrittenMessageIsSentAsTheStoredUser() throws Exception {
        open("m1", 3);
        chat.findViewById(R.id.fragment_chat_live_button_message).performClick();
        // Robolectric records but does not launch the started activity, so MessageActivity is
        // built from the recorded intent.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        MessageActivity writer = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ((TextView) writer.findViewById(R.id.activity_message_text)).setText("Hup!");
        writer.findViewById(R.id.activity_message_button_send).performClick();
        waitFor(writer::isFinishing);
        // After RESULT_OK, the chat is reopened: a fourth message is expected, holding the typed
        // text and the stored user's nickname.
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        Message sent = lastMessage(open("m1", 4));
        assertEquals("Hup!", sent.getMessage());
        assertEquals("Jan", sent.getNickName());
    }

    @Test
    public void theScoreIsSentIntoTheChat() throws Exception {
        open("m1", 3);
        chat.findViewById(R.id.fragment_chat_live_button_stat).performClick();
        StatActivity stat = Robolectric.buildActivity(StatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ((TextView) stat.findViewById(R.id.activity_stat_home_goals)).setText("2");
        ((TextView) stat.findViewById(R.id.activity_stat_away_goals)).setText("1");
        stat.findViewById(R.id.activity_stat_button_send).performClick();
        waitFor(stat::isFinishing);
        // The goals typed into StatActivity arrive as one chat message reading "Stand:" then home
        // and away separated by a dash; here 2 and 1 give "Stand: 2 - 1".
        assertEquals("Stand: 2 - 1", lastMessage(open("m1", 4)).getMessage());
    }

    /** Taps one of the photo dialog's choices and returns what was asked for. */
    private Intent choosePhoto(int choice) {
        chat.findViewById(R.id.fragment_chat_live_button_photo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        // Returns the intent of the last activity started for result, so the test can answer it
        // through receiveResult.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aChosenOrTakenPictureIsUploadedAndSavedOnTap() throws Exception {
        // A small real JPEG is written to external storage so that both the gallery path and the
        // camera path have a file to upload.
        File picture = new File(Environment.getExternalStorageDirectory(), "gekozen.jpg");
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        open("m1", 3);
        // Choice 0 of the photo dialog asks for content with ACTION_GET_CONTENT. Answering with
        // the file's Uri hands the picture to the chat.
        Intent select = choosePhoto(0);
        assertEquals(Intent.ACTION_GET_CONTENT, select.getAction());
        shadowOf(chat).receiveResult(select, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent camera = choosePhoto(1);
        // Stand-in for the camera: it writes the picture where it was asked to.
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.copy(picture.toPath(), taken.toPath());
        // The camera result carries no data intent, so the chat has to take the picture from the
        // path it put in EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // Two uploads on top of three messages make five. The last one holds a media URL under the
        // base URL's media/ path.
        ListView list = open("m1", 5);
        String mediaUrl = lastMessage(list).getMediaUrl();
        assertTrue(mediaUrl, mediaUrl.startsWith(chat.getString(R.string.base_url) + "media/"));
        // Position 4 is the uploaded picture's row; its view is taken from the adapter because
        // performItemClick needs one.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        waitFor(() -> com.koushikdutta.urlimageviewhelper.UrlImageViewHelper.getCachedBitmap(mediaUrl) != null);
        // The positive button is pressed only after the picture is in UrlImageViewHelper's cache.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), chat.getString(R.string.app_name));
        // Saving is expected to leave exactly one file in a folder named after the app and to
        // broadcast a media-scanner intent.
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(chat.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void withoutAStoredUserTheButtonsAreHidden() throws Exception {
        // Only the user entry is removed while the club settings stay, so the missing user is the
        // only reason the bottom area is GONE.
        prefs.edit().remove("com.synotro.amateurvoetbalapp.user").commit();
        open("m1", 3);
        assertEquals(View.GONE, chat.findViewById(R.id.fragment_chat_live_rl_bottom).getVisibility());
    }
}

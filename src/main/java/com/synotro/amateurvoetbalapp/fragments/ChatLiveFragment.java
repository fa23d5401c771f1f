/*
 * Shows the live message list for one match and lets the user post a text message, post a photo,
 * open match stats, and save a posted photo to external storage. newInstance supplies the match
 * and a flag that shows or hides the bottom button bar. onActivityCreated requests the messages,
 * fills in the team names, applies club colours from shared preferences and wires up the buttons.
 * The reply arrives in onRequestComplete, which builds the list through initListView. Pushed
 * messages come in through onMessage while the fragment is registered with GcmIntentService, from
 * onCreate until onDestroy.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.GcmIntentService;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MessageActivity;
import com.synotro.amateurvoetbalapp.activities.StatActivity;
import com.synotro.amateurvoetbalapp.adapters.MessagesAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.api.parse.MessageParser;
import com.synotro.amateurvoetbalapp.utils.ImageUtils;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own API callback, pushed-message listener and list item click listener.
 */
public class ChatLiveFragment extends Fragment implements ApiRequest.Callback, GcmIntentService.OnMessageReceived, AdapterView.OnItemClickListener {

    public ChatLiveFragment() {
        // Required empty public constructor
    }

    /**
     * Loaded from shared preferences by initClubColors; its uid goes with photo posts and to
     * StatActivity.
     */
    private User mCurrentUser;

    /**
     * Request codes passed to ImageUtils together with the hosting activity when an option is
     * chosen in the photo dialog.
     */
    private static final int REQUEST_IMAGE_SELECTION_RESULT = 1000;
    private static final int REQUEST_IMAGE_CAPTURE_RESULT = 1001;

    private static final String ARG_MATCH = "param1";
    private static final String ARG_SHOW_BUTTON = "showButtons";
    /**
     * When false, onViewCreated hides the bottom bar with the message, photo and stat buttons.
     */
    private boolean mShowButtons;
    private Match mMatch;
    private ListView mListView;
    private MessagesAdapter mMessagesAdapter;
    private TextView mHomeTeamTextView;
    private TextView mAwayTeamTextView;
    private TextView mSeparator;
    /**
     * Created once together with the fragment and passed to ImageUtils.takePicture on every
     * capture.
     */
    private Date mImageDateTaken = new Date();
    /**
     * Set by scanPhoto and read inside its own client callbacks, first to start the scan and then
     * to disconnect.
     */
    private MediaScannerConnection msConn;
    /**
     * Stays null until initClubColors parses the stored settings; initListView reads its colours.
     */
    private ClubSettings mClubSettings;
    private Button mMessageButton;
    private Button mPhotoButton;
    private Button mStatButton;
    private View mTopLayout, mBottomLayout;

    public static ChatLiveFragment newInstance(Match match, boolean showButtons) {
        ChatLiveFragment fragment = new ChatLiveFragment();
        Bundle args = new Bundle();
        // The match is stored as a Serializable so that the fragment can be recreated from its
        // arguments.
        args.putSerializable(ARG_MATCH, match);
        args.putBoolean(ARG_SHOW_BUTTON, showButtons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mMatch stays null, and later steps such as getData and initData
        // dereference it.
        if (getArguments() != null) {
            mMatch = (Match) getArguments().getSerializable(ARG_MATCH);
            mShowButtons = getArguments().getBoolean(ARG_SHOW_BUTTON);
        }

        // Registers for pushed messages; onDestroy removes the listener.
        GcmIntentService.setOnMessageReceivedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_live, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.fragment_chat_live_listview);
        mHomeTeamTextView = (TextView) view.findViewById(R.id.fragment_chat_live_home_team);
        mAwayTeamTextView = (TextView) view.findViewById(R.id.fragment_chat_live_away_team);
        mSeparator = (TextView) view.findViewById(R.id.fragment_chat_live_textview_separator);

        mMessageButton = (Button) view.findViewById(R.id.fragment_chat_live_button_message);
        mPhotoButton = (Button) view.findViewById(R.id.fragment_chat_live_button_photo);
        mStatButton = (Button) view.findViewById(R.id.fragment_chat_live_button_stat);

        mTopLayout = view.findViewById(R.id.fragment_chat_live_rl_top);
        mBottomLayout = view.findViewById(R.id.fragment_chat_live_rl_bottom);

        // GONE also frees the space the bar would take in the layout.
        if (!mShowButtons)
            mBottomLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the club side (app name plus team name) on the side chosen by the location and the
     * opponent on the other side; a null name leaves that view unchanged, and any location other
     * than 0 or 1 sets nothing.
     */
    private void initData(){
        // location 1 = away match, 0 = home match
        if(mMatch.getLocation() == 1){
            if(mMatch.getTeamName() != null)
                mAwayTeamTextView.setText(getString(R.string.app_name) + " " + mMatch.getTeamName());
            if(mMatch.getOpponentTeamName() != null)
                mHomeTeamTextView.setText(mMatch.getOpponentTeamName());
        }
        else if(mMatch.getLocation() == 0){
            if(mMatch.getTeamName() != null)
                mHomeTeamTextView.setText(getString(R.string.app_name) + " " + mMatch.getTeamName());
            if(mMatch.getOpponentTeamName() != null)
                mAwayTeamTextView.setText(mMatch.getOpponentTeamName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getData();
        initData();
        // initClubColors loads mClubSettings and mCurrentUser, which the stat button and
        // initListView read later.
        initClubColors();
        initListeners();

        // ads
        AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);

        adSwitcherView.setViewType("live_chat_selection");

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_chat_live_action_bar_title));

        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    private void initClubColors(){
        try {
            SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            // A missing settings entry gives an empty string, which new JSONObject rejects; the
            // catch then skips all colouring, and mClubSettings stays null.
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            mCurrentUser = new Gson().fromJson(settings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

            // Texts take the secondary colour and the top and bottom bars the primary colour.
            mHomeTeamTextView.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mAwayTeamTextView.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));

            mSeparator.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));

            mMessageButton.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mPhotoButton.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mStatButton.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));

            mTopLayout.setBackgroundColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
            mBottomLayout.setBackgroundColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));

            ActionbarConfig.AvaActionBar(getActivity(), mClubSettings.getPrimaryAppColor(), mClubSettings.getSecondaryAppColor(), "Live meepraten", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress indicator shown here is turned off by initListView.
     */
    public void getData(){
        // Requests the messages for mMatch by uid with the public API key; the reply comes to
        // onRequestComplete because this fragment is the callback.
        ApiMessage api = new ApiMessage(getString(R.string.base_url));
        api.setCallback(this);
        api.getMessages(getString(R.string.public_api_key), mMatch.getUid());
        getActivity().setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onRequestComplete(Response response) {
        // The answer may arrive after the user left the chat; a new chat asks again.
        if (getActivity() == null)
            return;
        try {
            // The response data must be a JSON array. If not, the exception is printed and the
            // list is left empty.
            initListView(new MessageParser().getItems(new JSONArray(response.getData())));
        } catch (JSONException e) {
            e.printStackTrace();
            // Passing null makes initListView turn off the progress indicators without building a
            // list.
            initListView(null);
        }
    }

    private void initListeners(){
        mMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                // Only the match uid is passed, under the key "matchUid".
                intent.putExtra("matchUid", mMatch.getUid());
                startActivityForResult(intent, 3);
            }
        });

        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order of the options matters: index 0 picks an existing image and index 1
                // takes a new picture.
                String[] options = {getString(R.string.general_select_image), getString(R.string.general_take_picture)};

                ArrayAdapter<CharSequence> categoryAdapter = new ArrayAdapter<CharSequence>(
                        getActivity(), R.layout.image_picker, options);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // -1 means no option is checked when the dialog opens.
                builder.setSingleChoiceItems(categoryAdapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The dialog is dismissed first, then the chosen image flow starts.
                        dialog.dismiss();
                        if (item == 0)
                            ImageUtils.selectImage(getActivity(), REQUEST_IMAGE_SELECTION_RESULT);
                        else
                            ImageUtils.takePicture(getActivity(), mImageDateTaken, REQUEST_IMAGE_CAPTURE_RESULT);
                    }
                });

                // create alert dialog
                builder.show();
            }
        });

        mStatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), StatActivity.class);
                // The match goes under "item" and the user uid under "userUid"; mCurrentUser must
                // already have been loaded by initClubColors.
                intent.putExtra("item", mMatch);
                intent.putExtra("userUid", mCurrentUser.getUid());
                startActivity(intent);
            }
        });
    }

    /**
     * A null or empty list leaves mMessagesAdapter null, so that onMessage later builds the list
     * from the first pushed message.
     */
    private void initListView(ArrayList<Message> items){
        // If these calls fail, the error is printed and setup continues.
        try{
            getActivity().setProgressBarVisibility(false);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(items != null && items.size() > 0){
            mMessagesAdapter = new MessagesAdapter(getActivity(), items, mMatch);
            // Reads mClubSettings, so this path needs initClubColors to have parsed the settings.
            mMessagesAdapter.setColors(mClubSettings.getPrimaryAppColor(), mClubSettings.getSecondaryAppColor());
            mListView.setAdapter(mMessagesAdapter);
            // getCount() - 1 selects the last row; with a single item that is position 0.
            mListView.setSelection(mMessagesAdapter.getCount() -1);
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onMessage(Message item) {
        if(item != null){
            // no adapter yet when the chat was still empty
            if(mMessagesAdapter == null){
                ArrayList<Message> items = new ArrayList<Message>();
                items.add(item);
                initListView(items);
                return;
            }
            mMessagesAdapter.add(item);
            mMessagesAdapter.notifyDataSetChanged();
            mListView.invalidate();
            mListView.setSelection(mMessagesAdapter.getCount() -1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pushed messages from reaching this fragment once it is gone.
        GcmIntentService.removeOnMessageReceivedListener();
    }

    /**
     * Passes 1024 by 1024 limits to ImageUtils.getImage for the image at the Uri, converts the
     * result to bytes and posts it as a message for this match and user; the empty callback
     * ignores the reply.
     */
    public void setImage(Uri fileUri, Activity activity) {

        ApiMessage api = new ApiMessage(getString(R.string.base_url));
        api.setCallback(new ApiRequest.Callback() {
            @Override
            public void onRequestComplete(Response response) {

            }
        });
        api.postMessageWithMedia(getString(R.string.public_api_key), mMatch.getUid(), mCurrentUser.getUid(), ImageUtils.bitmapToByteArray(ImageUtils.getImage(getActivity(), 1024, 1024, fileUri)));
    }

    /**
     * Works like the Uri overload, but ImageUtils reads the image from a file path.
     */
    public void setImage(String path, Activity activity) {
        ApiMessage api = new ApiMessage(getString(R.string.base_url));
        api.setCallback(new ApiRequest.Callback() {
            @Override
            public void onRequestComplete(Response response) {

            }
        });
        api.postMessageWithMedia(getString(R.string.public_api_key), mMatch.getUid(), mCurrentUser.getUid(), ImageUtils.bitmapToByteArray(ImageUtils.getImage(1024, 1024, path)));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The message is read from the row's R.string.args tag rather than looked up by position,
        // so every row view must carry that tag.
        final Message message = (Message)view.getTag(R.string.args);

        // Only messages with a media URL offer to save the photo; clicks on other messages do
        // nothing.
        if(!StringUtils.isEmpty(message.getMediaUrl())){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Foto opslaan");
            builder.setMessage("Wil deze foto opslaan ?");
            builder.setNegativeButton("Annuleren", null);
            builder.setPositiveButton("Opslaan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The bitmap comes from UrlImageViewHelper's cache instead of being downloaded
                    // again.
                    Bitmap bmp = UrlImageViewHelper.getCachedBitmap(message.getMediaUrl());
                    savePhoto(bmp);
                    // After saving, a media scan broadcast is also sent for the whole external
                    // storage root, on top of the single-file scan in savePhoto.
                    getActivity().sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    dialogInterface.dismiss();
                    Toast.makeText(getActivity(),"Afbeelding in gallery opgeslagen",Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        }
    }

    public void savePhoto(Bitmap bmp) {
        // Saves into a folder named after the app at the root of external storage; the result of
        // mkdir is ignored, so a folder that already exists is fine.
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(),getString(R.string.app_name));
        imageFileFolder.mkdir();
        // The file name is the current time in milliseconds plus ".jpg"; for example, time 1000
        // gives "1000.jpg".
        File imageFileName = new File(imageFileFolder,String.valueOf(System.currentTimeMillis())+".jpg");

        // try-with-resources closes the stream; the bitmap is written as a JPEG at quality 100,
        // then handed to the media scanner. Any exception is printed, and in that case the scan is
        // skipped.
        try (FileOutputStream out = new FileOutputStream(imageFileName)) {
            bmp.compress(Bitmap.CompressFormat.JPEG,100,out);
            out.flush();
            scanPhoto(imageFileName.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String fromInt(int val){
        return String.valueOf(val);
    }

    /**
     * Opens a MediaScannerConnection, scans the file once it connects and disconnects when the
     * scan completes; msConn is a field so that both callbacks can reach the connection.
     */
    public void scanPhoto(final String imageFileName){
        msConn = new MediaScannerConnection(getActivity(), new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj  in Photo Utility","connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
                Log.i("msClient obj in Photo Utility","scan completed");
            }
        });
        msConn.connect();
    }

}

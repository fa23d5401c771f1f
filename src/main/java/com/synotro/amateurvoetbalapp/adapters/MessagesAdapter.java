/*
 * Inflates or reuses one row per message, fills in the nickname, the time and either the text or
 * the photo, and tags the row with its message. Rows are reused, so every visible part is set
 * again on each call.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows the live chat of a match: per row the writer, the time and the text, or the photo of a
 * message that has a media URL.
 */
public class MessagesAdapter extends ArrayAdapter<Message> {

    private LayoutInflater mInflater;
    /**
     * Holds the holder of the row being bound; getView reassigns it on every call, so nothing
     * carries over between rows.
     */
    private ViewHolder mHolder;
    private String mPrimaryColor;

    public MessagesAdapter(Context context, ArrayList<Message> items, Match match) {
        super(context, R.layout.row_message, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the primary colour is kept; it must be a string that Color.parseColor accepts, or
     * binding a row throws.
     */
    public void setColors(String primaryColor, String secondaryColor) {
        mPrimaryColor = primaryColor;
    }

    static class ViewHolder {
        TextView nickName, time, message;
        ImageView photo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_message, parent, false);
            mHolder.nickName = (TextView) convertView.findViewById(R.id.row_message_nickname);
            mHolder.time = (TextView) convertView.findViewById(R.id.row_message_time);
            mHolder.message = (TextView) convertView.findViewById(R.id.row_message_text);
            mHolder.photo = (ImageView) convertView.findViewById(R.id.row_message_photo);
            // The holder is kept as the plain tag and the message under a keyed tag, so neither
            // overwrites the other.
            convertView.setTag(mHolder);
        } else
            mHolder = (ViewHolder) convertView.getTag();

        Message item = getItem(position);
        mHolder.nickName.setText(item.getNickName());
        // With no colour set, the nickname keeps the colour its layout gives it.
        if (mPrimaryColor != null)
            mHolder.nickName.setTextColor(Color.parseColor(mPrimaryColor));

        try {
            // created_at is parsed with the app's date stamp pattern and shown as 24-hour time;
            // for example, a stamp at five past two in the afternoon shows as 14:05.
            SimpleDateFormat dateFormat = new SimpleDateFormat(getContext().getString(R.string.global_date_stamp));
            mHolder.time.setText(new SimpleDateFormat("HH:mm").format(dateFormat.parse(StringUtils.defaultString(item.getCreatedAt()))));
        } catch (ParseException e) {
            // A null created_at becomes the empty string, which fails to parse and also ends up
            // here, leaving the time blank.
            mHolder.time.setText("");
        }

        boolean photo = !StringUtils.isEmpty(item.getMediaUrl());
        // Both views are set every time because a recycled row may have shown the other kind of
        // message.
        mHolder.message.setVisibility(photo ? View.GONE : View.VISIBLE);
        mHolder.photo.setVisibility(photo ? View.VISIBLE : View.GONE);
        if (photo)
            UrlImageViewHelper.setUrlDrawable(mHolder.photo, item.getMediaUrl());
        else
            mHolder.message.setText(item.getMessage());

        // ChatLiveFragment reads the message back from the row when it is tapped.
        convertView.setTag(R.string.args, item);
        return convertView;
    }
}

/*
 * Shows twitter4j Status items in row_twitter rows, reusing each inflated row through a ViewHolder
 * kept as the row's tag. For each position it reformats the creation time, writes the author as
 * display name followed by "(@screenname)", sets the text, and loads the profile image from its
 * URL through UrlImageViewHelper.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import twitter4j.Status;

public class TwitterListAdapter extends ArrayAdapter<Status> {

    private LayoutInflater mInflater;
    private ViewHolder mHolder;
    private List<Status> mItems;
    private Context mContext;

    public TwitterListAdapter(Context context, List<Status> items){
        // Resource id 0 is passed because getView always inflates row_twitter itself and never
        // uses the superclass's row creation.
        super(context, 0, items);
        mItems = items;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class ViewHolder {
        TextView userName, date, message;

        ImageView userImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_twitter, parent, false);

            mHolder.date = (TextView) convertView.findViewById(R.id.row_twitter_textview_date);
            mHolder.message = (TextView) convertView.findViewById(R.id.row_twitter_textview_content);
            mHolder.userName = (TextView) convertView.findViewById(R.id.row_twitter_textview_username);
            mHolder.userImage = (ImageView) convertView.findViewById(R.id.row_twitter_imageview_user);

            convertView.setTag(mHolder);
        }
        else
            mHolder = (ViewHolder)convertView.getTag();

        Status item = mItems.get(position);

        // Date.toString() always uses English day and month names
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);

        try {
            // The Date is turned into text with toString(), parsed back with the matching pattern,
            // then written as "dd MMMM yyyy HH:mm"; if parsing fails, the stack trace is printed
            // and the date view keeps its old text.
            Date date = dateFormat.parse(item.getCreatedAt().toString());
            mHolder.date.setText(new SimpleDateFormat("dd MMMM yyyy HH:mm").format(date));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // For example, a user named Club with the screen name club shows as "Club (@club)".
        mHolder.userName.setText(item.getUser().getName() + " (@" + item.getUser().getScreenName() + ")");
        mHolder.message.setText(item.getText());

        UrlImageViewHelper.setUrlDrawable(mHolder.userImage, item.getUser().getProfileImageURL());

        // The Status is kept under a second tag key, apart from the ViewHolder in the default tag,
        // so the row can be mapped back to its item.
        convertView.setTag(R.string.args,item);

        return convertView;
    }

}

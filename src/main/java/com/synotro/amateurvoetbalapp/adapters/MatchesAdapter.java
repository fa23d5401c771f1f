/*
 * Binds a list of Match objects to list rows, reusing each inflated row through a ViewHolder kept
 * as the row's tag. Each getView call puts the team names on the sides given by the match
 * location. It reformats the start date from the global_date_stamp pattern into a pattern set by
 * the caller or into "dd MMM yyyy HH:mm", and it marks cancelled matches. The row layout given to
 * the constructor picks one of two presentations: row_program_overview adds a match type label and
 * shows a cancelled time as red text, while other layouts paint the time background with the
 * primary colour or with red. setDateFormat and setPrimaryColor only affect rows bound after they
 * are called.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MatchesAdapter extends ArrayAdapter<Match> {

    private ArrayList<Match> mMatches;
    private Context mContext;
    private int mRowLayout;
    /**
     * Holder of the row bound most recently; every getView call reassigns it, so it only means
     * something within that call.
     */
    private ViewHolder mHolder;
    private LayoutInflater mInflater;
    private SimpleDateFormat mFromFormat;
    /**
     * Null until setDateFormat is called; while it is null, getView uses the fixed default output
     * pattern.
     */
    private SimpleDateFormat mToFormat;
    /**
     * Passed to Color.parseColor, so it must be a colour string that method accepts, such as
     * "#RRGGBB"; while it is null, the layout's own background stays.
     */
    private String mPrimaryColor;
    /**
     * The app name resource, put in front of this club's team name so that the club side reads as
     * app name, a space, then team name.
     */
    private String mClubName;

    public MatchesAdapter(Context context, ArrayList<Match> items, int rowLayout){
        super(context, rowLayout, items);
        this.mMatches = items;
        this.mContext = context;
        this.mRowLayout = rowLayout;
        mClubName = context.getString(R.string.app_name);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the output is affected; getView always parses the stored start date with
     * global_date_stamp.
     */
    public void setDateFormat(String to){
        this.mToFormat = new SimpleDateFormat(to);
    }

    public void setPrimaryColor(String color){
        this.mPrimaryColor = color;
    }

    static class ViewHolder {
        TextView teamHome, teamAway, matchTime, matchType;
        ColorStateList matchTimeColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(mRowLayout, parent, false);

            mHolder.matchTime = (TextView) convertView.findViewById(R.id.row_game_time);
            // Read from the newly inflated layout before any red is applied, so it holds the
            // layout's own colours for later resets.
            mHolder.matchTimeColors = mHolder.matchTime.getTextColors();
            mHolder.teamHome = (TextView) convertView.findViewById(R.id.row_game_home_team);
            mHolder.teamAway = (TextView) convertView.findViewById(R.id.row_game_out_team);

            // Only row_program_overview has a row_game_type view. For other layouts matchType
            // stays null, so later code touches it only under the same check.
            if(mRowLayout == R.layout.row_program_overview){
                mHolder.matchType = (TextView) convertView.findViewById(R.id.row_game_type);
            }

            convertView.setTag(mHolder);
        }
        else
            mHolder = (ViewHolder)convertView.getTag();

        Match item = mMatches.get(position);


        // Runs before the cancel check, so the red background of a cancelled row replaces this
        // colour.
        if(mPrimaryColor != null && mRowLayout != R.layout.row_program_overview)
            mHolder.matchTime.setBackgroundColor(Color.parseColor(mPrimaryColor));

        // location 0 = home match, 1 = away match
        if(item.getLocation() == 0){
            mHolder.teamAway.setText(item.getOpponentTeamName());
            mHolder.teamHome.setText(mClubName + " " + item.getTeamName());
        }
        else if(item.getLocation() == 1){
            mHolder.teamHome.setText(item.getOpponentTeamName());
            mHolder.teamAway.setText(mClubName + " " + item.getTeamName());
        }

        try {
            // Both formats are rebuilt on each call; the input pattern comes from a string
            // resource, and only the output side can change.
            SimpleDateFormat dateFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.global_date_stamp));
            SimpleDateFormat defaultFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");

            if(mToFormat == null)
                mHolder.matchTime.setText(defaultFormat.format(dateFormat.parse(item.getStartDate())));
            else
                mHolder.matchTime.setText(mToFormat.format(dateFormat.parse(item.getStartDate())));
        }
        catch (ParseException e) {
            // If parsing fails, the time view keeps its previous text unless the cancel branch
            // below replaces it.
            e.printStackTrace();
        }

        // A recycled row may still show a cancelled match's red time.
        mHolder.matchTime.setTextColor(mHolder.matchTimeColors);

        // Runs after the date block so that the "Afgelast" label replaces the formatted time.
        if(item.isCanceled() && mRowLayout != R.layout.row_program_overview){
            mHolder.matchTime.setText("Afgelast");
            mHolder.matchTime.setBackgroundColor(Color.RED);
        }
        else if(item.isCanceled() && mRowLayout == R.layout.row_program_overview){
            mHolder.matchTime.setTextColor(Color.RED);
            mHolder.matchTime.setText("Afgelast");
        }

        if(mRowLayout == R.layout.row_program_overview){
            // Type codes are compared with string resources and mapped to display names; any code
            // that matches none of them, including an empty one, shows the "other" name. getType()
            // must not be null here.
            if(item.getType().equals(mContext.getString(R.string.match_type_competition)))
                mHolder.matchType.setText(mContext.getString(R.string.match_type_competition_name));
            else if(item.getType().equals(mContext.getString(R.string.match_type_cup)))
                mHolder.matchType.setText(mContext.getString(R.string.match_type_cup_name));
            else if(item.getType().equals(mContext.getString(R.string.match_type_friendly)))
                mHolder.matchType.setText(mContext.getString(R.string.match_type_friendly_name));
            else
                mHolder.matchType.setText(mContext.getString(R.string.match_type_other_name));
        }

        // Keeps the match under a second tag key, apart from the ViewHolder in the default tag, so
        // a click handler can get the bound item back from the row view.
        convertView.setTag(R.string.args,item);

        return convertView;
    }

}

/*
 * An ImageView that loads a banner's image from its URL with UrlImageViewHelper. Once a banner is
 * set, a tap opens the banner's link. setViewType clears the image and keeps only the type.
 */
package com.synotro.amateurvoetbalapp.utils.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.api.model.Banner;

/**
 * Shows a team's banner, which opens its link when tapped. The ad placements named by
 * setViewType are a stand-in: the type is kept and nothing is shown.
 */
public class AdSwitcherView extends ImageView {

    private String mViewType;

    public AdSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBanner(final Banner banner) {
        UrlImageViewHelper.setUrlDrawable(this, banner.getImageContent());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the view's own context. ACTION_VIEW lets the system pick the app
                // that handles the link's scheme.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink())));
            }
        });
    }

    public void setViewType(String viewType) {
        mViewType = viewType;
        // The image is cleared every time a type is set, so a banner shown earlier disappears.
        setImageDrawable(null);
    }
}

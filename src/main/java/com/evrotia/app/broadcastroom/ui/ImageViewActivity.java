/*
 * Full-screen image viewer: takes a "url" extra from the launching intent and loads it into one
 * ImageView with Picasso, skipping the load when the url is missing or blank.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrotia.app.broadcastroom.R;
import com.squareup.picasso.Picasso;

public class ImageViewActivity extends Activity {
	
	private String url;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		setContentView(R.layout.activity_imageview);
		
		imageView = (ImageView)findViewById(R.id.comment_imageview);
		
		if (url != null && url.trim().length() > 0) {
			// For example, "a_b_x164.jpg" splits into [a, b, x164.jpg] and loads "a_b_x307.jpg";
			// segments after the third are not rejoined.
			String[] splits = url.split("_");
			// Swap the small "164" image variant for the larger "307" one
			if (splits.length > 2 && splits[2].contains("164")) {
				Picasso.with(this)
						.load(splits[0] + "_" + splits[1] + "_"
								+ splits[2].replace("164", "307")).into(imageView);
			} else {
				Picasso.with(this).load(url).into(imageView);
			}
		}
	}
}

/*
 * Plays a video from the "videoUrl" extra in a VideoView with a standard media controller, and
 * hides a loading spinner once playback is ready or has failed. Start and stop of the activity are
 * reported to the analytics tracker.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        Bundle b=this.getIntent().getExtras();          //用getExtra获取Bundle
        String videoUrl = b.getString("videoUrl");

        // Playback is asked to start before the player has prepared; VideoView defers the start
        // until preparation completes, and the spinner stays up until onPrepared or onError fires.
        VideoView vv = (VideoView) findViewById(R.id.vvNews);
        
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					hideLoading();
				}
			});
        
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				hideLoading();
				showToast(R.string.web_error_tips);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
        
        //显示控制器
        vv.setMediaController(new MediaController(this));
        //设置视频路径
        vv.setVideoURI(Uri.parse(videoUrl));
        //开始播放视频
        vv.start();
    }

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees each visible period of this
		// screen.
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(VideoActivity.this);
	}
    
	@Override
	public void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(VideoActivity.this);
	}
    
    private void hideLoading() {
		ProgressBar loading = (ProgressBar) findViewById(R.id.pbLoading);
		loading.setVisibility(View.GONE);
	}
    
    private void showToast(int toastResourceId) {
		// Uses the application context, so the toast is not tied to this activity.
		Toast toast = Toast.makeText(getApplicationContext(), toastResourceId, Toast.LENGTH_SHORT);
		toast.show();
	}
}

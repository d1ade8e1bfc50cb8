/*
 * Posts one support vote for the listener's message id to the chat vote endpoint and does not read
 * the response. It runs on its own thread so network I/O stays off the UI thread. The client shuts
 * down in finally, and failures are only printed, so the raised count remains.
 */
package com.evrotia.app.broadcastroom.adapter;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 点赞网络请求
 */
class SupportVoteRunnable implements Runnable
{
	final SupportClickListener listener;
	SupportVoteRunnable(SupportClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost("http://chat.scores.example:88/score/Livedata/UserChatVote.ashx?gb=4&cid=" + listener.chat.id);
				httpClient.execute(post);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

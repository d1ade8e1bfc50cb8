/*
 * Runs an offline news download through a bound service and shows its progress. After binding, the
 * service's binder calls back as each channel finishes. Once pages for every channel have loaded,
 * the callback either shows the finished state (all items done, or the download stalled) or moves
 * the progress bar forward in steps of 5. A static lock keeps these progress updates one at a
 * time, and the binder is null until the connection callback runs.
 */
package com.evrotia.app.news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.app.common.ChannelList;
import com.evrotia.app.service.NewsDownloadService_;
import com.evrotia.app.service.OfflineNewsService;

public class OfflineDownloadActivity extends NewsBaseActivity2 {
  
  /**
   * Static, so it is shared by all instances of this screen.
   */
  static private Object lock = new Object();

  ProgressBar progressBar;

  TextView statusText;

  Button backButton;

  ImageView iconView;

  private String backLabel = "返  回";

  OfflineNewsService.DownloadBinder downloadBinder;

  private ServiceConnection downloadConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
      downloadBinder = (OfflineNewsService.DownloadBinder) service;
      downloadBinder.setListener(new OfflineNewsService.ChannelListener() {
        @Override
        public void onChannelChanged(String channel) {
          onChannelDownloaded(channel);
        }
      });
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }
  };

  /**
   * Nothing is shown until the loaded page count reaches the number of channels. Progress never
   * moves back or past the bar's current max, and it updates only on multiples of 5. Example: 15
   * of 40 done sets max 40 and progress 15, while 16 of 40 changes nothing.
   */
  void onChannelDownloaded(String channel) {
    showContent();
    if (downloadBinder.getLoadedPages() >= ChannelList.getAllChannels().size()) {
      synchronized (lock) {
        int totalCount = downloadBinder.getTotalCount();
        int finishedCount = downloadBinder.getFinishedCount();
  
        if (totalCount == finishedCount || downloadBinder.isStalled()) {
          showFinished(totalCount);
        }
        else {
          if (finishedCount >= progressBar.getProgress()
              && finishedCount <= progressBar.getMax()) {
            if (finishedCount % 5 == 0) {
              progressBar.setMax(totalCount);
              progressBar.setProgress(finishedCount);
              statusText.setText("正在使用WIFI下载离线资讯 " + channel + "(" + finishedCount + "/" + totalCount + ")");
            } 
          }
        }
      }
    }
  }

  void startDownload() {
    // Without the Wi-Fi refresh setting no download starts, and the bar is shown full at 10 of 10.
    if (!currentUser.isRefreshOnWifi()) {
      showFinished(10);
    }
    else {
      showLoadingView();
      bindDownloadService();
    }
  }

  @Override
  public void showLoadingView() {
    progressBar.setVisibility(View.INVISIBLE);
    super.showLoadingView();
  }

  @Override
  public void showContent() {
    progressBar.setVisibility(View.VISIBLE);
    super.showContent();
  }

  private void showFinished(int count) {
    iconView.setImageResource(R.drawable.icon_download_finish);
    progressBar.setMax(count);
    progressBar.setProgress(count);
    statusText.setText("WIFI离线资讯同步完成 ");
    backButton.setText(backLabel);
  }

  /**
   * Starting the service as well as binding keeps the download running after this screen unbinds.
   */
  void bindDownloadService() {
    Intent intent = new Intent(this, NewsDownloadService_.class);
    // start download service if it's not started already
    startService(intent);
    // bind if it's not bound already
    bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    // Binding is asynchronous, so downloadBinder is still null here unless an earlier connection
    // set it, and isAllDownloaded then returns false.
    checkDownloadDone();
  }
  
  void checkDownloadDone() {
    if (isAllDownloaded()) {
      showContent();
      showFinished(downloadBinder.getTotalCount());
    }
  }
  
  @Override
  protected void onPause() {
    if (isFinishing()) {
      try {
        // Exceptions are swallowed because unbinding a connection that is not bound throws, and
        // onDestroy unbinds again.
        unbindService(downloadConnection);
      }
      catch (Exception ignored) {
      }
    }
    super.onPause();
  }
  
  @Override
  protected void onDestroy() {
    try {
      unbindService(downloadConnection);
    }
    catch (Exception ignored) {
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    closeActivity();
  }

  void closeActivity() {
    finish();
  }

  void stopAndClose() {
    // Calls the parent directly so the progress bar is not made visible while closing.
    super.showContent();
    if (downloadBinder != null) {
      downloadBinder.resetDownload();
    }
    finish();
  }

  @Override
  void refresh() {
  }

  /**
   * Checks run in order. There must be a binder, every channel's pages loaded, and both counts
   * non-zero; after that a stalled download counts as done, otherwise finished must reach total.
   */
  public boolean isAllDownloaded() {
    if (downloadBinder == null) {
      return false;
    }
    if (downloadBinder.getLoadedPages() < ChannelList.getAllChannels().size()) {
      return false;
    }
    if (downloadBinder.getTotalCount() == 0 
        || downloadBinder.getFinishedCount() == 0) {
      return false;
    }
    if (downloadBinder.isStalled()) {
      return true;
    }
    return downloadBinder.getFinishedCount() >= downloadBinder.getTotalCount();
  }

  @Override
  public void onRefreshRequested() {
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

}

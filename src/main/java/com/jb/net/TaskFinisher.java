/*
 * Runs on the UI thread after a task ends: it frees the task's slot and queue entry, clears the
 * pending request and starts the next queued one.
 */
package com.jb.net;

class TaskFinisher
  implements Runnable
{
  final NetTaskManager manager;
  final NetRequest task;
  
  TaskFinisher(NetTaskManager manager, NetRequest task)
  {
    this.manager = manager;
    this.task = task;
  }
  
  @Override
  public void run()
  {
    this.manager.removeTask(this.task);
    this.manager.pendingTask = null;
    if (0 < this.manager.queue.size()) {
      this.manager.processQueue(false);
    }
  }
}

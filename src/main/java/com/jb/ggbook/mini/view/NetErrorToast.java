/*
 * Runnable that shows the network-error tip as a short toast, using the board's context for the
 * toast.
 */
package com.jb.ggbook.mini.view;

import android.widget.Toast;

import com.jb.ggbook.mini.tool.R;

class NetErrorToast implements Runnable
{
    final RecomBoard board;
    
    NetErrorToast(RecomBoard board)
    {
        this.board = board;
    }
    
    @Override
    public void run()
    {
        Toast.makeText(board.getContext(), R.string.net_error_tip, 0)
            .show();
    }
}

/*
 * Runnable that calls the owner's RequestData, so the request can be posted for later execution.
 */
package com.jb.ggbook.ui.component;

class RequestDataTask implements Runnable{
    PersonAccountViewPro2 owner;
    RequestDataTask(PersonAccountViewPro2 owner){
        this.owner = owner;
    }
    public void run(){
        owner.RequestData();
    }
}

/*
 * Counts pending requests per key and runs a completion callback once none remain. A watcher
 * thread started in the constructor waits on the manager's own monitor, which add and done share.
 * done calls notifyAll so the watcher rechecks, and awaitTime bounds each wait; for example, 2
 * SECONDS gives 2000 ms.
 */
package br.com.midemex.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RequestManager {

    private Map<String, Integer> requests = new HashMap<String, Integer>();

    private float awaitTime = 0;

    private Thread requestChecker;

    public RequestManager(int time, TimeUnit unit, OnRequestsComplete complete){
        this.awaitTime = TimeUnit.MILLISECONDS.convert(time, unit);

        requestChecker = new Thread(() -> {

            try{

                // If no request was added before the thread reaches this check, the loop is
                // skipped and complete runs at once.
                synchronized (this) {
                    while(!requests.isEmpty()){
                        wait((long) awaitTime);
                    }
                }

            }
            catch ( Exception e ){}

            complete.run();

        }, "ThreadRequestChecker");

        requestChecker.start();
    }

    public synchronized void add(String key ){
        if( requests.containsKey(key) )
            requests.put( key, requests.get(key) + 1 );
        else
            requests.put( key, 1 );

    }

    public synchronized void done( String key ){
        int current = requests.containsKey(key) ? requests.get(key) : 0;

        if( current == 1 )
            requests.remove(key);
        else
            requests.put(key, --current);
        notifyAll();
    }

    public interface OnRequestsComplete {
        public void run();
    }
}

/*
 * Recurring job that runs the processor's client-state check. It first fires after a seven-hour
 * delay and then repeats every eight hours, with the timing taken from the overridden interval
 * methods rather than from the constructor.
 */
package com.ralrelix.internal.clientstate;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.android.util.JobContext;
import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

public class ClientStateMonitorJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(ClientStateMonitorJob.class.getName());

    private ClientStateProcessor processor;
    
    public ClientStateMonitorJob(JobContext context, JobScheduler scheduler, ClientStateProcessor processor) {
        super(context, scheduler, "ClientStateMonitorJob");
        
        this.processor = processor;
    }

    @Override
    public final void execute() throws Exception {
        
        processor.checkClientState();
        
    }

    @Override
    protected final long getIntervalMillis() {
        
        // 8 * 60 * 60 = 28,800 as an int, and the final 1000L widens the product to long, giving
        // 28,800,000 ms.
        return 8 * 60 * 60 * 1000L;
        
    }

    /**
     * delay call by 7 hours
     */
    @Override
    protected final long getFirstDelayMillis() {      
        
        // 7 * 60 * 60 * 1000L = 25,200,000 ms.
        return 7 * 60 * 60 * 1000L;
        
    }

}

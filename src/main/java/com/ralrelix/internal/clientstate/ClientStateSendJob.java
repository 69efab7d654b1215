/*
 * Recurring job that asks the processor to send client state. Its repeat interval is read from the
 * stored configuration each time getIntervalMillis is called. That value is passed through
 * PersistentStore.resolveInterval together with a one-day value, so configuration changes are
 * picked up without rebuilding the job.
 */
package com.ralrelix.internal.clientstate;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.android.util.JobContext;
import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.internal.persistance.PersistentStore;

public final class ClientStateSendJob extends Job {
    
    private PersistentStore persistence;
    private ClientStateProcessor processor;
    
    public ClientStateSendJob(JobContext context, JobScheduler scheduler, ClientStateProcessor processor, PersistentStore persistence) {
        // Passes one day, 24 * 60 * 60 * 1000L = 86,400,000 ms, to the base Job constructor.
        super(context, scheduler, "ClientStateSendJob", 24 * 60 * 60 * 1000L);
        
        this.processor = processor;
        this.persistence = persistence;
    }

    @Override
    public final void execute() throws Exception {
        
        processor.sendClientState();
        
    }

    @Override
    protected final long getIntervalMillis() {
        
        final long minimalIntervalMillis = 24 * 60 * 60 * 1000L; // 1 day
        
        // The configuration is fetched fresh on every call rather than cached in a field.
        return PersistentStore.resolveInterval(persistence.getConfiguration().getClientStateUploadIntervalInMillis(), minimalIntervalMillis);
        
    }
    
    
}

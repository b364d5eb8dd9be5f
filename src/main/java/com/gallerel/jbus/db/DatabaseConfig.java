package com.gallerel.jbus.db;

/**
 * This interface defines the operations that can be performed by
 * application code that needs access to the current configuration of
 * the persistance db subsystem.
 *
 */
public interface DatabaseConfig
{
    /**
     * Answers queries about the bus's db transaction home.
     */
    public String getEnvHome();

    /**
     * Answers queries about the the type of bus member the container is
     * representing within the replicated database.
     */
    public String getEnvName();

    /**
     * Answers queries about the replica list.
     */
    public String[] getReplicaList();

    /**
     * @return True if this is a replicated environment.
     */
    public boolean isReplicated();

    /**
     * Answers queries about the pre sync wait time period.
     */
    public long getPreSyncWaitPeriod();

    /**
     * Answers queries about the number of sync retry attempts.
     */
    public long getSyncRetryAttempts();

    /**
     * Answers queries about the the local DataBase master election priority.
     */
    public long getPriority();

    /**
     * Answers queries about the the local DataBase listen port.
     */
    public long getPort();

    /**
     * Answers queries about the replica name as a single string. It is separate from
     * getReplicaList and getEnvName.
     */
    public String getReplicaName();

    /**
     * Get the number of times to retry the opening of the replicated db.
     * @return the retry attempts
     */
    public long getDatabaseOpenRetryAttempts();

    /**
     * Get the time in milliseconds to sleep before the next db event handle
     * is obtained. This is used for Replicants.
     * @return sleep time in milliseconds
     */
    public long getInterDatabaseOpenSleepPeriod();

    /**
     * Get the time in milliseconds to sleep between pings for
     * survivability.
     * @return sleep time in milliseconds
     */
    public long getPingRetryInterval();


    /**
     * Get the number of retries for pinging for master.
     * @return the retries
     */
    public long getMaxPingRetries();

    /**
     * Get the maximum time between successful pings for the master
     * overall lifetime before considering the master dead.
     * @return lifetime of ping session in milliseconds
     */
    public long getPingLifetime();

    /**
     * Answers queries about the round trip timeout.
     */
    public long getRoundtripTimeout();

    /**
     * Answers queries about the election timeout.
     */
    public long getElectionTimeout();

    /**
     * Answers queries about the connection timeout. This is the TCP/IP
     * connect timeout settings the bdb replication infrastructure
     * uses for connectivity.
     */
    public long getConnectionCreationTimeout();

    /**
     * Answers queries about Replication error file name.
     */
    public String getErrorFileName();

    /**
     * Wether or not to enable verbose BDM logging.
     */
    public boolean isLoggingVerbose();

    /**
     * Answers queries about the period between two successive checkpoint operations.
     */
    public long getCheckpointPeriod();

}

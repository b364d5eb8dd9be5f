/*
 * Stand-in for the bus's C++ runtime: the natives of ReplicationManager, over
 * JE's replication (com.sleepycat.je.rep). The replicas named in the
 * configuration (plugins:artix:db:replicas, items "name=host:port") form one
 * group, named by env_name; this node is the item named by replica_name and
 * stands in elections with its priority. A node that finds no other member
 * listening founds the group as its master; the others join it as replicas,
 * which receive the master's data and open it read-only. A node that finds no
 * master within the election timeout opens as neither. When a node becomes or
 * stops being master, its environment reopens its databases.
 */
package com.gallerel.jbus.db.replication;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.db.DatabaseConfig;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.runtime.Environment;
import com.gallerel.jbus.ntv.Handles;
import com.sleepycat.db.DbException;
import com.sleepycat.je.rep.NoConsistencyRequiredPolicy;
import com.sleepycat.je.rep.ReplicatedEnvironment;
import com.sleepycat.je.rep.ReplicationConfig;
import com.sleepycat.je.rep.StateChangeEvent;
import com.sleepycat.je.rep.StateChangeListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

class ReplicationManagerJni {

    /** The runtime's replication manager of one environment. */
    static final class Peer implements StateChangeListener {
        final Environment environment;
        ReplicatedEnvironment replicated;
        boolean master;

        Peer(Environment environment) {
            this.environment = environment;
        }

        public void stateChange(StateChangeEvent event) {
            if (event.getState().isMaster() != master) {
                master = !master;
                environment.reopenDatabases();
            }
        }
    }

    static long init(ReplicationManager self, long nativeEnv, long env, long config, long bus)
        throws DatabaseException {
        try {
            Handles.get(bus);
            Peer peer = new Peer((Environment) Handles.get(env));
            DatabaseConfig dbConfig = (DatabaseConfig) Handles.get(config);
            String address = null;
            StringBuffer helpers = new StringBuffer();
            String[] replicas = dbConfig.getReplicaList();
            for (int i = 0; i < replicas.length; i++) {
                int eq = replicas[i].indexOf('=');
                if (eq < 0) {
                    throw new DatabaseException("Replica " + replicas[i] + " names no host:port");
                }
                String name = replicas[i].substring(0, eq).trim();
                String hostPort = replicas[i].substring(eq + 1).trim();
                if (name.equals(dbConfig.getReplicaName())) {
                    address = hostPort;
                } else if (listening(hostPort, (int) dbConfig.getConnectionCreationTimeout())) {
                    helpers.append(helpers.length() == 0 ? "" : ",").append(hostPort);
                }
            }
            if (address == null) {
                throw new DatabaseException("Replica " + dbConfig.getReplicaName()
                    + " is not in the replica list");
            }
            ReplicationConfig repConfig =
                new ReplicationConfig(dbConfig.getEnvName(), dbConfig.getReplicaName(), address);
            repConfig.setHelperHosts(helpers.length() == 0 ? address : helpers.toString());
            repConfig.setNodePriority((int) dbConfig.getPriority());
            repConfig.setConsistencyPolicy(NoConsistencyRequiredPolicy.NO_CONSISTENCY);
            repConfig.setConfigParam(ReplicationConfig.ENV_UNKNOWN_STATE_TIMEOUT,
                                     dbConfig.getElectionTimeout() + " ms");
            peer.replicated = peer.environment.repStart(repConfig);
            peer.master = peer.replicated.getState().isMaster();
            peer.replicated.setStateChangeListener(peer);
            return Handles.put(peer);
        } catch (BusException | DbException | IllegalArgumentException e) {
            throw new DatabaseException(e);
        }
    }

    static boolean isRunningAsMaster(ReplicationManager self, long ptr) throws BusException {
        return ((Peer) Handles.get(ptr)).replicated.getState().isMaster();
    }

    /** The replicated environment itself is closed with the environment. */
    static void close(ReplicationManager self, long ptr) {
        Handles.remove(ptr);
    }

    /** Whether a member answers at host:port within the timeout (milliseconds). */
    private static boolean listening(String hostPort, int timeout) {
        int colon = hostPort.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(hostPort.substring(0, colon),
                                                 Integer.parseInt(hostPort.substring(colon + 1))), timeout);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}

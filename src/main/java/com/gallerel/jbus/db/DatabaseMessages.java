/*
 * Declares thirty-three message definitions for the database component as interface constants,
 * which Java makes implicitly public, static and final, built once when the interface is
 * initialized. Every constant is built the same way, from the interface's own class literal, a
 * numeric id and a third integer argument. Ids run without a gap or repeat from 1000 to 1032, in
 * declaration order. The interface holds nothing but these constants, so callers refer to each one
 * by name.
 */
package com.gallerel.jbus.db;

import com.gallerel.common.i18n.MessageDef;

/**
 * Message definitions used by the database component.
 *
 * This interface contains only constants.
 */
public interface DatabaseMessages {

    /**
     * The first entry sets the base id of 1000, and each later declaration adds one. The class
     * literal is written fully qualified, though the simple name DatabaseMessages would resolve to
     * the same class from inside this package.
     */
    MessageDef DB_EXCEPTION_CANNOT_WRITE_LOCK_FILE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1000,
            1);

    MessageDef DB_EXCEPTION_FAILURE_DURING_GET =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1001,
            1);

    MessageDef DB_EXCEPTION_FAILURE_DURING_PUT =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1002,
            1);

    MessageDef DB_EXCEPTION_FAILURE_DURING_ERASE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1003,
            1);

    MessageDef DB_EXCEPTION_FAILURE_DURING_GET_SIZE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1004,
            1);

    /**
     * Here the create entry (1005) takes its id before the open entry (1006).
     */
    MessageDef DB_EXCEPTION_COULD_NOT_CREATE_SHARED_DB_ENV =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1005,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_OPEN_SHARED_DB_ENV =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1006,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_CREATE_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1007,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_OPEN_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1008,
            1);

    MessageDef DB_EXCEPTION_NULL_POINTER =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1009,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_CREATE_CURSOR =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1010,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_DUP_CURSOR =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1011,
            1);

    MessageDef DB_EXCEPTION_FAILURE_DURING_GET_VALUE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1012,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_INITIALIZE_REPLICATION =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1013,
            1);

    /**
     * Ids 1014 and 1015 are adjacent, like the other paired entries in this interface.
     */
    MessageDef DB_EXCEPTION_COULD_NOT_INIT_TXN =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1014,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_COMMIT_TXN =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1015,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_MKDIR_DB_HOME =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1016,
            1);

    MessageDef DB_EXCEPTION_BAD_CONFIGURATION =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1017,
            1);

    /**
     * The sync pair is ordered the other way round from the shared environment pair: open takes
     * 1018 and create takes 1019. Ids therefore follow no common create-then-open pattern.
     */
    MessageDef DB_EXCEPTION_COULD_NOT_OPEN_SYNC_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1018,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_CREATE_SYNC_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1019,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_WRITE_TO_SYNC_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1020,
            1);

    MessageDef DB_EXCEPTION_SYNC_DB_NOT_READY =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1021,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_PROMOTE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1022,
            1);

    MessageDef DB_EXCEPTION_COULD_NOT_DEMOTE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1023,
            1);

    MessageDef DB_EXCEPTION_SLAVE_CANNOT_UPDATE_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1024,
            1);

    MessageDef DB_EXCEPTION_LICENSE_CHECK_FAILED =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1025,
            1);

    /**
     * The 1029 entry further down has a similar name, but the two are separate objects with
     * different ids.
     */
    MessageDef DB_EXCEPTION_ENV_IN_USE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1026,
            1);

    /**
     * This is the only definition whose third argument is 3; every other entry passes 1. Since
     * each constant is its own MessageDef, changing the value here touches this entry alone.
     */
    MessageDef RETRY_SLAVE_DB =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1027,
            3);


    /**
     * From here to the end, names lack the DB_EXCEPTION_ prefix of the earlier entries. They are
     * still built the same way and carry on the id sequence at 1028, directly after 1027.
     */
    MessageDef DB_DIR_CREATE_SUCCESS =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1028,
            1);

     MessageDef DB_ENV_ALREADY_INUSE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1029,
            1);

     /**
      * The id is 1030, two above the 1028 directory entry, in declaration order.
      */
     MessageDef DB_CANT_CREATE_LOCK_FILE =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1030,
            1);

     MessageDef DB_OPEN_SUCCESSFUL =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1031,
            1);

     /**
      * This is the last declaration and, at 1032, the highest id in the interface. A definition
      * appended below it takes the next integer to keep the run unbroken.
      */
     MessageDef DB_REOPEN_SUCCESSFUL =
        new MessageDef(
            com.gallerel.jbus.db.DatabaseMessages.class,
            1032,
            1);

}

/*
 * Declares the message keys of one resource bundle, each a ResourceID built from the FACILITY
 * bundle name and a key spelled like its constant.
 */
package oracle.sysman.gcagent.addon.fetchlet;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Fields of an interface are implicitly public, static and final, so each ResourceID is created
 * once, when the interface is initialized, and shared by every class that uses it.
 */
public interface GCFetchletMsgID
{
    /* the bundle SQLFetchlet reads its messages from */
    static final String FACILITY = "oracle.sysman.ccr.collector.fetchlets.GCFetchlet";

    ResourceID MISSING_PARAM       = new ResourceID(FACILITY, "MISSING_PARAM");
    ResourceID MISSING_BOTH_PARAMS = new ResourceID(FACILITY, "MISSING_BOTH_PARAMS");
    ResourceID INVALID_VALUE       = new ResourceID(FACILITY, "INVALID_VALUE");
    ResourceID CLASS_NOT_FOUND     = new ResourceID(FACILITY, "CLASS_NOT_FOUND");
    ResourceID DB_CONNECT_ERR      = new ResourceID(FACILITY, "DB_CONNECT_ERR");
    ResourceID FILE_NOT_FOUND      = new ResourceID(FACILITY, "FILE_NOT_FOUND");
    ResourceID FILE_READ_ERR       = new ResourceID(FACILITY, "FILE_READ_ERR");
    ResourceID SQL_ERROR           = new ResourceID(FACILITY, "SQL_ERROR");
    ResourceID SQL_RESULT_ERROR    = new ResourceID(FACILITY, "SQL_RESULT_ERROR");
}

package oracle.sysman.ccr.collector.diagcheck;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Defines the message Ids for the Diagcheck Resource Bundle
 */
public interface DiagcheckMsgID
{

    /** Diagcheck Diagnosis resoure bundle name */
    public static final String FACILITY = "oracle.sysman.ccr.collector.diagchecks.Diagcheck";

    /** Target does not exist */
    public static final ResourceID TARGET_NOT_EXIST =
        new ResourceID(FACILITY, "TARGET_NOT_EXIST");

    /** Failure in creating wallet*/
    public static final ResourceID WALLET_ERR_CREATE  =
            new ResourceID(FACILITY, "WALLET_ERR_CREATE");

    /** Failure in reading a key from wallet*/
    public static final ResourceID WALLET_ERR_KEY_READ  =
            new ResourceID(FACILITY, "WALLET_ERR_KEY_READ");

    /** Key does not exist in wallet*/
    public static final ResourceID WALLET_ERR_KEY_MISSING  =
            new ResourceID(FACILITY, "WALLET_ERR_KEY_MISSING");

    /** Failure to open wallet*/
    public static final ResourceID WALLET_ERR_OPEN  =
            new ResourceID(FACILITY, "WALLET_ERR_OPEN");

    /** Failure in reading data from wallet.*/
    public static final ResourceID WALLET_ERR_READ  =
            new ResourceID(FACILITY, "WALLET_ERR_READ");

    /** Failure in writing into wallet.*/
    public static final ResourceID WALLET_ERR_WRITE  =
            new ResourceID(FACILITY, "WALLET_ERR_WRITE");
}

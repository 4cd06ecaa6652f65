/*
 * Message ids for the collector's start: each is a ResourceID that pairs the facility below with a
 * key spelled the same as the constant's name.
 */
package oracle.sysman.ccr.collector;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the collector's start
 */
public interface CollectorMsgID
{
    static final String FACILITY = "oracle.sysman.ccr.collector.Collector";

    public static final ResourceID BANNER = new ResourceID(FACILITY, "BANNER");
    public static final ResourceID EXIT_ERROR_WRAPPER = new ResourceID(FACILITY, "EXIT_ERROR_WRAPPER");
    public static final ResourceID ORACLE_HOME_UNDEF = new ResourceID(FACILITY, "ORACLE_HOME_UNDEF");
    public static final ResourceID PERL5LIB_UNDEF = new ResourceID(FACILITY, "PERL5LIB_UNDEF");
}

package oracle.sysman.ccr.collector.gcontext;

/**
 * Holds the contexts of the Grid Control collection under way. Outside
 * GC mode there is none: getGCContext() returns null.
 */
public class GCContextManager
{
    private static GCContextList s_contextList = null;

    public static synchronized GCContext getGCContext()
    {
        return s_contextList == null ? null : s_contextList.getCurrentGCContext();
    }

    public static synchronized GCContextList getGCContextList()
    {
        return s_contextList;
    }

    public static synchronized void setGCContext(GCContextList contextList)
    {
        s_contextList = contextList;
    }
}

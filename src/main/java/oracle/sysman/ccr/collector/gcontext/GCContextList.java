package oracle.sysman.ccr.collector.gcontext;

import java.util.ArrayList;
import java.util.List;

/**
 * The contexts of a Grid Control collection, one of them current.
 */
public class GCContextList
{
    private ArrayList m_contexts = new ArrayList();
    private GCContext m_current = null;

    public List gcContextList()
    {
        return m_contexts;
    }

    GCContext getCurrentGCContext()
    {
        return m_current;
    }

    public void setCurrentGCContext(GCContext context)
    {
        m_current = context;
    }
}

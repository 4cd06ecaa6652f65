/*
 * Holds the content receiver's URI; getEndPointString gives its external form, used to open
 * connections and in messages.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.URI;

/**
 * The address of the content receiver.
 */
public class EndPointAddr
{
    private URI m_uri;

    public EndPointAddr(URI uri)
    {
        m_uri = uri;
    }

    public URI getURI()
    {
        return m_uri;
    }

    public String getEndPointString()
    {
        return m_uri.toExternalForm();
    }
}

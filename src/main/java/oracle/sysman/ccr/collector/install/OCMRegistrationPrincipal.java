package oracle.sysman.ccr.collector.install;

/**
 * The My Oracle Support account the collector registers with: its email
 * address (the user name) and password.
 */
public class OCMRegistrationPrincipal
{
    private String m_email;
    private String m_password;

    public OCMRegistrationPrincipal(String email, String password)
    {
        m_email = email;
        m_password = password;
    }

    public String getEmail()
    {
        return m_email;
    }
}

package oracle.sysman.ccr.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Prompts for a response that must not be shown (a password): on a
 * console the response is read without echo, otherwise one line is read
 * from the input stream set.
 */
public class SecurePrompter
{
    /**
     * Shared by all callers. The byte pushed back after a lone \r stays here for the next read.
     */
    private static PushbackInputStream s_in = null;

    public static void setInStream(PushbackInputStream in)
    {
        s_in = in;
    }

    /**
     * Shows the prompt and reads the response: null at the end of the input.
     */
    public static char[] readResponse(String prompt)
    {
        Console console = System.console();
        if (console != null)
        {
            // With "%s" as the format, a % in the prompt is printed as it stands.
            return console.readPassword("%s", new Object[]{prompt});
        }
        System.out.print(prompt);
        System.out.flush();
        if (s_in == null)
        {
            s_in = new PushbackInputStream(System.in);
        }
        try
        {
            return readLine(s_in);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Reads up to the end of the line (\n, \r or \r\n), no further: null at the end of the input.
     */
    public static char[] readLine(PushbackInputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c == -1)
        {
            return null;
        }
        while (c != -1 && c != '\n' && c != '\r')
        {
            line.write(c);
            c = in.read();
        }
        // After \r, one byte is read ahead: \n is consumed, anything else is pushed back. For
        // example, "a\r\nb\n" reads "a", then "b".
        if (c == '\r')
        {
            int next = in.read();
            if (next != '\n' && next != -1)
            {
                in.unread(next);
            }
        }
        // The bytes are turned into chars with the platform's default charset.
        return line.toString().toCharArray();
    }
}

/*
 * Stand-in for Oracle's JAXB datatype converter (oracle.xml.jaxb), which no
 * registry serves: turns the lexical values of attributes into the values of
 * the generated *Impl classes of the diagnostic checks and back.
 */
package oracle.xml.jaxb;

public class JaxbDatatypeConverter
{
  public static String parseString(String lexical)
  {
    return lexical;
  }

  public static String printString(String value)
  {
    return value;
  }

  public static String parseAnySimpleType(String lexical)
  {
    return lexical;
  }

  public static String printAnySimpleType(String value)
  {
    return value;
  }

  /** xsd:boolean: "true" or "1" is true, "false" or "0" false; null when absent */
  public static Object parseBoolean(String lexical)
  {
    if (lexical == null)
      return null;
    String value = lexical.trim();
    return Boolean.valueOf(value.equals("true") || value.equals("1"));
  }

  public static String printBoolean(boolean value)
  {
    return String.valueOf(value);
  }
}

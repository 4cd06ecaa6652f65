/*
 * Builds one instance property definition from a DOM element, then exposes it through getters and
 * setters. The constructor reads the name and the boolean flags from the element's attributes,
 * then scans the direct child elements for ValidIf conditions and a Display block. isElementValid
 * hands the property's ValidIf list a target and returns that list's verdict. Only the setter
 * fills the default value.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InstanceProperty implements ValiditySelectorEnabled
{
  /* Posts tracing and logging messages */
  private static Logger s_log = Logger.getInstance(InstanceProperty.class);

  final static String TAGNAME = "InstanceProperty";
  /**
   * Attribute names read by the constructor; the boolean ones go through Boolean.valueOf.
   */
  final static String ATTR_NAME="NAME";
  final static String ATTR_OPTIONAL="OPTIONAL";
  final static String ATTR_CREDENTIAL="CREDENTIAL";
  final static String ATTR_READONLY="READONLY";
  final static String ATTR_NEED_REENTER="NEED_REENTER";
  final static String ATTR_HIDE_ENTRY="HIDE_ENTRY";
  final static String ATTR_CHECK_ORIGINAL="CHECK_ORIGINAL";
  final static String ATTR_IS_COMPUTED="IS_COMPUTED";
  final static String ATTR_WAS_REQUIRED="WAS_REQUIRED";

  private String m_name = null;
  private boolean m_optional = false;
  private boolean m_credential = false;
  private boolean m_readOnly = false;
  private boolean m_needReEnter = false;
  /**
   * Unlike every other flag this one starts true, so an element without HIDE_ENTRY yields a hidden
   * entry.
   */
  private boolean m_hideEntry = true;
  private boolean m_checkOriginal = false;
  private boolean m_isComputed = false;
  private boolean m_wasRequired = false;
  private Display m_display = null;
  /**
   * The constructor never reads a default value, so this stays null until setDefaultValue is
   * called.
   */
  private String m_defaultValue = null;
  /**
   * Starts empty, and the constructor's ValidIf children are added to this same instance.
   */
  private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();

  public InstanceProperty(Element e) throws SAXException
  {
     this.m_name = e.getAttribute(ATTR_NAME);
     // DOM getAttribute returns an empty string for a missing attribute, and Boolean.valueOf gives
     // true only for "true" in any letter case. So OPTIONAL="TRUE" gives true, while "yes", "1" or
     // no attribute give false.
     this.m_optional = Boolean.valueOf(e.getAttribute(ATTR_OPTIONAL)).booleanValue();
     this.m_credential = Boolean.valueOf(e.getAttribute(ATTR_CREDENTIAL)).booleanValue();
     this.m_readOnly = Boolean.valueOf(e.getAttribute(ATTR_READONLY)).booleanValue();
     this.m_needReEnter = Boolean.valueOf(e.getAttribute(ATTR_NEED_REENTER)).booleanValue();
     // only an explicit HIDE_ENTRY attribute overrides the default of hiding the entry
     if (e.hasAttribute(ATTR_HIDE_ENTRY))
	this.m_hideEntry = Boolean.valueOf(e.getAttribute(ATTR_HIDE_ENTRY)).booleanValue();
     this.m_checkOriginal = Boolean.valueOf(e.getAttribute(ATTR_CHECK_ORIGINAL)).booleanValue();
     this.m_isComputed = Boolean.valueOf(e.getAttribute(ATTR_IS_COMPUTED)).booleanValue();
     this.m_wasRequired = Boolean.valueOf(e.getAttribute(ATTR_WAS_REQUIRED)).booleanValue();

     NodeList nList = e.getChildNodes();
     // Only direct children are scanned, not deeper descendants. Text, comment and other
     // non-element nodes are skipped.
     for (int i=0; i< nList.getLength(); i++)
     {
       Node n = nList.item(i);
       if (n.getNodeType() == Node.ELEMENT_NODE)
       {
         if (n.getNodeName().equals("ValidIf"))
         {
            // Every ValidIf child is appended in document order.
            m_ValidIfList.add(new ValidIf((Element)n));
         }
         else if (n.getNodeName().equals("Display"))
         {
           // If several Display children appear, each overwrites the last, so the final one wins.
           m_display = new Display((Element)n);
         }
       }
     }
   }

  public String getDefaultValue()
  {
    return m_defaultValue;
  }

  public Display getDisplay()
  {
    return m_display;
  }

  public String getName()
  {
    return m_name;
  }

  public ValiditySelectorList getValidIfList()
  {
    // Returns the held list itself, so changes made through it affect this property's validity
    // check.
    return m_ValidIfList;
  }

  public boolean isCheckOriginal()
  {
    return m_checkOriginal;
  }

  public boolean isCredential()
  {
    return m_credential;
  }

  /**
   * Depends wholly on the list's isValid, so the result for an empty list is whatever that method
   * returns with no entries.
   */
  public boolean isElementValid(Target target) throws SAXException
  {
    return m_ValidIfList.isValid(target);
  }

  public boolean isHideEntry()
  {
    return m_hideEntry;
  }

  public boolean isIsComputed()
  {
    return m_isComputed;
  }

  public boolean isNeedReEnter()
  {
    return m_needReEnter;
  }

  public boolean isReadOnly()
  {
    return m_readOnly;
  }

  public boolean isWasRequired()
  {
    return m_wasRequired;
  }

  public void setCheckOriginal(boolean checkOriginal)
  {
    m_checkOriginal = checkOriginal;
  }

  public void setCredential(boolean credential)
  {
    m_credential = credential;
  }

  public void setDefaultValue(String defaultValue)
  {
    m_defaultValue = defaultValue;
  }

  public void setDisplay(Display display)
  {
    m_display = display;
  }

  public void setHideEntry(boolean hideEntry)
  {
    m_hideEntry = hideEntry;
  }

  public void setIsComputed(boolean isComputed)
  {
    m_isComputed = isComputed;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public void setNeedReEnter(boolean needReEnter)
  {
    m_needReEnter = needReEnter;
  }

  public void setReadOnly(boolean readOnly)
  {
    m_readOnly = readOnly;
  }

  public void setValidIfList(ValiditySelectorList validIfList)
  {
    // Replaces the whole list, including every ValidIf parsed by the constructor.
    m_ValidIfList = validIfList;
  }

  public void setWasRequired(boolean wasRequired)
  {
    m_wasRequired = wasRequired;
  }

}

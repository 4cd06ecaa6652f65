package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How an instance property is shown to the user:
 * &lt;Display&gt;&lt;Label&gt;text&lt;/Label&gt;&lt;/Display&gt;
 */
public class Display
{
  private String m_label = null;

  public Display(Element display)
  {
    NodeList labels = display.getElementsByTagName("Label");
    if (labels.getLength() > 0)
      m_label = labels.item(0).getTextContent().trim();
  }
}

/*
 * Finds, stores and reads the collector's targets. discover() runs each plugin's discovery
 * scripts, merges the Target elements they print into one DOM document and writes it as the
 * targets file. processTargets() then parses that file and the custom-targets file, applies the
 * custom DISABLED state, drops types without metadata, and fills the by-type maps that the getters
 * read. Until processTargets() runs, or after clearTemporaryCollectionState(), those getters
 * return empty results. The constructor runs once, through getInstance(), and fills the static
 * column-setting maps from the collector settings.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The targets of the collector.
 *
 * discover() runs the discovery scripts of the home (the *.pl files of
 * $ORACLE_HOME/discover/&lt;plugin&gt; for the default plugin and each plugin
 * of the plugins file). Each prints a document
 * <pre>
 * &lt;Targets&gt;
 *   &lt;Target NAME="..." TYPE="..." [DISPLAY_NAME, VERSION, ...]&gt;
 *     &lt;Property NAME="..." VALUE="..."/&gt;
 *     &lt;AssocTargetInstance ASSOCIATION_NAME="..." ASSOC_TARGET_NAME="..." ASSOC_TARGET_TYPE="..."/&gt;
 *   &lt;/Target&gt;
 * &lt;/Targets&gt;
 * </pre>
 * and their targets are kept as the targets file,
 * $CCR_CONFIG_HOME/state/targets.xml. The custom-targets file,
 * $CCR_CONFIG_HOME/config/customTargets.xml, holds the same elements for
 * the targets the user added or enabled/disabled; its DISABLED state wins
 * over the discovered target of the same name and type.
 *
 * The collector settings ccr.metric.&lt;type&gt;.&lt;metric&gt;.&lt;column&gt;=mask
 * and =disable mask (replace by a digest) or leave out a column of a
 * metric in the collected data.
 */
public class TargetManager
{
    private static Logger s_log = Logger.getInstance(TargetManager.class);

    private static MessageBundle s_bundle = MessageBundle.getInstance(TargetsMsgID.FACILITY);

    /**
     * Created lazily by getInstance(), so the constructor's settings scan happens once per
     * process.
     */
    private static TargetManager s_instance = null;

    static final String TARGETS_FILE = "targets.xml";
    static final String CUSTOM_TARGETS_FILE = "customTargets.xml";
    static final String TARGETS = "Targets";
    private static final String DISCOVERY_SCRIPT_EXT = ".pl";
    /**
     * Setting names are lowercased before this prefix is tested, so the match ignores case.
     */
    private static final String METRIC_PROP_PREFIX = "ccr.metric.";
    private static final String MASK = "mask";
    private static final String DISABLE = "disable";

    /** ccr.metric.type.metric. -> Vector of the masked column names */
    public static Map s_maskedColumns = new HashMap();

    /** ccr.metric.type.metric.column -> setting, for the columns left out */
    public static Map s_disabledColumns = new HashMap();

    // targets by type, in the order read
    private HashMap m_hashTargets = new HashMap();
    /**
     * Target types in the order each first appears in processTargets(); getTargets() and
     * getTargetTypes() walk this list because the HashMap keeps no order.
     */
    private Vector m_vecTypes = new Vector();

    // custom targets: type -> (target key -> Target)
    private HashMap m_customTargets = new HashMap();

    /**
     * Cache of metadata by type; only non-null lookups are stored, so a type without metadata is
     * looked up again on each call.
     */
    private HashMap m_hashMetadata = new HashMap();

    /**
     * Fills the static maps from the settings; names are lowercased, so keys that differ only in
     * case each add an entry.
     */
    private TargetManager()
    {
        Properties props = UplinkHomeConfig.getInstance().getProperties();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
        {
            String propName = (String)e.nextElement();
            // A value is trimmed, so "mask " still matches; values other than mask or disable are
            // ignored.
            String value = props.getProperty(propName, "").trim();
            String name = propName.toLowerCase();
            int lastDot = name.lastIndexOf('.');
            // The last dot must come after the prefix. For example, "ccr.metric.x" has its last
            // dot at index 10, below the prefix length of 11, and is skipped. "ccr.metric.cpu.x"
            // gives lastDot 14.
            if (!name.startsWith(METRIC_PROP_PREFIX) || lastDot < METRIC_PROP_PREFIX.length())
                continue;
            if (value.equalsIgnoreCase(MASK))
            {
                // Keeps the trailing dot, e.g. "ccr.metric.host.cpu.serial" gives the key
                // "ccr.metric.host.cpu." and the column "serial".
                String metricKey = name.substring(0, lastDot + 1);
                Vector cols = (Vector)s_maskedColumns.get(metricKey);
                if (cols == null)
                    s_maskedColumns.put(metricKey, cols = new Vector());
                cols.add(name.substring(lastDot + 1));
            }
            else if (value.equalsIgnoreCase(DISABLE))
            {
                // Keyed by the full lowercased name; the stored value keeps the setting's own
                // case.
                s_disabledColumns.put(name, value);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized TargetManager getInstance()
    {
        if (s_instance == null)
            s_instance = new TargetManager();
        return s_instance;
    }

    static File getTargetsFile()
    {
        return new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.STATE_PATH, TARGETS_FILE}));
    }

    static File getCustomTargetsFile()
    {
        return new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                                                      UplinkPath.CONFIG_PATH, CUSTOM_TARGETS_FILE}));
    }

    /**
     * Forgets the targets and the metadata read, so that the next command
     * reads them again.
     */
    public synchronized void clearTemporaryCollectionState()
    {
        // Fresh maps are assigned rather than cleared, so a map handed out earlier, such as one
        // from getAllCustomTargets(), keeps its contents.
        m_hashTargets = new HashMap();
        m_vecTypes = new Vector();
        m_customTargets = new HashMap();
        m_hashMetadata = new HashMap();
    }

    /**
     * Runs the discovery scripts of the home and writes the targets they
     * print to the targets file.
     */
    public void discover() throws CommandException
    {
        // The file is written only after every script has run. A script that fails or prints bad
        // XML is only logged, so the file is still written with the other scripts' targets.
        try
        {
            Document targets = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = targets.createElement(TARGETS);
            targets.appendChild(root);

            // Copies the plugin IDs so the list can be changed; the default plugin is put first
            // when missing, so its scripts run first.
            ArrayList plugins = new ArrayList(PluginsMetadata.getPluginIds());
            if (!plugins.contains(PluginsMetadata.DEFAULT_PLUGIN))
                plugins.add(0, PluginsMetadata.DEFAULT_PLUGIN);

            for (Iterator it = plugins.iterator(); it.hasNext();)
            {
                File dir = new File(FileSpec.catfile(new String[]{Collector.getOracleHome(),
                                                                  UplinkPath.getDiscoverPath((String)it.next())}));
                // list() gives null when the directory is missing or is not a directory; that
                // plugin is then skipped.
                String[] scripts = dir.list();
                if (scripts == null)
                    continue;
                // Sorted because list() has no set order; scripts run by name, which keeps the
                // order of targets in the file stable.
                Arrays.sort(scripts);
                for (int i = 0; i < scripts.length; i++)
                {
                    if (scripts[i].endsWith(DISCOVERY_SCRIPT_EXT))
                        runDiscoveryScript(new File(dir, scripts[i]), root);
                }
            }

            File targetsFile = getTargetsFile();
            // Creates the state directory on the first run; mkdirs() returning false is not
            // checked.
            targetsFile.getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Replaces any earlier targets file as a whole.
            t.transform(new DOMSource(targets), new StreamResult(targetsFile));
        }
        catch (ParserConfigurationException e)
        {
            // Each failure is reported as a DISCOVERY_ERR CommandException that carries the
            // cause's message.
            throw new CommandException(s_bundle.getMessage(TargetsMsgID.DISCOVERY_ERR, false, new String[]{e.getMessage()}), e);
        }
        catch (TransformerException e)
        {
            throw new CommandException(s_bundle.getMessage(TargetsMsgID.DISCOVERY_ERR, false, new String[]{e.getMessage()}), e);
        }
        catch (IOException e)
        {
            throw new CommandException(s_bundle.getMessage(TargetsMsgID.DISCOVERY_ERR, false, new String[]{e.getMessage()}), e);
        }
    }

    // runs one discovery script and adds the targets it prints to root
    private void runDiscoveryScript(File script, Element root) throws IOException, ParserConfigurationException
    {
        // Read from a Java system property, not from the environment. The script's directory is
        // appended, so with "/a" on Unix the value is "/a:" followed by that directory, and the
        // script can load modules beside it.
        String perl5lib = System.getProperty("PERL5LIB");
        String[] env = new String[]{
            "ORACLE_HOME=" + Collector.getOracleHome(),
            "CCR_CONFIG_HOME=" + Collector.getCCRConfigHome(),
            "PERL5LIB=" + (perl5lib == null ? "" : perl5lib + File.pathSeparator) + script.getParent()};
        StringBuffer output = new StringBuffer();
        int exitCode;
        try
        {
            oracle.sysman.ccr.util.Process p = oracle.sysman.ccr.util.Process.exec(
                new String[]{"perl", script.getPath()}, env, null,
                UplinkHomeConfig.getInstance().getProperty("ccr.process.timeout"));
            exitCode = p.waitFor(output);
        }
        catch (InterruptedException e)
        {
            // An interrupt becomes an IOException, which discover() turns into a CommandException,
            // ending the whole discovery rather than just this script.
            throw new IOException("Interrupted while running " + script, e);
        }

        try
        {
            // A non-zero exit is raised as a SAXException so that the catch below logs it with the
            // script's output as the message, and none of its targets are kept.
            if (exitCode != 0)
                throw new SAXException(output.toString());
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(output.toString())));
            // getElementsByTagName finds Target elements at any depth, in document order.
            NodeList found = doc.getDocumentElement().getElementsByTagName(Target.TARGET);
            for (int i = 0; i < found.getLength(); i++)
            {
                // importNode makes a deep copy owned by the targets document; DOM refuses to
                // append a node that belongs to another document.
                root.appendChild(root.getOwnerDocument().importNode(found.item(i), true));
            }
        }
        catch (SAXException e)
        {
            // Logs the path, the exit code (0 when only the parsing failed) and the message, then
            // returns so the next script still runs.
            s_log.warn(TargetsMsgID.DISCOVERY_SCRIPT_FAILED,
                       new String[]{script.getPath(), String.valueOf(exitCode), e.getMessage()});
        }
    }

    /**
     * The custom targets: target type -> (target key -> Target)
     */
    public HashMap getAllCustomTargets()
    {
        // Returns the live map, not a copy; processTargets() and writeCustomTargets() replace it.
        return m_customTargets;
    }

    /**
     * Scans the type's targets in read order and returns the first with that name, or null when
     * the type or the name is unknown.
     */
    public Target getTargetByNameType(String strName, String strType)
    {
        Vector targets = (Vector)m_hashTargets.get(strType);
        for (int i = 0; targets != null && i < targets.size(); i++)
        {
            Target target = (Target)targets.get(i);
            if (target.getTargetName().equals(strName))
                return target;
        }
        return null;
    }

    public Target[] getTargetInstances(String strType)
    {
        Vector targets = (Vector)m_hashTargets.get(strType);
        // An unknown type gives an empty array, never null.
        return targets == null ? new Target[0] : (Target[])targets.toArray(new Target[targets.size()]);
    }

    /**
     * The metadata of the target type, or null when the home has none
     */
    public synchronized TargetMetadata getTargetMetadata(String strType)
    {
        // Served from the cache when present; otherwise asked of TargetMetadataManager and kept
        // only if found.
        TargetMetadata metadata = (TargetMetadata)m_hashMetadata.get(strType);
        if (metadata == null)
        {
            metadata = TargetMetadataManager.getTargetMetadata(strType);
            if (metadata != null)
                m_hashMetadata.put(strType, metadata);
        }
        return metadata;
    }

    /**
     * The enabled (active) or disabled targets
     */
    public Vector getTargets(boolean active)
    {
        // With active true, the result holds the targets whose isDisabled() is false. Order is by
        // type, in first-seen order, then by read order within a type.
        Vector result = new Vector();
        for (int i = 0; i < m_vecTypes.size(); i++)
        {
            Target[] targets = getTargetInstances((String)m_vecTypes.get(i));
            for (int j = 0; j < targets.length; j++)
            {
                if (targets[j].isDisabled() != active)
                    result.add(targets[j]);
            }
        }
        return result;
    }

    public String getTargetTypeDisplayName(String strType)
    {
        TargetMetadata metadata = getTargetMetadata(strType);
        // Falls back to the raw type string when the type has no metadata.
        return metadata == null ? strType : metadata.getTypeDisplayString();
    }

    public String[] getTargetTypes()
    {
        return (String[])m_vecTypes.toArray(new String[m_vecTypes.size()]);
    }

    /**
     * Loads the metadata of each target type present.
     */
    public void processTargetMetadata()
    {
        // Only warms the metadata cache; the results are discarded.
        for (int i = 0; i < m_vecTypes.size(); i++)
        {
            getTargetMetadata((String)m_vecTypes.get(i));
        }
    }

    /**
     * Reads the targets file and the custom-targets file. A target of a
     * type without metadata is left out.
     */
    public synchronized void processTargets() throws CommandException
    {
        // Both files are read before any field changes, so a parse failure throws and leaves the
        // previous state intact. A missing file counts as empty.
        Vector targets = readTargets(getTargetsFile());
        Vector custom = readTargets(getCustomTargetsFile());

        // Rebuilt on each call; with a repeated target key, the later custom entry replaces the
        // earlier one in this map.
        m_customTargets = new HashMap();
        for (int i = 0; i < custom.size(); i++)
        {
            Target customTarget = (Target)custom.get(i);
            HashMap typeMap = (HashMap)m_customTargets.get(customTarget.getTargetType());
            if (typeMap == null)
                m_customTargets.put(customTarget.getTargetType(), typeMap = new HashMap());
            typeMap.put(customTarget.getTargetKey(), customTarget);

            boolean found = false;
            // No break, so every target that shares the custom target's key takes its DISABLED
            // state.
            for (int j = 0; j < targets.size(); j++)
            {
                Target target = (Target)targets.get(j);
                if (target.getTargetKey().equals(customTarget.getTargetKey()))
                {
                    target.disable(customTarget.isDisabled());
                    found = true;
                }
            }
            // A custom target that matches none is appended after the ones before it and is then
            // treated like a discovered one.
            if (!found)
                targets.add(customTarget);
        }

        // From here on the fields are replaced, so a CommandException from a later target leaves
        // them holding only the targets before it.
        m_hashTargets = new HashMap();
        m_vecTypes = new Vector();
        for (int i = 0; i < targets.size(); i++)
        {
            Target target = (Target)targets.get(i);
            String type = target.getTargetType();
            // This also fills the metadata cache; a type without metadata is warned about and its
            // targets skipped.
            if (getTargetMetadata(type) == null)
            {
                s_log.warn(TargetsMsgID.NO_TARGET_METADATA, new String[]{target.getTargetName(), type});
                continue;
            }
            try
            {
                // A SAXException here stops the whole pass as a CommandException.
                target.generateTargetGUIDProperty();
            }
            catch (SAXException e)
            {
                throw new CommandException(e.getMessage(), e);
            }
            target.storeAssocsByTargetKeys();

            Vector typeTargets = (Vector)m_hashTargets.get(type);
            if (typeTargets == null)
            {
                m_hashTargets.put(type, typeTargets = new Vector());
                // A type enters m_vecTypes when its first kept target is seen, which sets the type
                // order.
                m_vecTypes.add(type);
            }
            typeTargets.add(target);
        }
    }

    // parses a targets file into its targets; no file, no targets
    private Vector readTargets(File file) throws CommandException
    {
        // Final so the anonymous handler below can add to it.
        final Vector targets = new Vector();
        // A missing file, or a path that is not a regular file, gives no targets rather than an
        // error.
        if (!file.isFile())
            return targets;

        DefaultHandler handler = new DefaultHandler()
        {
            // The Target being read; Property and AssocTargetInstance elements outside a Target
            // find it null and are ignored.
            Target m_current = null;

            public void startElement(String uri, String localName, String qName, Attributes attrs)
                throws SAXException
            {
                // Matched on the raw qName, so a prefixed element name would not match.
                if (qName.equals(Target.TARGET))
                {
                    m_current = new Target(attrs);
                    targets.add(m_current);
                }
                else if (m_current != null && qName.equals(TargetProperty.TAG))
                {
                    m_current.addProperty(attrs);
                }
                else if (m_current != null && qName.equals(TargetAssocTargetInstance.TAG))
                {
                    m_current.addTargetAssoc(attrs);
                }
            }

            public void endElement(String uri, String localName, String qName)
            {
                // Cleared so that an element after a closing Target is not attached to it.
                if (qName.equals(Target.TARGET))
                    m_current = null;
            }
        };

        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            // Any exception from the parser or the stream is reported with the file's path as
            // TARGETS_FILE_ERR.
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        }
        catch (Exception e)
        {
            throw new CommandException(s_bundle.getMessage(TargetsMsgID.TARGETS_FILE_ERR, false,
                                                           new String[]{file.getPath(), e.getMessage()}), e);
        }
        finally
        {
            // A failure to close is ignored; the targets have already been read.
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
            }
        }
        return targets;
    }

    /**
     * Writes the custom targets (target type -> (target key -> Target)) to
     * the custom-targets file.
     */
    public synchronized void writeCustomTargets(HashMap customTargets) throws IOException
    {
        // Rewrites the whole file from the map passed in; targets come out in HashMap iteration
        // order, which is not fixed.
        File file = getCustomTargetsFile();
        file.getParentFile().mkdirs();
        // Encodes in UTF-8 to match the declaration written below.
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try
        {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + TARGETS + ">\n");
            for (Iterator types = customTargets.values().iterator(); types.hasNext();)
            {
                for (Iterator it = ((HashMap)types.next()).values().iterator(); it.hasNext();)
                {
                    out.write(((Target)it.next()).toXML());
                }
            }
            out.write("</" + TARGETS + ">\n");
        }
        finally
        {
            // Closed even when a write fails, before the IOException propagates.
            out.close();
        }
        // Adopted only after a complete write, so on an IOException the previous map stays. The
        // caller's map is kept by reference, not copied.
        m_customTargets = customTargets;
    }
}

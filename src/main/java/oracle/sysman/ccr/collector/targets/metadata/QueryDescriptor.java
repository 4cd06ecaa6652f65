/*
 * Describes one metric query: the fetchlet that runs it and the named properties that feed it,
 * built either from an XML QueryDescriptor element or from a fetchlet id and a property vector.
 * collect fills a java.util.Properties in a fixed order and hands it to the fetchlet's getMetric.
 * That order is optional defaults (type display name, "ENV"-prefixed entries drawn from system
 * properties and install paths, then PERL5LIB), followed by each declared property resolved by its
 * scope with %NAME% variables substituted. A required property that resolves to nothing makes
 * collect return null without running the fetchlet. The ValidIf children, read via isElementValid,
 * decide whether the query applies to a given target.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryDescriptor implements ValiditySelectorEnabled
{
	/**
	 * Logger for this class
	 */
	static Logger s_log = Logger.getInstance(QueryDescriptor.class);

	static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");
	
	static final String TAGNAME = "QueryDescriptor";
	private static final String ATTR_FETCHLETID = "FETCHLET_ID";

	private String m_fetchletId = null;
	private Vector m_properties = null;
	/**
	 * Set only by the XML constructor; addProperties and addValidIfs read it, so they work only
	 * when called from that constructor.
	 */
	private Element m_elementQD = null;
	/**
	 * Starts empty; only the XML constructor fills it, so for a programmatically built descriptor
	 * isElementValid depends only on how an empty list answers.
	 */
	private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();

	private static RE s_propMatch = null;
	private static RE s_varExpression = null;

	static
	{
		try
		{
			// Splits at the first '=' because the first group cannot contain '='. For example,
			// "A=/x=y" gives group 1 "A" and group 2 "/x=y".
			s_propMatch = new RE("^([^=]*)=(.*)$");
			// Matches a %NAME% token with a non-empty name: group 0 is the whole token and group 1
			// the name. The RE object keeps its last match state, which is why replaceVariables
			// locks on it.
			s_varExpression = new RE("%([^%]+)%");
		}
		catch (RESyntaxException e)
		{
			// Turning the syntax error into a RuntimeException makes the class fail to initialise
			// instead of running without its patterns.
			throw new RuntimeException("Error with creating regular expression - " + e.getMessage());
		}
	}

	/**
	 * Every environment entry is stored under this prefix glued to the name, e.g. "ENV" + "TZ"
	 * gives the key "ENVTZ".
	 */
	static final String ENV_PREFIX = "ENV";
	static final String ENV_LD_PRELOAD = "LD_PRELOAD";
	static final String ENV_PROP_PERL5LIB = "PERL5LIB";
	static final String ENV_PROP_EMDROOT = "EMDROOT";
	static final String ENV_PROP_ORACLE_HOME = "ORACLE_HOME";
	static final String ENV_PROP_CCR_CONFIG_HOME = "CCR_CONFIG_HOME";
	static final String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";
	static final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
	static final String ENV_AGENT_HOME = "AGENT_HOME";

	static final String ENV_EMSTATE = "EMSTATE";

	static final String TNS_ADMIN = "TNS_ADMIN";
	static final String ENV_CCR_HOME = "CCR_HOME";
	static final String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";

	static final String ENV_CRS_HOME = "CRS_HOME";

	static final String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";

	static final String ENV_COMSPEC = "COMSPEC";
	static final String ENV_SYSTEMROOT = "SYSTEMROOT";
	static final String ENV_TZ = "TZ";

	static final String ENV_AGENTPROXYHOME = "AGENTPROXYHOME";
	static final String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";

	private final String ENV_WL_HOME = "WL_HOME";
	private final String ENV_BEA_HOME = "BEA_HOME";
	private final String ENV_ORACLE_INSTANCE = "ORACLE_INSTANCE";

	static final String ENV_JAVA_HOME = "JAVA_HOME";

	/**
	 * Keeps the caller's vector itself, so addProperty appends to that same vector; no ValidIf
	 * entries are read.
	 */
	public QueryDescriptor(String fetchletId, Vector properties)
	{
		m_fetchletId = fetchletId;
		m_properties = properties;
	}

	/**
	 * Requires a non-empty FETCHLET_ID attribute, otherwise it throws SAXException. It then reads
	 * the Property elements before the ValidIf elements.
	 */
	public QueryDescriptor(Element qdesc) throws SAXException
	{
		m_properties = new Vector();
		m_elementQD = qdesc;
		Attr attrFetchletId = (Attr) qdesc.getAttributes().getNamedItem(ATTR_FETCHLETID);
		if (attrFetchletId == null)
		{
			throw new SAXException("Invalid value for FETCHLET_ID in QueryDescriptor");
		}

		m_fetchletId = attrFetchletId.getValue();
		if (m_fetchletId == null || m_fetchletId.equals(""))
		{
			throw new SAXException("Invalid value for FETCHLET_ID in QueryDescriptor");
		}

		addProperties();
		addValidIfs();
	}

	private void addProperties() throws SAXException
	{
		// DOM getElementsByTagName returns all descendants in document order, not just direct
		// children. That order matters because a later property can use %NAME% to refer to an
		// earlier one.
		NodeList nodes = m_elementQD.getElementsByTagName("Property");
		Node node = null;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				addProperty(new Property((Element) node));
			}
			else
			{
				if (s_log.isEnabledFor(Logger.DEBUG)) s_log.debug("Encountered a non-element Property node");
			}
		}
	}

	/**
	 * Appends at the end, so the added property is resolved after the existing ones and replaces
	 * any earlier value with the same name.
	 */
	public void addProperty(Property prop)
	{
		m_properties.add(prop);
	}

	private void addValidIfs() throws SAXException
	{
		// Like addProperties, this collects ValidIf elements at any depth below the
		// QueryDescriptor element.
		NodeList nodes = m_elementQD.getElementsByTagName("ValidIf");
		Node node = null;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				m_ValidIfList.add(new ValidIf((Element) node));
			}
		}
	}

	/**
	 * Executes the query for the given target instance and returns the result.
	 *
	 * @param target the target to collect for
	 * 
	 * @return MetricResult
	 */
	public MetricResult collect(Target target) throws FetchletException
	{
		// Same as collect(target, true): the default and environment entries are included.
		return collect(target, true);
	}

	/**
	 * Executes the query for the given target instance and returns the result.
	 *
	 * @param target the target to collect for
	 * @param useDefaults whether the default and environment properties are added
	 * 
	 * @return MetricResult, or null if a required property could not be found
	 */
	public MetricResult collect(Target target, boolean useDefaults) throws FetchletException
	{
		// The fetchlet is looked up first, so registry errors surface even when a required
		// property would later turn out to be missing.
		Fetchlet f = getFetchletInstance();
		Properties props = new Properties();

		// Defaults go in before the declared properties, so a declared property with the same name
		// overwrites a default (and logs a warning). With useDefaults false, %NAME% lookups can
		// only use earlier declared properties, target properties or collector config.
		if (useDefaults)
		{
			getDefaultProperties(props, target);
			getDefaultEnvProperties(props);
			getCustomEnvProperties(props, target);
		}

		if (!getProperties(props, target))
		{
			// there was an required property that could not be found, i.e. 
			// stop, the query should not run.
			return null;
		}

		return f.getMetric(props);
	}

	/**
	 * Builds the ENVPERL5LIB entry. For example, with a PERL5LIB system property "P", separator
	 * ":" and plugin "ocm", the result is "P:" + ORACLE_HOME/ocm discover path + ":" +
	 * ORACLE_HOME/ocm scripts path. Any plugin other than "ocm" or "default" gets the default
	 * discover and scripts paths followed by its own scripts path.
	 */
	private void getCustomEnvProperties(Properties props, Target target) throws FetchletException
	{
		String pluginType;

		try
		{
			// A RuntimeException from the plugins metadata is wrapped so that callers only have to
			// handle FetchletException.
			pluginType = PluginsMetadata.getPluginId(target.getTargetType());
		}
		catch (RuntimeException rte)
		{
			throw new FetchletException("Error reading plugins metadata for type \"" + target.getTargetType() + "\". "
					+ rte.getMessage(), rte);
		}

		String PERL5LIB = System.getProperty("PERL5LIB");

		String pluginDiscoverPath = FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.getDiscoverPath(pluginType) });

		String pluginScriptsPath = FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.getScriptsPath(pluginType) });

		String defaultDiscoverPath = FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.getDiscoverPath("default") });

		String defaultScriptsPath = FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.getScriptsPath("default") });

		// Build the PERL5LIB
		String separator = System.getProperty("path.separator");
		// When the system property is unset the prefix is empty, so the path does not start with a
		// stray separator.
		String prefix = PERL5LIB == null ? "" : PERL5LIB + separator;

		if (pluginType.equals("ocm"))
		{
			PERL5LIB = prefix + pluginDiscoverPath + separator + pluginScriptsPath;
		}
		else if (pluginType.equals("default"))
		{
			PERL5LIB = prefix + defaultDiscoverPath + separator + defaultScriptsPath;
		}
		else
		{
			PERL5LIB = prefix + defaultDiscoverPath + separator + defaultScriptsPath + separator
					+ pluginScriptsPath;
		}

		if (PERL5LIB != null)
		{
			props.put(ENV_PREFIX + ENV_PROP_PERL5LIB, PERL5LIB);
		}

	}

	/**
	 * Most entries are copied only when the matching system property exists. CCR_HOME, EMDROOT,
	 * EMAGENT_PERL_TRACE_DIR, ORACLE_HOME, CCR_CONFIG_HOME and AGENT_HOME are always set.
	 */
	private void getDefaultEnvProperties(Properties envProps)
	{
		UplinkHomeConfig.getInstance();

		String val = null;

		// LD_PRELOAD
		if ((val = System.getProperty(ENV_LD_PRELOAD)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_LD_PRELOAD, val);
		}

		// CCR_JAVA_HOME
		if ((val = System.getProperty(ENV_CCR_JAVA_HOME)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_CCR_JAVA_HOME, val);
		}

		// USER_ORACLE_HOME
		if ((val = System.getProperty(ENV_USER_ORACLE_HOME)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_USER_ORACLE_HOME, val);
		}

		// CCR_HOME
		envProps.put(ENV_PREFIX + ENV_CCR_HOME, FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));

		// SHLIB_VAR
		if ((val = System.getProperty("SHLIB_VAR")) != null)
		{
			// SHLIB_VAR carries its own name and value: "LD_LIBRARY_PATH=/lib" becomes the key
			// "ENVLD_LIBRARY_PATH" with the value "/lib". A value without '=' adds nothing.
			if (s_propMatch.match(val))
			{
				envProps.put(ENV_PREFIX + s_propMatch.getParen(1), s_propMatch.getParen(2));
			}
		}

		// EMDROOT
		envProps.put(ENV_PREFIX + ENV_PROP_EMDROOT, FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));

		// EMAGENT_PERL_TRACE_DIR
		envProps.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_DIR, FileSpec.catfile(new String[]
		{ AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH }));

		// EMAGENT_PERL_TRACE_LEVEL
		if ((val = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_LEVEL, val);
		}

		// TNS_ADMIN
		if ((val = System.getProperty(TNS_ADMIN)) != null)
		{
			envProps.put(ENV_PREFIX + TNS_ADMIN, val);
		}

		// CRS_HOME
		if ((val = System.getProperty(ENV_CRS_HOME)) != null)
		{
			// Unlike the other copied values, an empty CRS_HOME is skipped.
			if (val.length() > 0)
			{
				envProps.put(ENV_PREFIX + ENV_CRS_HOME, val);
			}
		}

		// ORACLE_HOME
		envProps.put(ENV_PREFIX + ENV_PROP_ORACLE_HOME, Collector.getOracleHome());

		// CCR_CONFIG_HOME
		envProps.put(ENV_PREFIX + ENV_PROP_CCR_CONFIG_HOME, Collector.getCCRConfigHome());

		// COMSPEC
		if ((val = System.getProperty(ENV_COMSPEC)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_COMSPEC, val);
		}

		// SYSTEMROOT
		if ((val = System.getProperty(ENV_SYSTEMROOT)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_SYSTEMROOT, val);
		}

		// EMSTATE
		if ((val = System.getProperty(ENV_EMSTATE)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_EMSTATE, val);
		}

		// TZ
		if ((val = System.getProperty(ENV_TZ)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_TZ, val);
		}

		// AGENT_HOME
		envProps.put(ENV_PREFIX + ENV_AGENT_HOME, UplinkPath.gridAgentMode() ? "1" : "0");

		// AGENTPROXYHOME
		if ((val = System.getProperty(ENV_AGENTPROXYHOME)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_AGENTPROXYHOME, val);
		}

		// JDBC_OCI_SWITCH
		if ((val = System.getProperty(ENV_JDBC_OCI_SWITCH)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_JDBC_OCI_SWITCH, val);
		}

		// WL_HOME
		if ((val = System.getProperty(ENV_WL_HOME)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_WL_HOME, val);
		}

		// BEA_HOME
		if ((val = System.getProperty(ENV_BEA_HOME)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_BEA_HOME, val);
		}

		// ORACLE_INSTANCE
		if ((val = System.getProperty(ENV_ORACLE_INSTANCE)) != null)
		{
			envProps.put(ENV_PREFIX + ENV_ORACLE_INSTANCE, val);
		}

		// JAVA_HOME
		if (UplinkPath.gridAgentMode())
		{
			if ((val = System.getProperty(ENV_CCR_JAVA_HOME)) != null)
			{
				envProps.put(ENV_PREFIX + ENV_JAVA_HOME, val);
			}
		}

	}

	private void getDefaultProperties(Properties props, Target target)
	{
		// This key has no ENV prefix, so it sits alongside the declared properties rather than the
		// environment entries.
		props.put("TYPE_DISPLAY_NAME", TargetManager.getInstance().getTargetTypeDisplayName(
				target.getTargetType()));
	}

	public String getFetchletId()
	{
		return m_fetchletId;
	}

	/**
	 * The FileNotFoundException catch must come before the IOException catch because it is a
	 * subclass; in the other order the first catch would hide it and the code would not compile.
	 */
	private Fetchlet getFetchletInstance() throws FetchletException
	{
		FetchletManager fm = null;
		try
		{
			fm = FetchletManager.getInstance();
		}
		catch (FileNotFoundException e)
		{
			throw new FetchletException("Unable to load fetchlets registry", e);
		}
		catch (IOException e)
		{
			throw new FetchletException("Error in reading fetchlet registry", e);
		}
		return fm.getFetchlet(getFetchletId());
	}

	/**
	 * Resolves each declared property in order according to its scope id and stores it under its
	 * name. It returns false at the first missing required property, leaving props partly filled;
	 * collect then discards it. A missing SYSTEMGLOBAL property, a missing host target or an
	 * unknown scope throws instead.
	 */
	private boolean getProperties(Properties props, Target target) throws FetchletException
	{

		Property property = null;
		String propId = null;
		String propValue = null;
		Object configValue = null;

		String pluginType;

		try
		{
			pluginType = PluginsMetadata.getPluginId(target.getTargetType());
		}
		catch (RuntimeException rte)
		{
			throw new FetchletException("Error reading plugins metadata for type \"" + target.getTargetType() + "\". "
					+ rte.getMessage(), rte);
		}

		String scriptsDir = FileSpec.catfile(new String[]
		{ Collector.getOracleHome(), UplinkPath.getScriptsPath(pluginType) });
		// Fallback values for scope 3 when the collector config lacks the key; "scriptsDir" is the
		// only entry.
		HashMap specialPropsMap = new HashMap(5);
		specialPropsMap.put("scriptsDir", scriptsDir);

		Config cc = UplinkHomeConfig.getInstance();

		for (int i = 0; i < m_properties.size(); i++)
		{
			property = (Property) m_properties.get(i);
			propId = property.getName();
			propValue = property.getContents();
			configValue = null;
			// Only warns; the put below still overwrites the earlier value.
			logDuplicateEncountered(props, propId);

			switch (property.getScopeId())
			{
				// Scopes 0 and 7 use the content literally. Only 0, 1, 3, 4 and 7 are handled, and
				// any other id reaches the default branch and throws.
				case 0:
				case 7:
					// the content of the property is the value of the property.
					configValue = propValue;
					break;

				case 1:
					// the content of the property gives the property id of the target.
					configValue = target.getTargetProperty(propValue);
					break;

				// A missing scope 3 value throws even if the property is optional, so isOptional
				// never applies to this scope.
				case 3:
					// the content of the property gives the property id of a property
					// in the collector configuration (system global).
					configValue = cc.getProperty(propValue);
					if (configValue == null)
					{
						configValue = specialPropsMap.get(propValue);
					}

					if (configValue == null)
					{
						throw new FetchletException("Unable to locate Oracle Configuration Manager"
								+ " SYSTEMGLOBAL property " + propValue);
					}

					break;

				case 4:
					// the content of the property gives the property id of a property
					// in the collector host (which the target is monitored through).
					TargetManager tManager = TargetManager.getInstance();
					Target hostTarget = null;
					// Linear search comparing the target's host name with each host target's name;
					// the first match wins.
					Target hostTargets[] = tManager.getTargetInstances("host");

					for (int j = 0; j < hostTargets.length; j++)
					{
						if ((target.getTargetHost()).equals(hostTargets[j].getTargetName()))
						{
							hostTarget = hostTargets[j];
							break;
						}
					}
					if (hostTarget == null)
					{
						throw new FetchletException("Unable to locate Oracle Configuration Manager"
								+ " HOST scope property " + propValue + " for target " + target.getTargetName());
					}

					configValue = hostTarget.getTargetProperty(propValue);
					break;

				default:
					throw new FetchletException("Unsupported QueryDescriptor (" + property.getScopeId()
							+ ") encountered");
			}
			if (configValue != null)
			{
				// Substitution sees only what props holds so far, so %NAME% can name a default or
				// an earlier property, otherwise falling back to target properties and then
				// collector config.
				String propertyValue = replaceVariables((String) configValue, props, target);
				props.put(propId, propertyValue);
			}

			// A null value from scope 1 or scope 4 ends the whole collection when the property is
			// required, and becomes "" when it is optional.
			if (configValue == null)
			{
				if (!property.isOptional())
				{
					return false;
				}
				else
				{
					// just set to an empty string
					props.put(propId, "");
				}
			}
		}

		return true;
	}

	/**
	 * Lookup order is props first, then the target's own property, then the collector config; the
	 * result is null if none has it.
	 */
	private String getReplacementForProperty(String property, Properties envProps, Target target)
	{
		String propertyValue = null;
		propertyValue = (String) envProps.get(property);
		if (propertyValue == null)
		{
			propertyValue = target.getTargetProperty(property);
			if (propertyValue == null)
			{
				Config cc = UplinkHomeConfig.getInstance();
				propertyValue = cc.getProperty(property);
			}
		}
		return propertyValue;
	}

	public boolean isElementValid(Target target) throws SAXException
	{
		return m_ValidIfList.isValid(target);
	}

	private void logDuplicateEncountered(Properties props, String property)
	{
		if (props.containsKey(property))
		{
			if (s_log.isEnabledFor(Logger.WARN)) s_log.warn(TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR,
					new String[]
					{ property });
		}
	}

	/**
	 * Expands each %NAME% whose value can be found and leaves unknown tokens as they are. For
	 * example, "%A%/bin" with A="/u" matches "%A%" at 0, becomes "/u/bin", and the search resumes
	 * at 0 + 2 = 2, where nothing else matches.
	 */
	private String replaceVariables(String propertyValue, Properties props, Target target) throws FetchletException
	{
		String property = "";
		int startIndex = 0;
		// The shared static RE holds the current match positions read by getParen, so concurrent
		// calls must not interleave.
		synchronized (s_varExpression)
		{
			while (s_varExpression.match(propertyValue, startIndex))
			{
				property = s_varExpression.getParen(0);
				String replaceValue = getReplacementForProperty(s_varExpression.getParen(1), props, target);
				if (replaceValue != null)
				{
					RE newRE = null;
					try
					{
						// The token itself is compiled as a pattern, and subst replaces every
						// occurrence of it at once. Regex metacharacters in the name act as
						// pattern syntax, and a name that is not a valid pattern throws
						// FetchletException.
						newRE = new RE(property); // can throw a RESyntaxException
					}
					catch (RESyntaxException ex)
					{
						throw new FetchletException("Invalid variable name encountered in the variable substitution ("
								+ property + ")");
					}
					propertyValue = newRE.subst(propertyValue, replaceValue);
					// The search resumes just after the inserted text, so a replacement value that
					// itself contains %X% is never expanded.
					startIndex = s_varExpression.getParenStart(0) + replaceValue.length();
				}
				else
				{
					// An unresolved token is stepped over by moving past its end, which ensures
					// the loop ends.
					startIndex = s_varExpression.getParenEnd(0);
				}
			}
		}
		return propertyValue;
	}

}
